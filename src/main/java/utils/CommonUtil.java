package utils;

import android.hardware.Camera;

public class CommonUtil {

    /**
     * True when the camera can be opened now, i.e. it exists, is free and the permission is
     * granted. The camera is released again at once.
     */
    public static boolean isCameraCanUse() {
        try {
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            // Camera.open answers null when there is no back camera; release then throws too.
            return false;
        }
    }
}
