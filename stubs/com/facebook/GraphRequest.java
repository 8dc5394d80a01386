// Stand-in for the Facebook SDK's GraphRequest: a DELETE on me/permissions/ revokes the token on
// the stand-in's own record of the tokens that it granted.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Runs the request and hands its response to the callback. */
    void run() {
        FacebookRequestError error = null;
        if (!(httpMethod == HttpMethod.DELETE && graphPath.equals("me/permissions/"))) {
            error = new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath);
        } else if (!AccessToken.revoke(accessToken.getToken())) {
            error = new FacebookRequestError("Error validating access token: the session has been invalidated");
        }
        callback.onCompleted(new GraphResponse(error));
    }

    /** The callback of a request. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
