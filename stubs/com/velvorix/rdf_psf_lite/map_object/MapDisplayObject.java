package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map library's map object that is drawn.
 */
public class MapDisplayObject extends MapObject
{
    /** Points for drawing, as latitude, longitude and z in degrees (z unused) */
    public double[] latLonZ;
}
