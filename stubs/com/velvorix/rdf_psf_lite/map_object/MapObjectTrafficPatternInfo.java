package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map library's traffic pattern record of a link; its tiledKey is the link's.
 */
public class MapObjectTrafficPatternInfo extends MapObject
{
    /** Patterns in the link's direction, and against it */
    public boolean fromInfoAvailable, toInfoAvailable;

    /** Pattern ids for each weekday, 0 for Sunday, in the link's direction */
    public int[] fromWeekday = new int[7];

    /** Pattern ids for each weekday, 0 for Sunday, against the link's direction */
    public int[] toWeekday = new int[7];

    /** Average speed in km/h */
    public int avgSpeed;
}
