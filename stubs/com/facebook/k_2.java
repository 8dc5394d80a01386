// Stand-in for the Facebook SDK's GraphRequestBatch: j() runs its requests off the caller's call,
// answering on the main thread as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class k_2 {
    private final List<i_2> requests;
    private int timeoutMillis;

    public k_2(i_2... requests) {
        this.requests = Arrays.asList(requests);
    }

    /** Sets the timeout. */
    public void D(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Runs the requests asynchronously. */
    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> requests.forEach(i_2::run));
    }
}
