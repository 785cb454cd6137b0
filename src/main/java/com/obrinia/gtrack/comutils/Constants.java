/*
 * Holds shared string constants: table names, column names and base service addresses. Since it
 * extends BaseColumns, implementers also inherit the _ID and _COUNT column names.
 */
package com.obrinia.gtrack.comutils;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {

    /**
     * Table names: points of interest, the logged-in user and settings.
     */
    public static final String TABLE_NAME = "poi_info";
    public static final String TABLE_NAME_LOGIN = "login";
    public static final String TABLE_NAME_SETTING = "setting";
    public static final String RESULTSETTING = "result_setting";

    /**
     * Column keys used across those tables, such as user ids and names, point type and
     * description, coordinates, image location, times, status and a reference number.
     */
    public static final String KEY_ID = "id";
    public static final String UID = "userid";
    public static final String SUSER = "setusername";
    public static final String SUSER_ID = "setuserid";
    public static final String LUSER = "loginusername";
    public static final String LUSER_ID = "loginuserid";
    public static final String USER = "username";
    public static final String NAME = "inputname";
    public static final String TYPE = "inputtype";
    public static final String DESC = "description";
    public static final String LAT = "latitude";
    public static final String LONG = "longitude";
    public static final String IMAGE = "imglocation";
    public static final String CONTENT = "content";
    public static final String PICNAME = "picname";
    public static final String TIME = "time";
    public static final String UPD_DATE = "upddate";
    public static final String STIME = "stime";
    public static final String STATUS = "status";
    public static final String REFNO = "refno";

    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Each base address ends in "/" or "?", so callers append a path or a query string directly.
     */
    public static final String URL_ITRACK = "http://chat.tracker.example:8080/itrack/";
    public static final String URL_GTRACKS = "http://chat.tracker.example:8080/gtracks/";
    public static final String URL_SERVICE_SURVEY = "http://survey.tracker.example/TestSurvey/Mchannel.aspx?";
    public static final String URL_PAYMENT = "https://payment.paygate.example/mpay/mpay.aspx?";
}
