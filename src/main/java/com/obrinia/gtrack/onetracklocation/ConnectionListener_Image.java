/*
 * Receives a Connection_Image's outcome: the body and its JSONTokener, or an error text.
 */
package com.obrinia.gtrack.onetracklocation;

import org.json.JSONTokener;

interface ConnectionListener_Image {


    public void connectionFinish(JSONTokener tokener, String result,
                                 String dataServer);
    public void connectionFail(String error_msg);
}
