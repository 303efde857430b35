package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map library's road link.
 */
public class MapDisplayObjectRoadLink extends MapDisplayObject
{
    /** Link id of the map file */
    public long linkId;

    /**
     * @return Id of the tile that holds the link
     */
    public long getTileId()
    {
        return tiledKey >> TILED_KEY_PLACE_BITS;
    }
}
