/*
 * Stand-in for the MyCard payment SDK's pay screen, which is not rebuilt here. It takes the order
 * the pay server created and answers every payment unpaid. Only a test sets {@link #paid}.
 */
package tw.com.mycard.sdk.libs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class MyCardPay {

    /** Never set by the main code: a test sets it so that payments are made. */
    static boolean paid;

    public interface Listener {
        void onResult(boolean paid, String message);
    }

    private MyCardPay() {
    }

    public static void startPay(Activity activity, String orderNo, final Listener listener) {
        final boolean done = paid;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(done, done ? "" : "Payment was not made (MyCard stand-in)"));
    }
}
