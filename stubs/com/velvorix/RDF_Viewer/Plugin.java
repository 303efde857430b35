/*
 * Plug-in contract as the stub viewer drives it: every init1, then every init2, shutdown on
 * closing.
 */
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the viewer's plug-in interface.
 */
public interface Plugin
{
    void init1(String name, Element config, Properties userSessionState) throws Exception;

    void init2(RDFViewerComponent mainComponent) throws Exception;

    void shutdown();
}
