package com.velvorix.rdf_psf_lite.router;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;

/**
 * Stand-in for the map library's router hook that changes a link's speed.
 */
public interface RouteLinkSpeedModifier
{
    /**
     * @return Speed in m/s of the link at the time, from its original speed in m/s
     */
    double modifyLinkSpeed(MapDisplayObjectRoadLink link, int functionalClass, boolean drivingFromRef, long timestampMillis, double originalSpeed) throws Exception;
}
