package com.velvorix.rdf_psf_lite.layer_tile_loader;

/**
 * Stand-in for the map library's layer of link attributes.
 */
public class LayerTileLoaderAttribute extends LayerTileLoader
{
    /** Link layer that this layer describes */
    public final LayerTileLoader baseLinkGeomLayer;

    public LayerTileLoaderAttribute(String tableName, LayerTileLoader baseLinkGeomLayer)
    {
        super(tableName);
        this.baseLinkGeomLayer = baseLinkGeomLayer;
    }
}
