/*
 * Holds an SDK name and a CPU value as a BaseParam request payload.
 */
package com.braderio.m9ikandian.entity.httpparam;

public class PluginParam extends BaseParam{
    private String sdk_name;
    private String cpu;

    public PluginParam(String sdk_name, String cpu) {
        this.sdk_name = sdk_name;
        this.cpu = cpu;
    }
}
