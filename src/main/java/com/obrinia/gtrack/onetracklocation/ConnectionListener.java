/*
 * Receives a Connection's outcome: the body and its JSONTokener on success, or an error text.
 */
package com.obrinia.gtrack.onetracklocation;

import org.json.JSONTokener;

interface ConnectionListener  {


        public void connectionFinish(JSONTokener tokener, String result,
                                     String dataServer);
        public void connectionFail(String error_msg);
}
