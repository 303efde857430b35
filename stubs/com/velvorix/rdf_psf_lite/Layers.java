package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map library's layers of a map: a road link layer for each functional class,
 * and the traffic pattern layer of each.
 */
public class Layers
{
    /** Road link layers, FC1 first */
    private final LayerTileLoader[] navLinkLayersSortedByFc = new LayerTileLoader[5];

    /** All layers */
    private final List<LayerTileLoader> layers = new ArrayList<LayerTileLoader>();

    public Layers()
    {
        for (int fc = 0; fc < 5; fc++)
        {
            navLinkLayersSortedByFc[fc] = new LayerTileLoader("RDFPL_NAV_LINK_FC" + (fc + 1));
            layers.add(navLinkLayersSortedByFc[fc]);
            layers.add(new LayerTileLoaderAttribute("RDFPL_TRAFF_PATT_FC" + (fc + 1), navLinkLayersSortedByFc[fc]));
        }
    }

    /**
     * @return The five road link layers, FC1 first
     */
    public LayerTileLoader[] getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc()
    {
        return navLinkLayersSortedByFc;
    }

    /**
     * @return The layers whose table names start with the prefix
     */
    public LayerTileLoader[] getLayerByTableNamePrefix(String prefix)
    {
        List<LayerTileLoader> found = new ArrayList<LayerTileLoader>();
        for (LayerTileLoader layer : layers)
            if (layer.tableName.startsWith(prefix))
                found.add(layer);
        return found.toArray(new LayerTileLoader[0]);
    }
}
