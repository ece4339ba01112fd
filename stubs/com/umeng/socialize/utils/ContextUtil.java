// Stand-in for Umeng share's ContextUtil (Umeng share is not served): the running application's
// package name.
package com.umeng.socialize.utils;

import android.app.Application;

public class ContextUtil {

    public static String getPackageName() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application == null ? null : application.getPackageName();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
