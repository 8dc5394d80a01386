// Stand-in for the Facebook SDK's AppEventsLogger: logs each event and purchase through
// android.util.Log under the tag AppEventsLogger.
package v3;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class o_2 {
    public static final Factory b = new Factory();
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private o_2(Context context) {
        packageName = context.getPackageName();
    }

    public static final class Factory {
        /** newLogger. */
        public o_2 f(Context context) {
            return new o_2(context);
        }
    }

    /** logEvent. */
    public void b(String eventName) {
        Log.i(TAG, packageName + " event " + eventName);
    }

    /** logPurchase. */
    public void d(BigDecimal amount, Currency currency) {
        Log.i(TAG, packageName + " purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
