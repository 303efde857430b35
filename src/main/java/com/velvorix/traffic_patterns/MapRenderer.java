package com.velvorix.traffic_patterns;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectTrafficPatternInfo;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MapRenderer
 * Renders traffic patterns on the map.
 */
public class MapRenderer implements MDWorkflowElement
{
    /** Traffic Patterns: Font color for speeds */
    private static final Color TRAFF_PATT_FONT_COLOR = Color.RED;

    /** Traffic Patterns: Link stroke */
    private static final Stroke TRAFF_PATT_LINK_STROKE = new BasicStroke(4.0f);

    /** Traffic Patterns: Colors (red, increasing alpha) for speed classifications 0 to 10 */
    private Color[] TRAFF_PATT_SPEED_DEV;

    /** Traffic Patterns: Colors (green, increasing alpha) for speed classifications -1 to -10 */
    private Color[] TRAFF_PATT_SPEED_DEV_MIN;

    /** Map component */
    private MapComponent mapComponent;

    /** Model */
    private Model model;

    /**
     * Constructor, registers itself with the map component.
     * @param mainComponent
     *            Main component
     * @param model
     *            Model
     */
    public MapRenderer(RDFViewerComponent mainComponent, Model model)
    {
        // Store components
        this.mapComponent = mainComponent.getMapComponent();
        this.model = model;

        // Add to map component workflow
        mapComponent.addWorkflowElement(this, 300);

        // Initialize colors
        TRAFF_PATT_SPEED_DEV = new Color[11];
        // Both arrays hold 11 entries, indexes 0 to 10, with alpha rising in steps of 0.1.
        TRAFF_PATT_SPEED_DEV_MIN = new Color[11];
        for (int i = 0; i <= 10; i++)
        {
            // Red for classifications 0 to 10, used directly as the index. 0 is fully transparent,
            // 5 has alpha 0.5 and 10 is opaque.
            TRAFF_PATT_SPEED_DEV[i] = new Color(1.0f, 0.0f, 0.0f, i / 10.0f);
            // Green for negative classifications, looked up at index -c - 1. So -1 uses index 0
            // (transparent) and -10 uses index 9 (alpha 0.9). Index 10 is never read.
            TRAFF_PATT_SPEED_DEV_MIN[i] = new Color(0.0f, 1.0f, 0.0f, i / 10.0f);
        }
    }

    /**
     * Render map.
     * @param context
     *            Current map rendering context
     */
    @Override
    public void render(MDContext context) throws Exception
    {
        // Nothing to do if traffic patterns are not to be shown
        if (model.showTrafficPatterns == false)
            return;

        // Make sure that speed dictionary is loaded
        model.loadSpeedDictionary();

        // Render all map objects in current map view rectangle
        WgsRectangle rectangle = context.getCurrentMapViewRect();

        // For each functional class
        for (int i = 0; i < 5; i++)
        {
            // Get links in view rectangle for current functional class
            Iterator<Map.Entry<Long, List<MapObject>>> linkTiles = model.map
                    .getMapObjects(model.navLinkLayersSortedByFc[i], rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).entrySet().iterator();

            // Get links with traffic pattern information in view rectangle
            Iterator<Map.Entry<Long, List<MapObject>>> pattTiles = model.map
                    .getMapObjects(model.navLinkTraffPatternLayersSortedByFc.get(i), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).entrySet()
                    .iterator();

            // For all tiles in given functional class that show links with traffic patterns
            while (linkTiles.hasNext() && pattTiles.hasNext())
            {
                // Get next link tile and trafficPatternInfo tile
                Map.Entry<Long, List<MapObject>> linksInRect = linkTiles.next();
                // The two tile iterators advance in lockstep, so both maps must yield the same
                // tiles in the same key order. The first key mismatch, or the end of either
                // iterator, ends drawing for this functional class.
                Map.Entry<Long, List<MapObject>> linkTrafficPatternInfoInRect = pattTiles.next();

                // Stop if the tile keys don't match
                if (linksInRect.getKey().longValue() != linkTrafficPatternInfoInRect.getKey().longValue())
                    break;

                // For all objects in the tiles
                for (int o = 0; o < linkTrafficPatternInfoInRect.getValue().size(); o++)
                {
                    // Get traffic pattern info object and its associated nav link object
                    MapObjectTrafficPatternInfo tpo = (MapObjectTrafficPatternInfo) linkTrafficPatternInfoInRect.getValue().get(o);
                    // Objects with no pattern data in either direction are skipped before the
                    // matching link is looked up.
                    if ((tpo.fromInfoAvailable == false) && (tpo.toInfoAvailable == false))
                        continue;
                    // The link is taken by the same position o. The link list and the pattern list
                    // of a tile must therefore be parallel, and the link list at least as long.
                    MapDisplayObject mdo = (MapDisplayObject) linksInRect.getValue().get(o);

                    // Shortcut variables for traffic pattern
                    boolean fromRelevantPattern = !model.showVaryingTrafficPatternsOnly || model.speedDictionary.isSpeedVarying(tpo.fromWeekday[model.dayOfWeek]);
                    // With the varying-only filter off, both directions count as relevant and
                    // isSpeedVarying is not called. model.dayOfWeek (0 to 6) selects the pattern
                    // for that weekday.
                    boolean toRelevantPattern = !model.showVaryingTrafficPatternsOnly || model.speedDictionary.isSpeedVarying(tpo.toWeekday[model.dayOfWeek]);

                    // If from direction information is available and relevant
                    if (tpo.fromInfoAvailable && fromRelevantPattern)
                    {
                        // Render from direction link
                        int speedClassification = (int) model.speedDictionary.getSpeedClassification(tpo.fromWeekday[model.dayOfWeek], model.timeOfDay,
                                model.showRelativeSpeedsOnly, tpo.avgSpeed);
                        // The absolute speed becomes the line label, whether the colour uses
                        // relative or absolute classification.
                        int speed = model.speedDictionary.getSpeed(tpo.fromWeekday[model.dayOfWeek], model.timeOfDay);
                        Color tempColor = new Color(1.0f, 0.0f, 0.0f, 1.0f);
                        // Classifications outside -10..10 fall back to index 0, a fully
                        // transparent colour. The opaque red set above is always replaced by one
                        // of the branches.
                        if (speedClassification < -10 || speedClassification > 10)
                            tempColor = TRAFF_PATT_SPEED_DEV[0];
                        else
                        {
                            if (speedClassification >= 0)
                                tempColor = TRAFF_PATT_SPEED_DEV[speedClassification];
                            else
                                tempColor = TRAFF_PATT_SPEED_DEV_MIN[-speedClassification - 1];
                        }
                        // When both directions are drawn, each is shifted by 5.0 to its own side
                        // so they don't overlap. The from direction passes true and the to
                        // direction passes false.
                        if (tpo.toInfoAvailable && toRelevantPattern)
                            context.renderShiftedPolyLine(mdo.latLonZ, tempColor, TRAFF_PATT_FONT_COLOR, TRAFF_PATT_LINK_STROKE, String.valueOf(speed), 2200, false,
                                    1.0, true, 5.0);
                        else
                            context.renderPolyLine(mdo.latLonZ, tempColor, TRAFF_PATT_FONT_COLOR, TRAFF_PATT_LINK_STROKE, String.valueOf(speed), 2200, false, 1.0);
                    }

                    // If to direction information is available and relevant
                    if (tpo.toInfoAvailable && toRelevantPattern)
                    {
                        // Render to direction link
                        int speedClassification = (int) model.speedDictionary.getSpeedClassification(tpo.toWeekday[model.dayOfWeek], model.timeOfDay, model.showRelativeSpeedsOnly,
                                tpo.avgSpeed);
                        int speed = model.speedDictionary.getSpeed(tpo.toWeekday[model.dayOfWeek], model.timeOfDay);
                        Color tempColor = new Color(1.0f, 0.0f, 0.0f, 1.0f);
                        if (speedClassification < -10 || speedClassification > 10)
                            tempColor = TRAFF_PATT_SPEED_DEV[0];
                        else
                        {
                            if (speedClassification >= 0)
                                tempColor = TRAFF_PATT_SPEED_DEV[speedClassification];
                            else
                                tempColor = TRAFF_PATT_SPEED_DEV_MIN[-speedClassification - 1];
                        }
                        // Shifted to the opposite side of the from-direction line drawn above,
                        // with the same 5.0 offset.
                        if (tpo.fromInfoAvailable && fromRelevantPattern)
                            context.renderShiftedPolyLine(mdo.latLonZ, tempColor, TRAFF_PATT_FONT_COLOR, TRAFF_PATT_LINK_STROKE, String.valueOf(speed), 2200, false,
                                    1.0, false, 5.0);
                        else
                            context.renderPolyLine(mdo.latLonZ, tempColor, TRAFF_PATT_FONT_COLOR, TRAFF_PATT_LINK_STROKE, String.valueOf(speed), 2200, false, 1.0);
                    }
                }
            }
        }
    }

}
