/*
 * Callback for a raw text reply; NetworkGet passes an empty string when the request fails.
 */
package com.zalvelor.sportdv.myinterface;

public interface Success {
    void run(String response);
}
