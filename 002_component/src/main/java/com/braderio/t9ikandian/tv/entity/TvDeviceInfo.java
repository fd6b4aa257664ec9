package com.braderio.t9ikandian.tv.entity;

/**
 * What is known of the TV device (filled by MessageHelper); "" until known.
 */
public class TvDeviceInfo {

    public static String model = "";
    public static String brand = "";
    public static String android = "";
    public static String screen = "";
    public static String gpu = "";

    /** "name:value" pairs joined by commas. */
    public static String printfInfo() {
        return "model:" + model + ",brand:" + brand + ",android:" + android + ",screen:" + screen + ",gpu:" + gpu;
    }
}
