// Stand-in for the Android networking library (AndroidNetworking): only the members the app calls.
package com.androidnetworking.error;

/**
 * Why a request failed: no connection, an error status from the server, or a body that did not
 * parse. The message says which and gives the detail.
 */
public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
