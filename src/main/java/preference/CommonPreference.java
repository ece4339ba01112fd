package preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.djx.gxqc.MyApplication;

/**
 * The app's settings in one SharedPreferences file: login state (isLogin, UserId, UserName,
 * Weizhang, Yajin), flags such as haveNew and orderFix, and read marks of messages.
 */
public class CommonPreference {
    private static final String NAME = "gxqc_preference";

    private static SharedPreferences getPreferences() {
        return MyApplication.getMyApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * Drops every value, as on logout.
     */
    public static void clear() {
        getPreferences().edit().clear().commit();
    }
}
