/*
 * Robolectric checks of the home screen. The device is placed in 保定市 through a shadowed Geocoder
 * that is handed to LocationClient's test hook. The cases then check the city, parking and car
 * lists, a pull-to-refresh that reloads a renamed car, and opening a car's detail. Location
 * permission may also arrive after the start. The start and end time pickers are driven wheel by
 * wheel, and the static hour helpers in HomeFragment are pinned on fixed strings.
 */
package com.app.djx.gxqc;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.app.djx.gxqc.fragment.HomeFragment;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;
import com.baidu.location.LocationClient;
import com.bean.CarBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /** Logs in, opens the main screen and lets the device find itself in 保定市. */
    static MainActivity locatedHome(String tel) {
        loginWithLocation(tel);
        return locate(openMain());
    }

    /** The device finds itself in 保定市; waits for that city's cars. */
    private static MainActivity locate(MainActivity main) {
        // The shadow geocoder answers every lookup with one address whose locality is 保定市.
        // setGeocoderForTest makes LocationClient use it.
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        Address address = new Address(Locale.CHINA);
        address.setLocality("保定市");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        LocationClient.setGeocoderForTest(geocoder);
        Spinner city = main.findViewById(R.id.field_item_spinner_content);
        // Moves the device only after the city spinner has its adapter.
        waitFor("the cities", () -> city.getAdapter() != null);
        // The coordinates of parking 1, the same as Backend.LAT and Backend.LON.
        moveTo(38.8638, 115.4906);
        waitFor("the city's cars", () -> cars(main).getCount() == 4);
        return main;
    }

    static ListView cars(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.pull_listView)).getRefreshableView();
    }

    @Test
    public void locatesTheCityListsItsParkingsAndCarsRefreshesAndOpensACar() {
        MainActivity main = locatedHome(USER);
        assertEquals("保定市", ((Spinner) main.findViewById(R.id.field_item_spinner_content)).getSelectedItem());
        Spinner parking = main.findViewById(R.id.parking);
        waitFor("the parkings", () -> parking.getCount() == 3);
        assertEquals("保定火车站停车场", parking.getSelectedItem());
        assertEquals("北汽EC180", ((CarBean) cars(main).getItemAtPosition(0)).getCar_name());

        // Renames the first car on the stub, so only a real reload can show the new name.
        StubServer.car("267101").put("car_name", "北汽EC200");
        View pull = main.findViewById(R.id.pull_listView);
        // Waits until the refresh header is scrolled out of sight, so the drag below starts from
        // rest.
        waitFor("the header to hide", () -> pull.getScrollY() == 0);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position, with x fixed at 50. The finger goes down at 10,
        // drags to 400 and lifts there, far enough to pull the header and release it into a
        // refresh.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
        waitFor("the reloaded list", () -> "北汽EC200".equals(((CarBean) cars(main).getItemAtPosition(0)).getCar_name()));

        // Position 1 is 267102, and its detail screen gets parking "1" as an extra.
        cars(main).performItemClick(null, 1, 1);
        Intent detail = nextStarted(CarUseInfoActivity.class);
        assertEquals("267102", ((CarBean) detail.getSerializableExtra("data")).getVehicleid());
        assertEquals("1", detail.getStringExtra("parking"));
    }

    @Test
    public void findsTheCityOnceLocationIsGrantedAfterTheStart() {
        // Logs in without the location grant, so the screen starts unable to locate.
        login(USER);
        MainActivity main = openMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Gives the screen a second to notice the late grant before the fix is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        locate(main);
    }

    /** Opens the picker behind a time field, turns year, hour and minute, and confirms. */
    private static void pick(MainActivity main, int field, int year, int hour, int minute) {
        main.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.np_year, year, R.id.np_hour, hour, R.id.np_minute, minute};
        for (int i = 0; i < wheels.length; i += 2) {
            // setValueInternal with notify true turns a NumberPicker as a user would, so its
            // change listeners fire.
            ReflectionHelpers.callInstanceMethod(picker.findViewById(wheels[i]), "setValueInternal",
                    ClassParameter.from(int.class, wheels[i + 1]), ClassParameter.from(boolean.class, true));
        }
        picker.findViewById(R.id.tv_picker_ok).performClick();
        waitFor("the picker to close", () -> !picker.isShowing());
    }

    @Test
    public void pickersSetTheTimesAndHoursAndRefuseAnEndBeforeTheStart() {
        loginWithLocation(USER);
        MainActivity main = openMain();
        // The picker changes only year, hour and minute. So the expected date keeps the month and
        // day already shown, taken from characters 4 to 10 (the "-MM-DD" part), under year 2020.
        String day = "2020" + text(main, R.id.start_time).substring(4, 10);
        pick(main, R.id.stimelay, 2020, 10, 0);
        assertEquals(day + " 10:00", text(main, R.id.start_time));
        pick(main, R.id.etimelay, 2020, 13, 30);
        assertEquals(day + " 13:30", text(main, R.id.end_time));
        // 10:00 to 13:30 shows 3 whole hours.
        assertEquals("3", text(main, R.id.use_time));
        // An end at 9:00, before the 10:00 start, is refused with a toast, and the end time and
        // hours stay unchanged.
        pick(main, R.id.etimelay, 2020, 9, 0);
        waitToast("时间选择错误！");
        assertEquals(day + " 13:30", text(main, R.id.end_time));
        assertEquals("3", text(main, R.id.use_time));
    }

    @Test
    public void hoursAreWholeAndAbsoluteAndAnEndMustBeLater() {
        // 10:00 to 12:59 gives 2, because part hours are dropped. The reversed order also gives 2.
        // Two days and one hour give 49. An unparsable time gives 0.
        assertEquals(2, HomeFragment.getDistanceTimes("2024-05-01 10:00", "2024-05-01 12:59"));
        assertEquals(2, HomeFragment.getDistanceTimes("2024-05-01 12:59", "2024-05-01 10:00"));
        assertEquals(49, HomeFragment.getDistanceTimes("2024-05-01 10:00", "2024-05-03 11:00"));
        assertEquals(0, HomeFragment.getDistanceTimes("soon", "2024-05-01 10:00"));
        // True only for an end strictly later than the start, so equal times are false. An
        // unparsable end is still accepted as true.
        assertTrue(HomeFragment.getTimes("2024-05-01 10:00", "2024-05-01 10:01"));
        assertFalse(HomeFragment.getTimes("2024-05-01 10:01", "2024-05-01 10:00"));
        assertFalse(HomeFragment.getTimes("2024-05-01 10:00", "2024-05-01 10:00"));
        assertTrue(HomeFragment.getTimes("2024-05-01 10:00", "later"));
    }
}
