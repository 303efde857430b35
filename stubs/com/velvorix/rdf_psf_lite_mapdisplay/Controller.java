package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the viewer's "RDF Display" plug-in, which the Traffic Patterns plug-in requires;
 * the viewer's map component draws the map itself.
 */
public class Controller implements Plugin
{
    public void init1(String name, Element config, Properties userSessionState)
    {
    }

    public void init2(RDFViewerComponent mainComponent)
    {
    }

    public void shutdown()
    {
    }
}
