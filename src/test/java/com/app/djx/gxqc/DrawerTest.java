/*
 * Robolectric checks of the main screen's side drawer and the rows and buttons around it. A trip
 * paid through Backend must show up in the drawer's totals and in the trip list. Each nav row must
 * start its screen or web page, and exit must log out. A name edited on the user screen must reach
 * the stub server, UserBean and the drawer after the home screen comes back. The activity and
 * service popups must lead on to the activity page and to a phone call once permission is granted.
 */
package com.app.djx.gxqc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bean.UserBean;

import http.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import preference.CommonPreference;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestCase {

    @Test
    public void drawerShowsTheUserAndTheTotalsOfAPaidTripAndListsIt() {
        loginWithLocation(USER);
        // The ride ends 0.09 degrees north of parking 1, per Backend.end, which gives the 10.0 km
        // read below.
        String orderid = Backend.paid("267101", "0", "", "38.953800"); // ended 10 km north of the parking
        MainActivity main = openMain();
        waitText(main, R.id.tv_mooney, "15.00");
        assertEquals("10.0", text(main, R.id.tv_kilometre));
        assertEquals("1", text(main, R.id.tv_time));
        assertEquals("张三", text(main, R.id.tv_name));
        assertEquals("我的认证 (已认证)", text(main, R.id.tv_cert));
        assertFalse(drawer(main).isDrawerOpen(Gravity.START));
        main.findViewById(R.id.btn_top_left).performClick();
        // The drawer slides open through an animation, so frames must be drawn before isDrawerOpen
        // turns true.
        frames(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.START));

        main.findViewById(R.id.nav_trip).performClick();
        TripActivity trips = open(TripActivity.class, nextStarted(TripActivity.class));
        ListView list = (ListView) trips.findViewById(R.id.listView);
        waitFor("the trip", () -> list.getAdapter().getCount() == 1);
        // The adapter position alone selects the trip, so no row view is passed.
        list.performItemClick(null, 0, 0);
        OrderInfoActivity info = open(OrderInfoActivity.class, nextStarted(OrderInfoActivity.class));
        // The detail screen shows the id of the order paid above.
        waitText(info, R.id.tv_order, orderid);
    }

    @Test
    public void personalTabOpensTheDrawer() {
        loginWithLocation(USER);
        MainActivity main = openMain();
        main.findViewById(R.id.rl_personal).performClick();
        frames(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.START));
    }

    @Test
    public void navRowsOpenTheirScreensAndExitLogsOut() {
        MainActivity main = HomeTest.locatedHome(USER);
        main.findViewById(R.id.nav_money).performClick();
        nextStarted(MoneyActivity.class);
        main.findViewById(R.id.nav_exchange).performClick();
        // For a certified user, 兑换 starts nothing. In the uncertified case below, the same row
        // goes to VerificationActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertPage(main, R.id.nav_use, Urls.userGuide);
        assertPage(main, R.id.nav_about, Urls.aboutUs);
        assertPage(main, R.id.btn_user_help, Urls.Usehelp);
        // The new-message dot shows before the customer service page is opened and hides after it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_message).getVisibility());
        assertPage(main, R.id.nav_message, Urls.kefu);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_new_message).getVisibility());
        // Reading with default true makes a false result prove that the screen wrote haveNew as
        // false.
        assertFalse(CommonPreference.getBooleanValue("haveNew", true));

        main.findViewById(R.id.nav_friend).performClick();
        ShareActivity share = open(ShareActivity.class, nextStarted(ShareActivity.class));
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a SEND intent in a chooser. Its text ends with the share address for uid
        // 1.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Urls.share + "?uid=1"));

        main.findViewById(R.id.nav_exit).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Exit starts LoginActivity, finishes the main screen and clears the isLogin flag.
        assertFalse(CommonPreference.getBooleanValue("isLogin", false));

        login(NEW_USER); // the next home screen starts with the last fix already known
        Spinner city = openMain().findViewById(R.id.field_item_spinner_content);
        // No geocoder is set up here, unlike in HomeTest.locate, so the city can only come from
        // the fix the earlier home screen got.
        waitFor("the city", () -> "保定市".equals(city.getSelectedItem()));
    }

    @Test
    public void uncertifiedUserSeesTheBadgeAndIsSentToVerification() {
        loginWithLocation(NEW_USER);
        MainActivity main = openMain();
        waitText(main, R.id.tv_auth, "未认证");
        assertEquals(NEW_USER, text(main, R.id.tv_name));
        main.findViewById(R.id.nav_exchange).performClick();
        nextStarted(VerificationActivity.class);
    }

    @Test
    public void editedNameReachesTheServerAndTheDrawer() {
        loginWithLocation(USER);
        // A controller, not open, so the home screen can later be stopped and restarted like a
        // real return from another screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_edit).performClick();
        UserInfoActivity edit = open(UserInfoActivity.class, nextStarted(UserInfoActivity.class));
        // Moves the home screen to the background before saving, so restart().resume() below runs
        // the lifecycle that must refresh the drawer.
        home.pause().stop();
        ((TextView) edit.findViewById(R.id.ed_username)).setText("李四");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals("李四", StubServer.user("1").getString("username"));
        // The new name is both on the server and in the cached UserBean the drawer reads.
        assertEquals("李四", UserBean.getUserBean().getUsername());
        home.restart().resume();
        assertEquals("李四", text(home.get(), R.id.tv_name));
    }

    @Test
    public void activityPopupOpensTheActivityPageOrSaysThereIsNone() {
        loginWithLocation(USER);
        // Camera and storage are granted up front, so the activity popup's button can start the
        // page at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openMain();
        // The popup shows by itself on start. It is dismissed, so the top-right button is seen to
        // bring it back.
        waitFor("the activity popup", () -> popup() != null && popup().isShowing());
        popup().dismiss();
        main.findViewById(R.id.btn_top_right).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_activity).performClick();
        Intent page = nextStarted(WebActivity.class);
        // The page address carries the id of the stub's one activity.
        assertEquals(Urls.HOST + "page/activity?actiId=1", page.getStringExtra("url"));
        assertFalse(popup().isShowing());
        // A granted result for request code 125 also opens the same activity page.
        main.onRequestPermissionsResult(125, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Urls.HOST + "page/activity?actiId=1", nextStarted(WebActivity.class).getStringExtra("url"));

        // Empties the stub's static activity list. A fresh main screen then has none to show and
        // answers the button with a toast.
        ReflectionHelpers.<JSONArray>getStaticField(StubServer.class, "activities").clear();
        MainActivity other = openMain();
        other.findViewById(R.id.btn_top_right).performClick();
        waitToast("当前没有进行中的活动");
    }

    @Test
    public void servicePopupLeadsToTheCallDialog() {
        loginWithLocation(USER);
        MainActivity main = openMain();
        main.findViewById(R.id.btn_service_phone).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_call_phone).performClick();
        // The call button first asks for CALL_PHONE with request code 111. Only the granted result
        // starts the ACTION_CALL intent checked below.
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(111, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** Draws the screen for half a second of frames, as the renderer would; animations run. */
    private static void frames(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 16 ms idle the main looper for 480 ms, and each step draws the decor view
        // onto an off-screen bitmap of the same size.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    private static DrawerLayout drawer(MainActivity main) {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    /**
     * Taps a row and expects a WebActivity opened on the given address.
     */
    private static void assertPage(MainActivity main, int row, String url) {
        main.findViewById(row).performClick();
        assertEquals(url, nextStarted(WebActivity.class).getStringExtra("url"));
    }
}
