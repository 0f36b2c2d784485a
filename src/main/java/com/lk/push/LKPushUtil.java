/*
 * Static helpers that look up a stored registration id and a drawable resource id by name; both
 * swallow errors and fall back to a default.
 */
package com.lk.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LKPushUtil {

    public static final String TAG = "LK_Push";

    /**
     * Reads the stored GCM registration id.
     *
     * @return registration id, or an empty string
     */
    public static   String getRegisterId(Activity activity) {
        String registrationId = "";
        try {
            SharedPreferences prefs = activity.getSharedPreferences("GcmPreferences", Context.MODE_PRIVATE);
            registrationId = prefs.getString("registration_id", "");
        } catch (Exception e) {
        }
        return registrationId;
    }
    public static int getImageId(Context context ,String imageName){
        int id = 0;
        try {
            // getIdentifier returns 0 when no drawable has that name, the same value returned when
            // the lookup throws.
            id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        } catch (Exception e) {
        }
        return id;
    }


}
