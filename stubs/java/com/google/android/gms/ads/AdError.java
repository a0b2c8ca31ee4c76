// Stand-in for the Google Mobile Ads SDK (no fill): only the members the app calls.
package com.google.android.gms.ads;

/**
 * An error reported by the SDK: a code, a message, the domain it comes from and an optional cause.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(int code, String message, String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The error underneath this one, or null when there is none (as for a plain no fill).
     */
    public AdError getCause() {
        return cause;
    }
}
