/*
 * Wraps one shared Baidu LocationClient in a lazily created singleton and passes each location fix
 * to one MyLocationInfo callback supplied by the caller. startListener builds and registers the
 * client on first use, then starts it. The inner listener copies each fix's latitude and longitude
 * into the static fields and hands a MyLocationData holding them to the current callback.
 * pauseListener stops updates but keeps the client. stopLocatio also unregisters and drops the
 * client, so the next startListener builds a new one.
 */
package Location;

import com.app.djx.gxqc.MyApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;

public class MyLocation {

    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    private static MyLocation myLocation;
    private MyLocationInfo locationListener;

    /**
     * Static last-known fix. It is 0.0 until the first non-null location arrives and is
     * overwritten on every later fix.
     */
    public static double mCurrentLat = 0.0;// 百度纬度
    public static double mCurrentLon = 0.0;// 百度经度


    public static MyLocation getMyLocation() {
        if (myLocation == null) {
            myLocation = new MyLocation();
        }
        return myLocation;
    }

    /**
     * 初始化LocationClient类,设置监听数据更新事件 LocationClient类必须在主线程(UI线程)中声明.
     */
    private void InitLocation() {
        mLocClient = new LocationClient(MyApplication.getMyApplication());// 声明LocationClient类
        mLocClient.registerLocationListener(myListener);// 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
    }


    /**
     * 开始定位
     */
    public void startListener(MyLocationInfo locationListener) {
        this.locationListener = locationListener;
        // The client is built here, so it exists only after the first start, or after a rebuild
        // that follows stopLocatio.
        if (mLocClient == null) {
            InitLocation();
        }
        // A repeated call on a running client only swaps the callback and does not start the
        // client again.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    public void initLocation() {
    }


    /**
     * 暂停定位
     */
    public void pauseListener() {
        mLocClient.stop();
    }

    public void stopLocatio() {
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
        // Nulling the client makes the next startListener run InitLocation again, which registers
        // the listener anew.
        mLocClient = null;
    }

    public void setLocationListener(MyLocationInfo locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * 获取到的地理位置
     */
    public interface MyLocationInfo {

        void getLocation(MyLocationData data);
    }


    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null) {
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(mCurrentLat)
                        .longitude(mCurrentLon).build();
                if (locationListener != null) {
                    locationListener.getLocation(locData);
                }

            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
