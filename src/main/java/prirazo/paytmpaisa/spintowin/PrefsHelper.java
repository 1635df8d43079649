/*
 * Keeps one boolean check-in flag in a private preferences file: the setter writes it with a
 * synchronous commit through the editor made once in the constructor, and the getter reads it back
 * as true when never set.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    int mode = Context.MODE_PRIVATE;


    public  PrefsHelper(Context cc){
        context = cc;
        prefs = context.getSharedPreferences("androidhivv", mode);
        prefsEditor = prefs.edit();
    }

    public void setCheckInAvailable(boolean isGet){
        prefsEditor.putBoolean("IsGet", isGet);
        prefsEditor.commit();
    }

    public boolean isCheckInAvailable(){
        return prefs.getBoolean("IsGet", true);
    }


}
