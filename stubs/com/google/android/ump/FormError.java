/*
 * Stand-in (stubs/, not the real SDK): the User Messaging Platform's FormError, which the code
 * names X1.e_2. a = getErrorCode, b = getMessage. Codes as the SDK's: 1 internal, 2 internet,
 * 3 invalid operation, 4 time out.
 */
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** getErrorCode */
    public int a() {
        return errorCode;
    }

    /** getMessage */
    public String b() {
        return message;
    }
}
