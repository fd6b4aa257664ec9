package com.braderio.m9ikandian.entity.httpparam;

/**
 * Request parameters for the search hints of a resource type.
 */
public class HomeTabHintParam extends BaseParam {
    private String resourceId;

    public HomeTabHintParam(String resourceId) {
        this.resourceId = resourceId;
    }
}
