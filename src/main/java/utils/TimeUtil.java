package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * Elapsed milliseconds as "HH:mm:ss"; hours go past 24, e.g. 90000 gives "00:01:30" and
     * 27 hours give "27:00:00".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds % 60);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (how the back end sends an order's start time) to epoch millis, read in
     * the device's time zone. 0 when the text does not parse.
     */
    public static long formatStringtoLong(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
