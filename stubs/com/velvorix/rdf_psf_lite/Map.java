package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectTrafficPatternInfo;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the map library's map: loads a map file (see README.md) into five road link layers
 * and five traffic pattern layers, and answers the look-ups made of it.
 */
public class Map
{
    /** Edge of a tile of the fixed grid, in degrees */
    private static final double TILE_SIZE = 0.01;

    /** Tiles in a row of the grid */
    private static final long TILE_COLUMNS = 36000;

    /** Layers of the map */
    public final Layers layers = new Layers();

    /** Speed patterns by id: 96 speeds in km/h, one a quarter hour from 00:00 */
    public final java.util.Map<Integer, int[]> speedPatterns = new HashMap<Integer, int[]>();

    /** Rectangle around all links */
    public final WgsRectangle bounds = new WgsRectangle(180, -180, 90, -90);

    /**
     * Loads a map file.
     * @param fileName
     *            Map file
     * @throws IOException
     */
    public Map(String fileName) throws IOException
    {
        LayerTileLoader[] linkLayers = layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc();
        java.util.Map<Long, String[]> traffic = new HashMap<Long, String[]>();
        java.util.Map<Long, Integer> objectsInTile = new HashMap<Long, Integer>();
        for (String line : Files.readAllLines(Paths.get(fileName)))
        {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            if (fields[0].equals("link"))
            {
                MapDisplayObjectRoadLink link = new MapDisplayObjectRoadLink();
                link.linkId = Long.parseLong(fields[1]);
                link.latLonZ = new double[(fields.length - 3) / 2 * 3];
                for (int p = 0; p < link.latLonZ.length; p += 3)
                {
                    link.latLonZ[p + 1] = Double.parseDouble(fields[3 + p / 3 * 2]);
                    link.latLonZ[p] = Double.parseDouble(fields[4 + p / 3 * 2]);
                    bounds.left = Math.min(bounds.left, link.latLonZ[p + 1]);
                    bounds.right = Math.max(bounds.right, link.latLonZ[p + 1]);
                    bounds.bottom = Math.min(bounds.bottom, link.latLonZ[p]);
                    bounds.top = Math.max(bounds.top, link.latLonZ[p]);
                }
                // The first point chooses the tile
                long tileId = (long) Math.floor((link.latLonZ[0] + 90) / TILE_SIZE) * TILE_COLUMNS + (long) Math.floor((link.latLonZ[1] + 180) / TILE_SIZE);
                link.tiledKey = tileId << MapObject.TILED_KEY_PLACE_BITS | (objectsInTile.merge(tileId, 1, Integer::sum) - 1);
                linkLayers[Integer.parseInt(fields[2]) - 1].tiles.computeIfAbsent(tileId, id -> new ArrayList<MapObject>()).add(link);
            }
            else if (fields[0].equals("pattern"))
            {
                int[] speeds = new int[96];
                for (int slot = 0; slot < 96; slot++)
                    speeds[slot] = Integer.parseInt(fields[2 + slot]);
                speedPatterns.put(Integer.parseInt(fields[1]), speeds);
            }
            else if (fields[0].equals("traffic"))
                traffic.put(Long.parseLong(fields[1]), fields);
            else if (!fields[0].isEmpty())
                throw new IOException("Unknown record '" + fields[0] + "' in " + fileName);
        }

        // One pattern record for every link, in the same tiles and order as the links
        for (int fc = 0; fc < 5; fc++)
        {
            LayerTileLoader patternLayer = layers.getLayerByTableNamePrefix("RDFPL_TRAFF_PATT_FC" + (fc + 1))[0];
            for (java.util.Map.Entry<Long, List<MapObject>> tile : linkLayers[fc].tiles.entrySet())
            {
                List<MapObject> patternInfos = new ArrayList<MapObject>();
                for (MapObject link : tile.getValue())
                {
                    MapObjectTrafficPatternInfo info = new MapObjectTrafficPatternInfo();
                    info.tiledKey = link.tiledKey;
                    String[] fields = traffic.get(((MapDisplayObjectRoadLink) link).linkId);
                    if (fields != null)
                    {
                        info.avgSpeed = Integer.parseInt(fields[2]);
                        for (int day = 0; day < 7; day++)
                        {
                            info.fromWeekday[day] = Integer.parseInt(fields[3 + day]);
                            info.toWeekday[day] = Integer.parseInt(fields[10 + day]);
                            info.fromInfoAvailable |= info.fromWeekday[day] != 0;
                            info.toInfoAvailable |= info.toWeekday[day] != 0;
                        }
                    }
                    patternInfos.add(info);
                }
                patternLayer.tiles.put(tile.getKey(), patternInfos);
            }
        }
    }

    /**
     * @return Objects of a layer's tile, empty where the layer has none there
     */
    public List<MapObject> getMapObjects(LayerTileLoader layer, int tileId)
    {
        return layer.tiles.getOrDefault((long) tileId, new ArrayList<MapObject>());
    }

    /**
     * @return Objects of a layer's tiles that meet the rectangle, by ascending tile id
     */
    public java.util.Map<Long, List<MapObject>> getMapObjects(LayerTileLoader layer, double left, double right, double bottom, double top, boolean unused)
    {
        java.util.Map<Long, List<MapObject>> tiles = new TreeMap<Long, List<MapObject>>();
        for (java.util.Map.Entry<Long, List<MapObject>> tile : layer.tiles.entrySet())
        {
            double tileLeft = tile.getKey() % TILE_COLUMNS * TILE_SIZE - 180;
            double tileBottom = tile.getKey() / TILE_COLUMNS * TILE_SIZE - 90;
            if (tileLeft <= right && tileLeft + TILE_SIZE >= left && tileBottom <= top && tileBottom + TILE_SIZE >= bottom)
                tiles.put(tile.getKey(), tile.getValue());
        }
        return tiles;
    }

    /**
     * Finds the road links nearest to a point among those that lie in a rectangle.
     * @return Links within tolerance of the nearest one, or null when no link lies in the rectangle
     */
    public List<MapDisplayObject> findNearestVisibleLinks(double lon, double lat, double left, double right, double bottom, double top, double tolerance,
            boolean roadLinks, boolean unused1, boolean unused2, boolean unused3)
    {
        java.util.Map<MapDisplayObject, Double> distances = new LinkedHashMap<MapDisplayObject, Double>();
        double nearest = Double.MAX_VALUE;
        for (LayerTileLoader layer : layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc())
            for (List<MapObject> tile : layer.tiles.values())
                for (MapObject object : tile)
                {
                    double[] p = ((MapDisplayObject) object).latLonZ;
                    boolean inRectangle = false;
                    double distance = Double.MAX_VALUE;
                    for (int i = 0; i < p.length; i += 3)
                    {
                        inRectangle |= p[i + 1] >= left && p[i + 1] <= right && p[i] >= bottom && p[i] <= top;
                        if (i + 3 < p.length)
                            distance = Math.min(distance, distanceToSegment(lon, lat, p[i + 1], p[i], p[i + 4], p[i + 3]));
                    }
                    if (!inRectangle)
                        continue;
                    distances.put((MapDisplayObject) object, distance);
                    nearest = Math.min(nearest, distance);
                }
        if (distances.isEmpty())
            return null;
        List<MapDisplayObject> found = new ArrayList<MapDisplayObject>();
        for (java.util.Map.Entry<MapDisplayObject, Double> link : distances.entrySet())
            if (link.getValue() <= nearest + tolerance)
                found.add(link.getKey());
        return found;
    }

    /**
     * @return Distance in degrees from a point to a segment
     */
    private static double distanceToSegment(double x, double y, double x1, double y1, double x2, double y2)
    {
        double dx = x2 - x1, dy = y2 - y1;
        double t = (dx == 0 && dy == 0) ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(x - x1 - t * dx, y - y1 - t * dy);
    }
}
