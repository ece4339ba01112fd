/*
 * Feeds QR codes to the camera of CaptureActivity and checks which screen the scanned text leads
 * to. scan encodes the text as a QR image the size of the camera preview, turns it into one NV21
 * frame and hands it to the preview callback. It then expects the capture screen to finish and
 * start OppointmentCarActivity with the text as "qr_scan_result". With that intent, a code naming
 * a booked car opens its reservation, a code without the parameter goes back to MainActivity, and
 * an empty vehicle value shows a toast and leaves nothing to start.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestCase {

    @Test
    public void scanningACarsCodeOpensItsReservation() {
        login(USER);
        String id = Backend.book("267103", "0");
        // The code parameter names car 267103, and the screen finds the order booked for that car.
        OppointmentCarActivity booking = open(OppointmentCarActivity.class, scan("http://x/scan?code=267103"));
        waitText(booking, R.id.tv_order, id);
        waitText(booking, R.id.car_name, "江淮iEV6E");
    }

    @Test
    public void aCodeWithoutACarGoesBackToTheMainScreen() {
        login(USER);
        OppointmentCarActivity booking = open(OppointmentCarActivity.class, scan("http://x/scan"));
        assertEquals("错误车辆码！", toast());
        nextStarted(MainActivity.class);
        assertTrue(booking.isFinishing());

        // An empty vehicle value gets past the code check but finds no order for the user.
        OppointmentCarActivity empty = open(OppointmentCarActivity.class, scan("https://gxqc.example/qr?vehicle="));
        waitToast("没有预约此车辆订单，请先预约车辆！");
        empty.findViewById(R.id.use_btn).performClick(); // no order: nothing to start
        waitStarted(MainActivity.class); // after the user is logged in again
        assertTrue(empty.isFinishing());
    }

    /** Shows the text as a QR code to the scanner's camera; returns the screen the scanner opened. */
    private static Intent scan(String text) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The camera the activity opened is read by reflection so the frame can match its preview
        // size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // NV21 is a full-size luminance plane followed by interleaved chroma at half that size, so
        // a 640 by 480 preview would need 307200 plus 153600 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, which leaves the frame grey-scale; the luminance bytes are
        // overwritten next.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark QR modules become luminance 0 and light ones 255.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        Intent next = nextStarted(OppointmentCarActivity.class);
        assertEquals(text, next.getStringExtra("qr_scan_result"));
        return next;
    }
}
