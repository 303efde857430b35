package com.velvorix.router_gui;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.router.RouteLinkSpeedModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the viewer's "Router" plug-in: its link speed modifiers, and the look-up of a link's
 * speed that a route search makes through them.
 */
public class Controller implements Plugin
{
    /** Registered link speed modifiers */
    private final List<RouteLinkSpeedModifier> linkSpeedModifiers = new ArrayList<RouteLinkSpeedModifier>();

    public void init1(String name, Element config, Properties userSessionState)
    {
    }

    public void init2(RDFViewerComponent mainComponent)
    {
    }

    public void shutdown()
    {
    }

    public void addLinkSpeedModifier(RouteLinkSpeedModifier modifier)
    {
        linkSpeedModifiers.add(modifier);
    }

    public void removeLinkSpeedModifier(RouteLinkSpeedModifier modifier)
    {
        linkSpeedModifiers.remove(modifier);
    }

    /**
     * @param functionalClass
     *            Functional class index of the link, 0 (FC1) to 4 (FC5)
     * @return Speed in m/s of a link at a time: its speed passed through each modifier in turn
     */
    public double getLinkSpeed(MapDisplayObjectRoadLink link, int functionalClass, boolean drivingFromRef, long timestampMillis, double speed) throws Exception
    {
        for (RouteLinkSpeedModifier modifier : linkSpeedModifiers)
            speed = modifier.modifyLinkSpeed(link, functionalClass, drivingFromRef, timestampMillis, speed);
        return speed;
    }
}
