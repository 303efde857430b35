package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Stand-in for the map viewer's main component: the map, the plug-ins by name, their windows in
 * tabs beside the map, and the map's right click popup menu. Creating it opens no window; main
 * starts the viewer.
 */
public class RDFViewerComponent extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(RDFViewerComponent.class);

    /** Map component */
    private final MapComponent mapComponent;

    /** Plug-ins by name, in the order they were registered */
    private final java.util.Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    /** Plug-in windows */
    private final JTabbedPane pluginWindows = new JTabbedPane();

    /** Right click popup menu of the map and where the last right click was */
    private final JPopupMenu rightClickPopupMenu = new JPopupMenu();
    private int rightClickPopupMenuX, rightClickPopupMenuY;

    public RDFViewerComponent(MapComponent mapComponent)
    {
        super(new BorderLayout());
        this.mapComponent = mapComponent;
        add(mapComponent, BorderLayout.CENTER);
        add(pluginWindows, BorderLayout.EAST);
        mapComponent.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                rightClick(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                rightClick(e);
            }
        });
    }

    /**
     * Records where a right click on the map was and opens the popup menu there.
     */
    private void rightClick(MouseEvent e)
    {
        if (!e.isPopupTrigger())
            return;
        rightClickPopupMenuX = e.getX();
        rightClickPopupMenuY = e.getY();
        if (mapComponent.isShowing())
            rightClickPopupMenu.show(mapComponent, e.getX(), e.getY());
    }

    public void registerPlugin(String name, Plugin plugin)
    {
        plugins.put(name, plugin);
    }

    /**
     * Calls init1 of each plug-in, then init2 of each.
     */
    public void initPlugins() throws Exception
    {
        for (java.util.Map.Entry<String, Plugin> plugin : plugins.entrySet())
            plugin.getValue().init1(plugin.getKey(), null, new Properties());
        for (Plugin plugin : plugins.values())
            plugin.init2(this);
    }

    public Plugin getPluginByName(String name)
    {
        return plugins.get(name);
    }

    public Map getMap()
    {
        return mapComponent.getMap();
    }

    public MapComponent getMapComponent()
    {
        return mapComponent;
    }

    /**
     * Adds a plug-in window as a tab with the panel's name, and its category as the tab's tool tip.
     */
    public void pluginWindowRegister(JPanel panel, String category)
    {
        pluginWindows.addTab(panel.getName(), null, panel, category);
    }

    public void pluginWindowShow(String name)
    {
        pluginWindows.setSelectedIndex(pluginWindows.indexOfTab(name));
    }

    /**
     * Logs an error, and shows it in a message box where a display exists.
     */
    public static void showErrorMessageBox(String text, Throwable e)
    {
        logger.error(text, e);
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(null, text + ":\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public JPopupMenu getRightClickPopupMenu()
    {
        return rightClickPopupMenu;
    }

    public int getRightClickPopupMenuX()
    {
        return rightClickPopupMenuX;
    }

    public int getRightClickPopupMenuY()
    {
        return rightClickPopupMenuY;
    }

    /**
     * Starts the viewer with the map file args[0] (default stubs/sample-map.txt) and its plug-ins.
     */
    public static void main(String[] args)
    {
        BasicConfigurator.configure();
        final RDFViewerComponent viewer;
        try
        {
            viewer = new RDFViewerComponent(new MapComponent(new Map(args.length > 0 ? args[0] : "stubs/sample-map.txt")));
            viewer.registerPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
            viewer.registerPlugin("Router", new com.velvorix.router_gui.Controller());
            viewer.registerPlugin("Traffic Patterns", new com.velvorix.traffic_patterns.Controller());
            viewer.initPlugins();
        }
        catch (Exception e)
        {
            showErrorMessageBox("Error starting the viewer", e);
            System.exit(1);
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame frame = new JFrame("Map viewer");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        for (Plugin plugin : viewer.plugins.values())
                            plugin.shutdown();
                    }
                });
                frame.add(viewer);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
