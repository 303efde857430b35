package com.velvorix.rdf_psf_lite.renderer;

/**
 * Stand-in for the map library's step of drawing the map.
 */
public interface MDWorkflowElement
{
    void render(MDContext context) throws Exception;
}
