package utils;

import android.content.pm.PackageManager;

import com.app.djx.gxqc.MyApplication;

public class VersionUtil {

    /**
     * The app's versionName, such as "1.0.2".
     */
    public static String getVersion() {
        MyApplication app = MyApplication.getMyApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares dotted version numbers part by part: 1 when version1 is newer, -1 when it is older,
     * 0 when equal. A missing part counts as 0, so "1.2" equals "1.2.0" and is older than "1.10".
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }
}
