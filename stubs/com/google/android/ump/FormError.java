/*
 * Stand-in (stubs/, not the real SDK) for the User Messaging Platform's FormError. Codes as the
 * SDK's: 1 internal, 2 internet, 3 invalid operation, 4 time out.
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
    public int getErrorCode() {
        return errorCode;
    }

    /** getMessage */
    public String getMessage() {
        return message;
    }
}
