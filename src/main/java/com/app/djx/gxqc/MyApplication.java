package com.app.djx.gxqc;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import Location.LocationService;

/**
 * Process-wide state: the application instance, the shared location service, the last location
 * fix and the WeChat API.
 */
public class MyApplication extends Application {
    /** WeChat open-platform app id. A placeholder: the real one is the app owner's key. */
    public static final String APP_ID = "wx_app_id";

    private static MyApplication myApplication;
    private static IWXAPI wxApi;

    /** False while the last fix had location type 62 (no position could be found). */
    public static boolean isLocType = false;
    /** Last fix in bd09ll, 0.0 until the first one. */
    public static double mCurrentLat = 0.0;
    public static double mCurrentLon = 0.0;

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        locationService = new LocationService(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    /**
     * Created and registered with WeChat on first use.
     */
    public static IWXAPI getWXApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(myApplication, APP_ID);
            wxApi.registerApp(APP_ID);
        }
        return wxApi;
    }
}
