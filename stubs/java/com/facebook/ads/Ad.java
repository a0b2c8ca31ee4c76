// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

/**
 * An ad of any format, as handed to the listener callbacks.
 */
public interface Ad {
}
