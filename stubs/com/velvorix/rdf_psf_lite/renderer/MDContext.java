package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Stand-in for the map library's renderer context: draws lines and labels on a component's
 * Graphics2D, in a view that fits the whole map into the component.
 */
public class MDContext
{
    /** Where to draw, null where only the view is asked for */
    private final Graphics2D graphics;

    /** Visible rectangle */
    private final WgsRectangle view;

    /** Pixels a degree */
    private final double scale;

    /**
     * @param graphics
     *            Where to draw
     * @param map
     *            Map to fit into the view, with a margin
     * @param width
     *            Width of the component
     * @param height
     *            Height of the component
     */
    public MDContext(Graphics2D graphics, Map map, int width, int height)
    {
        this.graphics = graphics;
        WgsRectangle bounds = map.bounds;
        double margin = 0.1 * Math.max(bounds.right - bounds.left, bounds.top - bounds.bottom);
        scale = Math.min(width / (bounds.right - bounds.left + 2 * margin), height / (bounds.top - bounds.bottom + 2 * margin));
        view = new WgsRectangle(bounds.left - margin, bounds.left - margin + width / scale, bounds.top + margin - height / scale, bounds.top + margin);
    }

    public WgsRectangle getCurrentMapViewRect()
    {
        return view;
    }

    /**
     * Converts a point of the component into longitude and latitude.
     */
    public void screenToMap(int x, int y, double[] lonLat)
    {
        lonLat[0] = view.left + x / scale;
        lonLat[1] = view.top - y / scale;
    }

    /**
     * Draws a line with its label at the middle.
     */
    public void renderPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String label, int maxScale, boolean unused, double unused2)
    {
        renderShiftedPolyLine(latLonZ, lineColor, fontColor, stroke, label, maxScale, unused, unused2, true, 0);
    }

    /**
     * Draws a line with its label at the middle, moved by shift pixels to the left of its direction
     * when side is true, else to the right.
     */
    public void renderShiftedPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String label, int maxScale, boolean unused,
            double unused2, boolean side, double shift)
    {
        int points = latLonZ.length / 3;
        double dx = (latLonZ[latLonZ.length - 2] - latLonZ[1]) * scale, dy = (latLonZ[0] - latLonZ[latLonZ.length - 3]) * scale;
        double length = Math.max(Math.hypot(dx, dy), 1e-9);
        double shiftX = (side ? shift : -shift) * dy / length, shiftY = (side ? shift : -shift) * -dx / length;
        int[] x = new int[points], y = new int[points];
        for (int i = 0; i < points; i++)
        {
            x[i] = (int) Math.round((latLonZ[3 * i + 1] - view.left) * scale + shiftX);
            y[i] = (int) Math.round((view.top - latLonZ[3 * i]) * scale + shiftY);
        }
        graphics.setColor(lineColor);
        graphics.setStroke(stroke);
        graphics.drawPolyline(x, y, points);
        if (label != null)
        {
            graphics.setColor(fontColor);
            graphics.drawString(label, (x[0] + x[points - 1]) / 2, (y[0] + y[points - 1]) / 2);
        }
    }
}
