// Stand-in for the Facebook SDK's login screen: the user answers it with an activity result
// (RESULT_OK logs in, RESULT_CANCELED cancels, an EXTRA_ERROR extra is an error).
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";
}
