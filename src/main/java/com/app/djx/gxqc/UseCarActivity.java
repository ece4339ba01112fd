/*
 * Runs the screen for an order in progress: a Baidu map that follows the device, a running
 * elapsed-time label, and buttons that send lock, unlock, repair and end-of-use requests through
 * HttpUtils posts. onCreate reads the OrderBean extra, builds the views and the location client,
 * then starts the timer and asks the server for the vehicle state, which decides whether the open
 * or close button shows. Each lock request carries the order id, the vehicle id and a user id
 * taken from UserBean or, when that has none, from the "UserId" preference. Location fixes are
 * written to MyApplication's shared coordinates, which the end button forwards to
 * FinishUseActivity.
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bean.OrderBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import utils.TimeUtil;

import view.RoundProgressBar;

public class UseCarActivity extends BaseActivity implements View.OnClickListener{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mIconLocation;
	private ImageButton btn_left;
	private RoundProgressBar roundProgressBar_id;
	private String resultdata,vehicleNo,residualElectricity;
	private List<List<LatLng>> list = new ArrayList<>();
	private LocationClient mlocationClient;
	private MylocationListener mlistener;
	private ImageButton btn_round;
	private Button btn_close_car,btn_open_car,btn_end_car;
	private Button btn_start;
	private MyLocationConfiguration.LocationMode locationMode;
	private TextView tv_distance,tv_start_time,tv_time_use,tv_distances;
	private AlertDialog alter;
	private boolean isFirstLoc = true;
	private OrderBean orderBean;
	private String vehicleId;
	private ImageButton btn_location;
	private String code;
	/**
	 * Built with no Looper argument, so it posts to the thread that creates the activity, where
	 * run updates the label; handleMessage adds nothing to the default.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * Epoch milliseconds the elapsed time is measured from, set in initData.
	 */
	private long StartTime;
	private String orderid;
	private double lon=0.0,lat=0.0;
	private List<LatLng> listLocation = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_car);
		// The "order" extra is required: initView and the id reads below dereference orderBean.
		orderBean = (OrderBean) getIntent().getSerializableExtra("order");
		initView();
		// initLocation has to run in onCreate, because onStart calls mlocationClient.isStarted()
		// and would meet a null client otherwise.
		initLocation();
		// The ids are set before initData and carState, which post them; click handlers read them
		// later, so setting them after initView still works.
		vehicleId = orderBean.getVehicleid();
		orderid = orderBean.getOrderid();
		initData();
		carState();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * No super call, so the back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void initView() {
		super.initView();
		setTitle("车辆使用中");
		setLeftVisible(true);
		setRightVisible(false);
		setRightImage(R.drawable.btn_breakdown); 	// 设置右边的按钮的图片
		setOnRightClickListener(this); 
		mMapView = (MapView) findViewById(R.id.bmapView);
		btn_close_car = (Button) findViewById(R.id.btn_close_car);
		btn_open_car = (Button) findViewById(R.id.btn_open_car);
		btn_end_car = (Button) findViewById(R.id.btn_end_car);
		btn_round = (ImageButton) findViewById(R.id.btn_round);
		btn_location = (ImageButton) findViewById(R.id.btn_location);
		btn_round.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_close_car.setOnClickListener(this);
		btn_open_car.setOnClickListener(this);
		btn_end_car.setOnClickListener(this);
		tv_start_time = (TextView) findViewById(R.id.tv_time);
		tv_distances = (TextView) findViewById(R.id.tv_distances);
		// tv_start_time is filled with the order's time price, shown beside the distance price.
		tv_distances.setText(orderBean.getDistanceprice()+" 元");
		tv_start_time.setText(orderBean.getTimeprice()+" 元");
		tv_time_use = (TextView) findViewById(R.id.tv_time_use);
		mBaiduMap = mMapView.getMap();
		// The zoom is set once here; the first location fix later recenters the map without
		// changing it.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		
		// The top-left button gets a listener only when the in-memory user has no id. A click then
		// logs in again with the stored phone number and code and goes back to MainActivity. If
		// "isLogin" is false, the click only closes this screen.
		if (UserBean.getUserBean().getId()==null) {
			 btn_left = (ImageButton) findViewById(R.id.btn_top_left);
			 btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonPreference.getBooleanValue("isLogin", false)) {
						Map<String, String> map = new HashMap<String, String>();
						
						map.put("tel", CommonPreference.getStringValue("UserName",""));
						map.put("code", CommonPreference.getStringValue("Code",""));
						HttpUtils.post(UseCarActivity.this, Urls.Login, new HttpUtils.callback() {
							
							@Override
							public void result(String string) {
								System.out.println(string);
								try {
									JSONObject jsonObjet = new JSONObject(string);
									UserBean userBean = UserBean.getUserBean();
									// getString throws for a missing id, mobile, birthday, sex or
									// username, which lands in the catch with a retry message; the
									// opt fields fall back to empty strings instead.
									userBean.setId(jsonObjet.getString("id"));
									userBean.setTel(jsonObjet.getString("mobile"));
									userBean.setBirthday(jsonObjet.getString("birthday"));
									userBean.setCert(jsonObjet.optString("cert"));
									CommonPreference.setStringValue("Weizhang", jsonObjet.optString("weizhang"));
									CommonPreference.setStringValue("Yajin", jsonObjet.optString("yajin"));
									String img = jsonObjet.optString("headimg");
									// optString returns the text "null" for a JSON null, so that
									// case is swapped for a default image address.
									if (img.equals("null")) {
										img = "http://img.example/ic_launcher.png";
									}
									userBean.setHeadimg(img);
									userBean.setSex(jsonObjet.getString("sex"));
									userBean.setUsername(jsonObjet.getString("username"));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(UseCarActivity.this, MainActivity.class);
											startActivity(intent);
											finish();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
									toast("出现异常，请稍后再试");
								}
							}
							
							@Override
							public void onFailure() {
								toast("网络出现异常，请检查网络连接");
							}
						}, map);
					} else {
						finish();
					}
				}
			 });
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The server checks the order first; only resultData "0" opens RepairVehicleActivity under
		// request code 1001, which onActivityResult watches. This reply is read under
		// "resultData", while the lock replies use "resultdata".
		case R.id.btn_top_right:
			Map<String, String> mapFix = new HashMap<>();
			mapFix.put("orderid", orderid);
			HttpUtils.post(this, Urls.getMyMinuteOrder, new HttpUtils.callback() {
				
				@Override
				public void result(String string) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						String data = jsonObject.getString("resultData");
						if (data.equals("0")) {
							Intent intent = new Intent(UseCarActivity.this, RepairVehicleActivity.class);
							intent.putExtra("vehicleId", vehicleId);
							startActivityForResult(intent,1001);
						}else{
							toast("试骑时间已过，请关锁后联系客服");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure() {
					toast("网络出现异常，请检查网络连接");
				}
			}, mapFix);
			break;
		case R.id.btn_start:
			alter.dismiss();
			break;
		// Forwards the last fix from MyApplication as strings, then finishes so this screen is not
		// returned to.
		case R.id.btn_end_car:
			Intent intent2 = new Intent(this, FinishUseActivity.class);
			intent2.putExtra("orderid", orderBean.getOrderid());
			intent2.putExtra("vehicleId", orderBean.getVehicleid());
			intent2.putExtra("latitude", MyApplication.mCurrentLat+"");
			intent2.putExtra("longitude", MyApplication.mCurrentLon+"");
			startActivity(intent2);
			finish();
			break;
		// Unlocking goes through getCarStauts, which calls openUseBike only when the vehicle
		// status is "2".
		case R.id.btn_open_car:
			getCarStauts();
			break;
		case R.id.btn_close_car:
			// Only the negative button calls CloseUseBike; the positive one just closes the
			// dialog, and setCancelable(false) blocks dismissal by back key or outside tap.
			new AlertDialog.Builder(this).setTitle("").setCancelable(false).setMessage("是否锁车？").setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CloseUseBike();
					}
				}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows at most one of the two lock buttons from the server state: "2" shows the open button,
	 * "3" the close button, and any other value hides both.
	 */
	private void carState() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("vehicleId", vehicleId);
		// With no in-memory user id, the stored "UserId" is sent instead, an empty string if
		// unset; CloseUseBike and openUseBike use the same rule.
		if (UserBean.getUserBean().getId()==null) {
			map.put("uid", CommonPreference.getStringValue("UserId", ""));
		}else {
			map.put("uid", UserBean.getUserBean().getId());
		}
		HttpUtils.post(this, Urls.carState, new HttpUtils.callback() {
			
			@Override
			public void result(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					final String result = jsonObject.getString("resultdata");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.equals("2")) {
								btn_open_car.setVisibility(View.VISIBLE);
								btn_close_car.setVisibility(View.GONE);
							}else if (result.equals("3")) {
								btn_open_car.setVisibility(View.GONE);
								btn_close_car.setVisibility(View.VISIBLE);
							}else {
								btn_open_car.setVisibility(View.GONE);
								btn_close_car.setVisibility(View.GONE);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				toast("网络出现异常，请检查网络连接");
			}
		}, map);
	}
	
	/**
	 * Sends the lock request. Results "0" and "44" both switch to the open button, codes 40 to 43
	 * and 45 show a specific message and leave the buttons unchanged, and any other code shows a
	 * general failure.
	 */
	private void CloseUseBike(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("vehicleId", vehicleId);
		if (UserBean.getUserBean().getId()==null) {
			map.put("uid", CommonPreference.getStringValue("UserId", ""));
		}else {
			map.put("uid", UserBean.getUserBean().getId());
		}
		HttpUtils.post(this, Urls.lcloselock, new HttpUtils.callback() {
			
			@Override
			public void result(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					final String result = jsonObject.getString("resultdata");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.equals("0")) {
								btn_open_car.setVisibility(View.VISIBLE);
								btn_close_car.setVisibility(View.GONE);
								toast("车门关闭成功！");
							}else if (result.equals("40")) {
								toast("电源未关闭！");
							}else if (result.equals("41")) {
								toast("门未关闭！");
							}else if (result.equals("42")) {
								toast("未拉手刹！");
							}else if (result.equals("43")) {
								toast("灯未关闭！");
							}else if (result.equals("44")) {
								toast("车门已锁！");
								btn_open_car.setVisibility(View.VISIBLE);
								btn_close_car.setVisibility(View.GONE);
							}else if (result.equals("45")) {
								toast("发动机未关闭！");
							}else {
								toast("车门关闭失败、稍后再试！");
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				toast("网络出现异常，请检查网络连接");
			}
		}, map);
	}
	
	/**
	 * Sends the unlock request; only "0" swaps to the close button, and any other result shows a
	 * failure message.
	 */
	private void openUseBike() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("vehicleId", vehicleId);
		if (UserBean.getUserBean().getId()==null) {
			map.put("uid", CommonPreference.getStringValue("UserId", ""));
		}else {
			map.put("uid", UserBean.getUserBean().getId());
		}
		HttpUtils.post(this, Urls.runlock, new HttpUtils.callback() {
			
			@Override
			public void result(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					String result = jsonObject.getString("resultdata");
					if (result.equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_open_car.setVisibility(View.GONE);
								btn_close_car.setVisibility(View.VISIBLE);
								toast("车门打开成功！");
							}
						});
					}else {
						toast("车门打开失败、稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				toast("网络出现异常，请检查网络连接");
			}
		}, map);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location runs only between onStart and onStop; the isStarted check avoids starting the
		// client twice.
		mBaiduMap.setMyLocationEnabled(true);
		if (!mlocationClient.isStarted()) {
			mlocationClient.start();
		}
	}

	@Override
	protected void onPause() {
		System.out.println("onpause");
		// MapView gets the pause, resume and destroy calls so its rendering follows the activity's
		// lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBaiduMap.setMyLocationEnabled(false);
		mlocationClient.stop();
	}

	@Override
	protected void onDestroy() {
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// Stops the once-a-second counter; without this, run would keep reposting itself after the
		// activity is gone.
		handler.removeCallbacks(run);
		super.onDestroy();
	}
	
	/**
	 * Each fix updates the shared coordinates, the map's location dot and accuracy radius, and
	 * reapplies FOLLOWING mode with the car icon; the explicit recenter happens only on the first
	 * fix.
	 */
	public class MylocationListener implements BDLocationListener {
		private boolean isFirstIn = true;

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			MyApplication.mCurrentLat = bdLocation.getLatitude();
			MyApplication.mCurrentLon = bdLocation.getLongitude();
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius())
					.latitude(MyApplication.mCurrentLat)
					.longitude(MyApplication.mCurrentLon).build();
			
			mBaiduMap.setMyLocationData(data);
			mBaiduMap.setTrafficEnabled(true);
			MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mIconLocation);
			mBaiduMap.setMyLocationConfigeration(configuration);
			// isFirstIn belongs to the listener, and initLocation makes one listener, so the
			// recenter happens once per activity instance.
			if (isFirstIn) {
				LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.setMapStatus(msu);
				isFirstIn = false;
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the repair screen sets "orderFix"; a cancelled or other
		// result leaves it unchanged.
		if (requestCode==1001&&resultCode==RESULT_OK) {
			CommonPreference.setBooleanValue("orderFix", true);
		}
	}
	/**
	 * Shows the time since StartTime and reposts itself after 1000 ms; with StartTime 90,000 ms in
	 * the past, the label gets formatTime(90000), refreshed each second.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			tv_time_use.setText(TimeUtil.formatTime(System.currentTimeMillis()-StartTime));
			handler.postDelayed(run, 1000);
		}
	};
	
	/**
	 * Fetches the vehicle record by id. Status "1" shows a not-reserved message and closes the
	 * screen, "2" goes on to openUseBike on the UI thread, and any other status is reported as
	 * doors already open. A network failure also closes the screen.
	 */
	private void getCarStauts() {
		HashMap<String, String> map_vehicleId = new HashMap<>();
		map_vehicleId.put("vehicleid", vehicleId);
		HttpUtils.post(this, Urls.getVehicleId, new HttpUtils.callback() {
			
			@Override
			public void result(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONArray array = jsonObject.getJSONArray("returnData");
					// An empty "returnData" array throws here, and the user is told that the
					// doors did not open.
					JSONObject object = array.getJSONObject(0);
					final String status = object.getString("status");
					if (status.equals("1")) {
						toast("未预约，不能使用");
						finish();
					}else if (status.equals("2")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openUseBike();
							}
						});
					}else {
						toast("车门已经打开！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("车门打开失败、稍后再试！");
				}
			}
			
			@Override
			public void onFailure() {
				finish();
				toast("网络出现异常，请检查网络连接");
			}
		}, map_vehicleId);
	}

	/**
	 * A new order (isOrder false) counts from now and leaves the label alone until the first tick.
	 * A resumed order counts from its parsed start time and shows the elapsed time at once: a
	 * start of 10:00:00 read at 10:05:30 passes 330,000 ms to formatTime. Either way the first
	 * tick comes 1000 ms later.
	 */
	private void initData() {
		if (!orderBean.isOrder()) {
			StartTime = System.currentTimeMillis();
		}else {
			StartTime = TimeUtil.formatStringtoLong(orderBean.getStarttime());
			tv_time_use.setText(TimeUtil.formatTime(System.currentTimeMillis()-StartTime));
		}
		handler.postDelayed(run, 1000);
	}
	
	/**
	 * Asks for bd09ll coordinates with GPS on, address lookup and a fix every 1000 ms. The client
	 * is only built here and is started in onStart, so mIconLocation is loaded before the first
	 * fix reads it.
	 */
	private void initLocation() {
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		mlocationClient = new LocationClient(this);
		mlistener = new MylocationListener();
		mlocationClient.registerLocationListener(mlistener);
		LocationClientOption mOption = new LocationClientOption();
		mOption.setCoorType("bd09ll");
		mOption.setIsNeedAddress(true);
		mOption.setOpenGps(true);
		mOption.setScanSpan(1000);
		mlocationClient.setLocOption(mOption);
		mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);
	}
}
