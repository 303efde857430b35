package com.velvorix.traffic_patterns;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Controller of the traffic patterns plugin.
 */
public class Controller implements Plugin
{
    /** Main map viewer component */
    private RDFViewerComponent mainComponent;

    /** Model */
    Model model;

    /** Traffic Patterns config panel */
    ConfigPanel configPanel;

    /** Map display plugin */
    public com.velvorix.rdf_psf_lite_mapdisplay.Controller mapDisplayPlugin;

    /** Name of this plugin */
    private String name;

    /** User session state */
    private Properties userSessionState;

    /** Routing plugin */
    private com.velvorix.router_gui.Controller routingPlugin;

    /** Logger */
    public Logger logger = Logger.getLogger(this.getClass());

    /**
     * First initialization step, stores name and session state of this plugin.
     * @param name
     *            Name of this plugin.
     * @param config
     *            Plugin configuration parameters.
     * @param userSessionState
     *            User session state.
     * @throws Exception
     */
    public void init1(String name, Element config, Properties userSessionState) throws Exception
    {
        // Store name of plugin, which identifies plugin in list of plugins
        this.name = name;

        // Store user session state
        this.userSessionState = userSessionState;

        // Set logging level
        logger.setLevel(Level.ALL);
    }

    /**
     * Second initialization step, gets references to other plugins, creates model, renderer and GUI and adds a menu item to the right click popup menu.
     * @param mainComponent
     *            Top level main component that is map viewer.
     * @throws Exception
     */
    public void init2(RDFViewerComponent mainComponent) throws Exception
    {
        // Store references to other components
        this.mainComponent = mainComponent;

        // Get map display plugin
        mapDisplayPlugin = (com.velvorix.rdf_psf_lite_mapdisplay.Controller) mainComponent.getPluginByName("RDF Display");
        // The map display plugin must be registered under exactly "RDF Display". Without it,
        // initialization aborts before any model or GUI is created.
        if (mapDisplayPlugin == null)
            throw new Exception("RouterGUI plugin requires 'RDF Display' plugin");

        // Get GUI router plugin
        routingPlugin = (com.velvorix.router_gui.Controller) mainComponent.getPluginByName("Router");
        // The "Router" plugin is required as well, because routing with traffic patterns registers
        // the model with it as a link speed modifier.
        if (routingPlugin == null)
            throw new Exception("Plugin " + name + " requires 'Router' plugin");

        // Create model and renderer
        model = new Model(this, userSessionState, mainComponent.getMap());
        // The renderer registers itself with the map component in its constructor, so no reference
        // is kept here.
        new MapRenderer(mainComponent, model);

        // Create GUI
        configPanel = new ConfigPanel(this);
        // The panel carries the plugin name, and the popup action later shows the window by that
        // same name.
        configPanel.setName(name);

        // Add GUI as plugin window
        mainComponent.pluginWindowRegister(configPanel, "Other");

        // Add traffic patterns menu item to right click popup menu
        JMenuItem menuItem = new JMenuItem("Traffic Pattern information");
        menuItem.addActionListener(new ActionListener()
        {
            // Any exception from looking up the link speed is caught below and shown in a message
            // box rather than escaping the listener.
            public void actionPerformed(ActionEvent e)
            {
                // Try to show traffic patterns for location
                try
                {
                    // Show link speed at the popup menu location
                    model.showLinkSpeed(mainComponent.getRightClickPopupMenuX(), mainComponent.getRightClickPopupMenuY());

                    // Show window for this plugin
                    mainComponent.pluginWindowShow(Controller.this.name);

                    // Repaint map
                    redraw();
                }

                // Error: Show error message box
                catch (Exception ex)
                {
                    mainComponent.showErrorMessageBox("Error showing Traffic Pattern information", ex);
                }
            }

        });
        mainComponent.getRightClickPopupMenu().add(menuItem);
    }

    /**
     * Redraw by repainting the map component.
     */
    public void redraw()
    {
        // Every setter ends here, so the map is repainted with the new model settings.
        mainComponent.getMapComponent().repaint();
    }

    /**
     * Called when plugin shuts down, saves session state.
     */
    public void shutdown()
    {
        // Save session state
        if (model != null)
            model.saveSessionState();
    }

    /**
     * Return main component.
     * @return Main component
     */
    public RDFViewerComponent getMainComponent()
    {
        return mainComponent;
    }

    /**
     * Show message box with exception information.
     * @param text
     *            Text describing what was happening
     * @param e
     *            Exception to show
     */
    public void showMessageBox(String text, Throwable e)
    {
        mainComponent.showErrorMessageBox(text, e);
    }

    /**
     * Show Traffic Patterns.
     * @param on
     *            Show traffic patterns if set to true, hide if set to false
     */
    public void showTrafficPatterns(boolean on)
    {
        // Modify config panel checkbox
        if (configPanel.showTrafficPatterns.isSelected() != on)
            configPanel.showTrafficPatterns.setSelected(on);

        // Load traffic patterns as required
        if (on)
            try
            {
                // The speed dictionary is loaded before the model flag is set, so the renderer is
                // never switched on without data.
                model.loadSpeedDictionary();
            }
            catch (Throwable ex)
            {
                showMessageBox("Error loading speed dictionary ...", ex);
                // On failure the model flag stays unchanged, the checkbox follows it again and no
                // redraw happens.
                configPanel.showTrafficPatterns.setSelected(model.showTrafficPatterns);
                return;
            }

        // Modify model
        model.showTrafficPatterns = on;

        // Redraw map and model
        redraw();
    }

    /**
     * Show varying traffic patterns only.
     * @param on
     *            Show varying traffic patterns only if set to true, show all if set to false
     */
    public void showVaryingTrafficPatternsOnly(boolean on)
    {
        // Modify model
        model.showVaryingTrafficPatternsOnly = on;

        // Modify config panel checkbox
        if (configPanel.showVaryingTrafficPatternsOnly.isSelected() != on)
            configPanel.showVaryingTrafficPatternsOnly.setSelected(on);

        // Redraw map and model
        redraw();
    }

    /**
     * Show speeds relative to link min/max speeds.
     * @param on
     *            Show speeds relative to link min/max speeds if set to true.
     */
    public void showRelativeSpeedsOnly(boolean on)
    {
        // Modify model
        model.showRelativeSpeedsOnly = on;

        // Modify config panel checkbox
        if ((configPanel != null) && (configPanel.showRelativeSpeedsCheckBox != null))
            configPanel.showRelativeSpeedsCheckBox.setSelected(on);

        // Redraw map and model
        redraw();
    }

    /**
     * Use traffic pattern speeds for routing
     * @param on
     *            If set to true, use traffic pattern speeds for routing, don't if set to false.
     */
    public void routeWithTrafficPatterns(boolean on)
    {
        // Change model and routing plugin settings
        if (model.routeWithTrafficPatterns != on)
        {
            // Modify model
            model.routeWithTrafficPatterns = on;

            // Use model
            if (on == true)
                routingPlugin.addLinkSpeedModifier(model);
            else
                routingPlugin.removeLinkSpeedModifier(model);
        }

        // Modify config panel checkbox
        if ((configPanel != null) && (configPanel.routeWithTrafficPatterns != null))
            configPanel.routeWithTrafficPatterns.setSelected(on);

        // Redraw map and model
        redraw();
    }

    /**
     * Set day of week.
     * @param dayOfWeek
     *            Current weekday (0: Sunday, 1: Monday, ...)
     */
    public void setDayOfWeek(int dayOfWeek)
    {
        // Modify model
        model.dayOfWeek = dayOfWeek;

        // Redraw map and model
        redraw();
    }

    /**
     * Set time of day.
     * @param hour
     *            Hour of day [0-24], 24 is treated as 0
     * @param minutes
     *            Minutes of hour [0,15,30,45]
     */
    public void setTimeOfDay(int hour, int minutes)
    {
        // Handle end of day slider case
        if (hour == 24)
            hour = 0;

        // Modify model
        model.timeOfDay = hour * 4 + (minutes / 15);

        // Redraw map and model
        redraw();
    }
}
