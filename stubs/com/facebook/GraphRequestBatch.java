// Stand-in for the Facebook SDK's GraphRequestBatch: executeAsync() runs its requests off the
// caller's call, answering on the main thread as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> requests;
    private int timeoutMillis;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> requests.forEach(GraphRequest::run));
    }
}
