/*
 * Holds two intent action strings, one for a data update and one for an ended call.
 */
package com.brileto.colorphonecallscreen.util;

public class Actions {
    public static String dataUpdateAction = "com.brileto.colorphonecallscreen.DATA_UPDATE_ACTION";
    public static String endCallAction = "com.brileto.colorphonecallscreen.END_CALL_ACTION";
}
