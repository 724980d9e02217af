/*
 * Stand-in for the payment (billing) service, which is not rebuilt: pay answers "unpaid" unless a
 * test has set approve, always on the main thread.
 */
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the billing service to pay an order.
 */
public class BillingClient {
    /** Set only by tests: when true, pay answers paid. Nothing in the app sets it. */
    public static boolean approve = false;

    /** Outcome of pay. */
    public interface Callback {
        void onResult(boolean paid, String message);
    }

    /** Pays amount for orderId; the answer reaches cb on the main thread. */
    public static void pay(Activity activity, String orderId, String amount, final Callback cb) {
        final boolean paid = approve;
        new Handler(Looper.getMainLooper()).post(() -> cb.onResult(paid, paid ? "支付成功" : "支付未完成"));
    }
}
