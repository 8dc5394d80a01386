// Stand-in for the Naver login SDK's NidOAuthLoginState.
package com.navercorp.nid.oauth.domain.enum_;

public enum NidOAuthLoginState {
    NEED_INIT, OAUTH_DATA_INITIALIZING, NEED_LOGIN, OK
}
