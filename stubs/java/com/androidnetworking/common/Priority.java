// Stand-in for the Android networking library (AndroidNetworking): only the members the app calls.
package com.androidnetworking.common;

/**
 * How soon a request should run; HIGH runs its worker thread at the highest thread priority.
 */
public enum Priority {
    HIGH
}
