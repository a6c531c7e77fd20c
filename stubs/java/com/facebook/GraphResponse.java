// Stand-in for the Facebook Android SDK (core): GraphResponse.
package com.facebook;

/**
 * The answer to a Graph request; the app reads the JSON object handed beside it.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
