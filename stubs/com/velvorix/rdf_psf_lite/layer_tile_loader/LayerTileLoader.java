package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the map library's layer: its table name and its objects by tile.
 */
public class LayerTileLoader
{
    /** Table name */
    public final String tableName;

    /** Objects of each tile, by ascending tile id */
    public final TreeMap<Long, List<MapObject>> tiles = new TreeMap<Long, List<MapObject>>();

    public LayerTileLoader(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return Id of the tile that a tiled key lies in
     */
    public long getTileIdFromTileKey(long tiledKey)
    {
        return tiledKey >> MapObject.TILED_KEY_PLACE_BITS;
    }
}
