/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's ConsentRequestParameters,
 * which the code names X1.d_2, with its Builder d_2.a_2 (b = setTagForUnderAgeOfConsent,
 * a = build).
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private final boolean tagForUnderAgeOfConsent;

    ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /** ConsentRequestParameters.Builder */
    public static class Builder {

        private boolean tagForUnderAgeOfConsent;

        /** setTagForUnderAgeOfConsent */
        public Builder b(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        /** build */
        public ConsentRequestParameters a() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
