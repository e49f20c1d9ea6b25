/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's ConsentRequestParameters,
 * which the code names X1.d_2, with its Builder d_2.a_2 (b = setTagForUnderAgeOfConsent,
 * a = build).
 */
package X1;

public class d_2 {

    private final boolean tagForUnderAgeOfConsent;

    d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /** ConsentRequestParameters.Builder */
    public static class a_2 {

        private boolean tagForUnderAgeOfConsent;

        /** setTagForUnderAgeOfConsent */
        public a_2 b(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
