/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only the members
 * the app calls, and no ad ever loads.
 */
package com.facebook.ads;

public class AdError {

    public String getErrorMessage() {
        return "no ads from the stand-in";
    }
}
