// Stand-in for the Naver login SDK's NidOAuthErrorCode: the codes that this stand-in gives.
package com.navercorp.nid.core.data.errorcode;

public enum NidOAuthErrorCode {
    CLIENT_USER_CANCEL("user_cancel", "User cancelled the login"),
    NO_ACCESS_TOKEN("no_access_token", "There is no access token to revoke");

    private final String code;
    private final String description;

    NidOAuthErrorCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
