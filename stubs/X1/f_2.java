/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's UserMessagingPlatform, which
 * the code names X1.f_2. a = getConsentInformation (one per process), b = loadConsentForm, with
 * f_2.b_2 (e = onConsentFormLoadSuccess) and f_2.a_2 (c = onConsentFormLoadFailure). The form is
 * local: it loads when the consent information says one is available, else failure 3.
 */
package X1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {

    /** OnConsentFormLoadFailureListener */
    public interface a_2 {
        void c(e_2 formError);
    }

    /** OnConsentFormLoadSuccessListener */
    public interface b_2 {
        void e(X1.b_2 consentForm);
    }

    private static c_2 consentInformation;

    private f_2() {
    }

    /** getConsentInformation */
    public static synchronized c_2 a(Context context) {
        if (consentInformation == null) {
            consentInformation = new c_2();
        }
        return consentInformation;
    }

    /** loadConsentForm */
    public static void b(Context context, final b_2 onSuccess, final a_2 onFailure) {
        final c_2 info = a(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!info.c()) {
                    if (onFailure != null) {
                        onFailure.c(new e_2(3, "No consent form available"));
                    }
                    return;
                }
                if (onSuccess != null) {
                    onSuccess.e(new X1.b_2(info));
                }
            }
        });
    }
}
