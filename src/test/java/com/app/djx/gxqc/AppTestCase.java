/*
 * Base class for Robolectric tests that drive the app screen by screen against a stub back end.
 * Before each test it starts and resets StubServer and sets several pieces of static app state
 * back to their defaults. Tests then act like a user: login types a number, asks for an SMS code,
 * enters the code StubServer reports and waits for MainActivity to be started. Every wait goes
 * through waitFor, which polls a condition while running the main looper's queued work. Other
 * helpers read view text, list rows, popups, toasts and the queue of started screens, and feed GPS
 * positions.
 */
package com.app.djx.gxqc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.bean.OrderBean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stub back end. Answers arrive on HttpUtils'
 * threads, so tests wait with waitFor, which keeps the main looper running meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String USER = "13800000000";
    public static final String NEW_USER = "13900000000";

    /**
     * StubServer.start comes before StubServer.reset, so reset always acts on a running server.
     */
    @Before
    public void freshServer() {
        StubServer.start();
        StubServer.reset();
        // These four values are static, so each is set back explicitly rather than kept from an
        // earlier test in the same run.
        PayTask.setPaidForTest(false);
        LocationClient.setGeocoderForTest(null);
        OrderBean.getOrderBean().setOrder(false);
        MyApplication.isLocType = false;
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        // Gives the condition 10 seconds; a condition that never holds ends with fail("timed out
        // waiting for ...").
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Idling runs work posted to the main looper, and the 10 ms sleep leaves the
                // background threads time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One last idle runs anything posted in the round where the condition became true,
            // before the caller goes on.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // Exceptions from the condition or from sleep become test failures; the AssertionError
            // from fail is not an Exception and passes straight through.
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity as a user would, with the SMS code the back end sent. */
    public static void login(String tel) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_name)).setText(tel);
        login.findViewById(R.id.btn_sms).performClick();
        // The private field sms is read by reflection; it stays null until the code request has
        // been answered.
        waitFor("the SMS code", () -> ReflectionHelpers.getField(login, "sms") != null);
        ((TextView) login.findViewById(R.id.ed_password)).setText(StubServer.smsCode(tel));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the main screen", login::isFinishing);
        // MainActivity must be the next screen in the queue; nextStarted also takes it off the
        // queue.
        nextStarted(MainActivity.class);
    }

    /** Logs in with location granted, so that the home screen asks for no permission. */
    public static void loginWithLocation(String tel) {
        // Granting before login means the permissions already hold when MainActivity is later
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(tel);
    }

    /** The next screen the app started; it must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // checked once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return intent;
    }

    /** Waits for the next started screen of the given class. */
    public static Intent waitStarted(Class<? extends Activity> screen) {
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still take and
        // check it.
        waitFor(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted(screen);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the given intent, so callers can pass one that carries only extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static MainActivity openMain() {
        return open(MainActivity.class, new Intent());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void waitText(Activity activity, int id, String expected) {
        waitFor(expected, () -> text(activity, id).equals(expected));
    }

    /** The row as the list's adapter draws it now. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS reports the position now. */
    public static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Android treats a Location without time or elapsed-realtime nanos as incomplete, so both
        // are set.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(here);
        // Idling delivers the position to listeners that run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, whether plain or built from toast_pop. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast built from toast_pop keeps its text in txt_toast, so that view is read before
        // the plain text.
        if (view != null && view.findViewById(R.id.txt_toast) != null) {
            return text(view, R.id.txt_toast);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String expected) {
        // expected.equals stays false while toast() returns null, so waiting begins before any
        // toast exists.
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }
}
