/*
 * Tests the Traffic Patterns plug-in: each test builds a viewer on the sample map with the three
 * plug-ins registered in the same order main uses, then drives the Controller's config panel, its
 * right-click menu item or its model, and checks what gets drawn, logged or returned by the
 * router. A subclassed MapComponent hands out contexts whose renderPolyLine records each labelled
 * line into drawn and colors, which paint() clears before every repaint. The log4j root logger
 * writes into a StringWriter so assertLogged can search the messages. The screen helper turns
 * longitude and latitude into component pixels from the current view rectangle.
 */
package com.velvorix.traffic_patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in's jobs, in the stand-in viewer with the sample map and the plug-ins started as its
 * main starts them. On the sample map the plug-in starts on Monday (day # 1) at 08:00 (slot 32).
 */
public class TrafficPatternsTest
{
    /** Size of the map component */
    private static final int SIZE = 400;

    /** Link id and label of each line that a plug-in drew, and its colour */
    private final List<String> drawn = new ArrayList<String>();
    /**
     * One colour per labelled line, in drawing order, even where no link matched, so this list
     * need not line up index by index with drawn.
     */
    private final List<Color> colors = new ArrayList<Color>();

    /** Log output */
    private final StringWriter log = new StringWriter();

    /**
     * Rebuilt by start before each test.
     */
    private Map map;
    private RDFViewerComponent viewer;
    private Controller controller;

    @Before
    public void start() throws Exception
    {
        // Drop appenders added by earlier tests so that messages reach only this test's writer.
        Logger.getRootLogger().removeAllAppenders();
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
        // The path is relative, so the tests must run from the project root.
        map = new Map("stubs/sample-map.txt");
        // A map component that records what is drawn over the map
        MapComponent mapComponent = new MapComponent(map)
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected MDContext createContext(Graphics2D graphics)
            {
                // A new context is made for each paint with that paint's graphics, so the
                // overrides below see every line drawn.
                return new MDContext(graphics, map, getWidth(), getHeight())
                {
                    @Override
                    public void renderPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String label, int maxScale, boolean unused,
                            double unused2)
                    {
                        // The stub map component draws every base link with a null label, so
                        // skipping these keeps only what plug-ins draw with labels.
                        if (label == null)
                            return;
                        // Links are matched by array identity: only a call that passes a link's
                        // own latLonZ array is recorded, and a link drawn twice (once per
                        // direction) appears twice.
                        for (MapDisplayObjectRoadLink link : links())
                            if (link.latLonZ == latLonZ)
                                drawn.add(link.linkId + ":" + label);
                        colors.add(lineColor);
                    }

                    @Override
                    public void renderShiftedPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String label, int maxScale,
                            boolean unused, double unused2, boolean side, double shift)
                    {
                        // Shifted lines are recorded like plain ones, and side and shift are
                        // ignored, so both directions of a link show the same way.
                        renderPolyLine(latLonZ, lineColor, fontColor, stroke, label, maxScale, unused, unused2);
                    }
                };
            }
        };
        // No window lays this component out, and both the context size and screen() rely on SIZE.
        mapComponent.setSize(SIZE, SIZE);
        viewer = new RDFViewerComponent(mapComponent);
        // initPlugins runs init1 and then init2 in registration order, and Traffic Patterns needs
        // both plug-ins registered before it (see startFailure).
        viewer.registerPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
        viewer.registerPlugin("Router", new com.velvorix.router_gui.Controller());
        viewer.registerPlugin("Traffic Patterns", new Controller());
        viewer.initPlugins();
        controller = (Controller) viewer.getPluginByName("Traffic Patterns");
    }

    @Test
    public void startRegistersWindowMenuItemAndNeedsTheOtherPlugins() throws Exception
    {
        // pluginWindowRegister added the panel as a tab, so its parent is the viewer's tabbed pane
        // and its tool tip is the category.
        JTabbedPane windows = (JTabbedPane) controller.configPanel.getParent();
        assertSame(controller.configPanel, windows.getComponentAt(windows.indexOfTab("Traffic Patterns")));
        assertEquals("Other", windows.getToolTipTextAt(windows.indexOfTab("Traffic Patterns")));
        assertEquals("Traffic Pattern information", menuItem().getText());

        // Router comes before Traffic Patterns in each init round, so the first failure and
        // message are Router's.
        assertEquals("RouterGUI plugin requires 'RDF Display' plugin", startFailure("Router", new com.velvorix.router_gui.Controller()));
        assertEquals("Plugin Traffic Patterns requires 'Router' plugin", startFailure("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller()));
    }

    @Test
    public void showTrafficPatternsDrawsTheLinksWithPatternsLabelledWithTheirSpeeds()
    {
        // A pattern that the speed dictionary can't read: the box is unticked again
        map.speedPatterns.put(4, null);
        // The click ticks the box, and the unreadable pattern makes the plug-in untick it.
        controller.configPanel.showTrafficPatterns.doClick();
        assertFalse(controller.configPanel.showTrafficPatterns.isSelected());
        // Restore the sample map so that the next click succeeds.
        map.speedPatterns.remove(4);

        controller.configPanel.showTrafficPatterns.doClick();
        // Rush hour on 101 (both directions) and 102 (one), day speed on 202 and 301; 201 is constant
        assertEquals(Arrays.asList("101:20", "101:20", "102:20", "202:40", "202:40", "301:40"), paint());

        controller.configPanel.showTrafficPatterns.doClick();
        assertEquals(Arrays.asList(), paint());
    }

    @Test
    public void varyingSpeedsOnlyLeavesOutConstantPatterns()
    {
        controller.configPanel.showTrafficPatterns.doClick();
        // By default link 201's constant pattern is not drawn.
        assertFalse(paint().contains("201:30"));

        // This click turns varying-only off, so constant patterns are drawn too.
        controller.configPanel.showVaryingTrafficPatternsOnly.doClick();
        assertTrue(paint().contains("201:30"));
    }

    @Test
    public void relativeSpeedsColourByMinMaxElseByAverageSpeed()
    {
        controller.configPanel.showTrafficPatterns.doClick();
        // 12:00: link 101 runs at its pattern's maximum of 50 km/h
        controller.configPanel.timeOfDay.setValue(48);
        paint();
        // colors.get(0) is the first labelled line; the expected colour has alpha 0.
        assertEquals(new Color(1f, 0f, 0f, 0f), colors.get(0));

        // 50 km/h is well above the link's average speed of 30 km/h
        controller.configPanel.showRelativeSpeedsCheckBox.doClick();
        paint();
        assertEquals(new Color(0f, 1f, 0f, 0.5f), colors.get(0));
    }

    @Test
    public void routingUsesThePatternSpeedOfTheWeekdayAndQuarterHour() throws Exception
    {
        com.velvorix.router_gui.Controller router = (com.velvorix.router_gui.Controller) viewer.getPluginByName("Router");
        MapDisplayObjectRoadLink avenue = link(101);
        controller.configPanel.routeWithTrafficPatterns.doClick();
        // 08:45 is the last rush-hour quarter of a Monday: 20 km/h
        assertEquals(20 / 3.6, router.getLinkSpeed(avenue, 1, true, time(Calendar.MONDAY, 8, 50), 10), 1e-9);
        // On Sundays the avenue has a constant 30 km/h
        assertEquals(30 / 3.6, router.getLinkSpeed(avenue, 1, false, time(Calendar.SUNDAY, 8, 50), 10), 1e-9);
        // No pattern against the direction of link 102
        assertEquals(10, router.getLinkSpeed(link(102), 1, false, time(Calendar.MONDAY, 8, 50), 10), 1e-9);

        controller.configPanel.routeWithTrafficPatterns.doClick();
        // With routing by patterns switched off again, the passed speed comes back exactly, so the
        // delta is 0.
        assertEquals(10, router.getLinkSpeed(avenue, 1, true, time(Calendar.MONDAY, 8, 50), 10), 0);
    }

    @Test
    public void dayBoxAndSliderChooseTheWeekdayAndQuarterHour()
    {
        controller.configPanel.showTrafficPatterns.doClick();
        ((JComboBox<?>) ((JPanel) controller.configPanel.getComponent(0)).getComponent(4)).setSelectedIndex(0);
        // 96 quarters × 15 min = 24 h, one past the last slot of 95 (23:45).
        controller.configPanel.timeOfDay.setValue(96);
        // Sunday 00:00: 101 and 102 are constant on Sundays
        assertEquals(Arrays.asList("202:40", "202:40", "301:40"), paint());

        // 02:00: link 301 is slow at night
        controller.configPanel.timeOfDay.setValue(8);
        trafficPatternInformation(13.3985, 52.5175);
        // 4.1666… is 15 km/h / 3.6.
        assertLogged("Speed in negative direction (FC5) on day # 0 at timestamp 8 = 4.166666666666667");
    }

    @Test
    public void trafficPatternInformationLogsTheClickedLinkOrShowsAnError()
    {
        JTabbedPane windows = (JTabbedPane) controller.configPanel.getParent();
        // A second tab is selected first, so the check after the click shows that the action
        // brought the plug-in's tab forward.
        viewer.pluginWindowRegister(new JPanel(), "Other");
        windows.setSelectedIndex(1);

        // Link 301 has a pattern against its direction only: 40 km/h
        trafficPatternInformation(13.3985, 52.5175);
        // 11.11111111111111 is 40 km/h / 3.6.
        assertLogged("Speed in positive direction (FC5) on day # 1 at timestamp 32 = 20.0",
                "Speed in negative direction (FC5) on day # 1 at timestamp 32 = 11.11111111111111");
        assertSame(controller.configPanel, windows.getSelectedComponent());

        // The junction of four links
        trafficPatternInformation(13.3995, 52.5195);
        // All four links meeting at the junction lie within tolerance of the nearest, so the
        // lookup yields four and the action reports an error.
        assertLogged("Error showing Traffic Pattern information", "Found 4 visible links instead of 1");
    }

    @Test
    public void showLinkTrafficPatternInfoLogsTheLinksPatternsAndSpeeds() throws Exception
    {
        int[] point = screen(13.3985, 52.5195);
        // Calls the model directly with pixel coordinates, skipping the popup menu.
        controller.model.showLinkTrafficPatternInfo(point[0], point[1]);
        assertLogged("LINK_ID = 101", "Speed patterns in positive direction are [2|1|1|1|1|1|2]", "Speed patterns in negative direction are [2|1|1|1|1|1|2]",
                "Speed in positive direction on day # 1 at timestamp 32 = 20 ...", "Min. speed for link on day # 1 = 20 ...",
                "Max. speed for link on day # 1 = 50 ...", "Avg. speed for link on day # 1 = 45 ...");
    }

    /**
     * @return Message of the failing start of the plug-in with only one other plug-in
     */
    private String startFailure(String name, Plugin plugin) throws Exception
    {
        // A fresh viewer with just two plug-ins; the shared map is only read.
        RDFViewerComponent viewer = new RDFViewerComponent(new MapComponent(map));
        viewer.registerPlugin(name, plugin);
        viewer.registerPlugin("Traffic Patterns", new Controller());
        try
        {
            viewer.initPlugins();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
        // Reached only when every init succeeded; the return after it satisfies the compiler,
        // since fail always throws.
        fail("started");
        return null;
    }

    /**
     * @return What the plug-ins drew on painting the map
     */
    private List<String> paint()
    {
        drawn.clear();
        colors.clear();
        // Paints onto an off-screen ARGB image, so no display is needed. The live drawn list is
        // returned, so the next paint clears it.
        viewer.getMapComponent().paint(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB).createGraphics());
        return drawn;
    }

    private JMenuItem menuItem()
    {
        for (Component item : viewer.getRightClickPopupMenu().getComponents())
            if (((JMenuItem) item).getText().equals("Traffic Pattern information"))
                return (JMenuItem) item;
        throw new AssertionError("no menu item");
    }

    /**
     * Right clicks the map at a point and chooses "Traffic Pattern information".
     */
    private void trafficPatternInformation(double lon, double lat)
    {
        int[] point = screen(lon, lat);
        MapComponent mapComponent = viewer.getMapComponent();
        // A popup-trigger press with BUTTON3 makes the stub viewer record these coordinates as the
        // right-click point. The component is not showing, so no menu opens; the item's action is
        // run by clicking it directly.
        mapComponent.dispatchEvent(new MouseEvent(mapComponent, MouseEvent.MOUSE_PRESSED, 0, 0, point[0], point[1], 1, true, MouseEvent.BUTTON3));
        menuItem().doClick();
    }

    private int[] screen(double lon, double lat)
    {
        WgsRectangle view = viewer.getMapComponent().getCurrentMDContext().getCurrentMapViewRect();
        // Maps the view rectangle linearly onto 0..SIZE, flipping y because screen y grows
        // downwards; the centre of the view gives (200, 200).
        return new int[] { (int) Math.round((lon - view.left) / (view.right - view.left) * SIZE), (int) Math.round((view.top - lat) / (view.top - view.bottom) * SIZE) };
    }

    /**
     * Each line is looked for as a substring anywhere in the whole log; order is not checked.
     */
    private void assertLogged(String... lines)
    {
        for (String line : lines)
            assertTrue(line, log.toString().contains(line));
    }

    private List<MapDisplayObjectRoadLink> links()
    {
        List<MapDisplayObjectRoadLink> links = new ArrayList<MapDisplayObjectRoadLink>();
        // Walks all five road link layers and every tile, whatever the view shows.
        for (LayerTileLoader layer : map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc())
            for (List<MapObject> tile : layer.tiles.values())
                for (MapObject link : tile)
                    links.add((MapDisplayObjectRoadLink) link);
        return links;
    }

    private MapDisplayObjectRoadLink link(long linkId)
    {
        for (MapDisplayObjectRoadLink link : links())
            if (link.linkId == linkId)
                return link;
        // Reached only when no link has the id.
        throw new AssertionError("no link " + linkId);
    }

    /**
     * @return A time of this week in the default time zone
     */
    private static long time(int dayOfWeek, int hour, int minute)
    {
        // Starts from now; seconds and milliseconds stay as they are, so minute 50 plus up to
        // 59.999 s still falls within the 08:45 quarter.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }
}
