package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map library's map object: an object in a tile of a layer.
 */
public class MapObject
{
    /** Low bits of a tiled key, which hold the object's place in its tile; the tile id stands above them */
    public static final int TILED_KEY_PLACE_BITS = 16;

    /** Tile id and place in the tile, unique in the map */
    public long tiledKey;
}
