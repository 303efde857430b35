package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Stand-in for the viewer's map component: shows the whole map with its links thin and grey, and
 * has the workflow elements that plug-ins add draw over it.
 */
public class MapComponent extends JComponent
{
    private static final long serialVersionUID = 1L;

    /** Stroke of the base map's links */
    private static final Stroke BASE_LINK_STROKE = new BasicStroke(1.0f);

    private static final Logger logger = Logger.getLogger(MapComponent.class);

    /** Map */
    private final Map map;

    /** Workflow elements, and their orders, by ascending order */
    private final List<MDWorkflowElement> workflowElements = new ArrayList<MDWorkflowElement>();
    private final List<Integer> workflowOrders = new ArrayList<Integer>();

    public MapComponent(Map map)
    {
        this.map = map;
        setPreferredSize(new Dimension(700, 700));
    }

    public Map getMap()
    {
        return map;
    }

    /**
     * Adds a step of drawing the map; steps run by ascending order.
     */
    public void addWorkflowElement(MDWorkflowElement element, int order)
    {
        int index = 0;
        while (index < workflowOrders.size() && workflowOrders.get(index) <= order)
            index++;
        workflowOrders.add(index, order);
        workflowElements.add(index, element);
    }

    /**
     * @return Context of the current view
     */
    public MDContext getCurrentMDContext()
    {
        return createContext(null);
    }

    /**
     * @return Context of the current view that draws on graphics
     */
    protected MDContext createContext(Graphics2D graphics)
    {
        return new MDContext(graphics, map, getWidth(), getHeight());
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        MDContext context = createContext((Graphics2D) g);
        for (LayerTileLoader layer : map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc())
            for (List<MapObject> tile : layer.tiles.values())
                for (MapObject link : tile)
                    context.renderPolyLine(((MapDisplayObject) link).latLonZ, Color.LIGHT_GRAY, null, BASE_LINK_STROKE, null, 0, false, 1.0);
        for (MDWorkflowElement element : workflowElements)
            try
            {
                element.render(context);
            }
            catch (Exception e)
            {
                logger.error("Error drawing the map", e);
            }
    }
}
