// Stand-in for the Naver login SDK's NidOAuthCallback.
package com.navercorp.nid.oauth.util;

public interface NidOAuthCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorDesc);
}
