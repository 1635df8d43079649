// Stand-in for the StartApp ads SDK (not served here), under the name the app calls: shows no ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class c_2 {
    public static void b(Activity activity) {
    }

    public static void c(Activity activity) {
    }
}
