// Stand-in for the Facebook SDK's GraphRequest: a DELETE on me/permissions/ revokes the token on
// the stand-in's own record of the tokens that it granted.
package com.facebook;

import android.os.Bundle;

import u3.F_2;

public class i_2 {
    private final a_2 accessToken;
    private final String graphPath;
    private final F_2 httpMethod;
    private final b_2 callback;

    public i_2(a_2 accessToken, String graphPath, Bundle parameters, F_2 httpMethod, b_2 callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Runs the request and hands its response to the callback. */
    void run() {
        FacebookRequestError error = null;
        if (!(httpMethod == F_2.DELETE && graphPath.equals("me/permissions/"))) {
            error = new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath);
        } else if (!a_2.v.revoke(accessToken.l())) {
            error = new FacebookRequestError("Error validating access token: the session has been invalidated");
        }
        callback.onCompleted(new GraphResponse(error));
    }

    /** The callback of a request. */
    public interface b_2 {
        void onCompleted(GraphResponse response);
    }
}
