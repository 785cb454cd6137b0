/*
 * Holds process-wide mutable static values shared across classes without an instance; the strings
 * start empty and the flag starts false.
 */
package com.obrinia.gtrack.onetracklocation;

public class Data {

    public static int COMMAND_INTERVAL_LOCATION = 60000;
    public static int COMMAND_INTERVAL_IMAGE = 180000;
    /**
     * Set by Connection_Image after each request finishes.
     */
    public static boolean STATUS_ONLINE_NET = false;
    public static String SAVE_LOCATION_LAT = "";
    public static String SAVE_LOCATION_LONG = "";
    public static String SAVE_SHOP_LOCATION_LAT = "";
    public static String SAVE_SH0P_LOCATION_LONG = "";
    public static String SAVE_LOCATION_SPEED = "";
    public static String SAVE_LOCATION_TYPE = "";
    public static String STATUS_RECVSTATUS = "";
    public static String msg_language = "";

}
