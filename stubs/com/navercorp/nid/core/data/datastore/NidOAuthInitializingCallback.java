// Stand-in for the Naver login SDK's NidOAuthInitializingCallback.
package com.navercorp.nid.core.data.datastore;

public interface NidOAuthInitializingCallback {
    void onSuccess();

    void onFailure(Exception e);
}
