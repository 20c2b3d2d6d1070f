/*
 * Callback for a parsed JSON reply; NetworkGet.outNetword passes null when the body is not JSON.
 */
package com.zalvelor.sportdv.myinterface;

import org.json.JSONObject;

public interface JsonSuccess {
    void run(JSONObject response);
}
