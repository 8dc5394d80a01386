// Stand-in for the Facebook SDK's LoginResult: a() is the access token.
package h5;

import com.facebook.a_2;

public class G_2 {
    private final a_2 accessToken;

    public G_2(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 a() {
        return accessToken;
    }
}
