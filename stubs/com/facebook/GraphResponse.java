// Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk).
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(GraphRequest request, String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: 0, graphObject: null, error: " + error + "}";
    }
}
