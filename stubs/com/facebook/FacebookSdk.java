// Stand-in for the Facebook SDK, a sign-in and sharing service that is not rebuilt here: only the
// members that PoemActivity calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** Nothing to set up: the stand-in keeps no state. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
