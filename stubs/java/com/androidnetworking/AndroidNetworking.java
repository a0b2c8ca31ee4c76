// Stand-in for the Android networking library (AndroidNetworking): only the members the app calls.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point: starts building a request. Needs no initialize call.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Starts a GET of the given address.
     */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
