package calvaren.risoo2018.com.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurTime() {
        return formatDataTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Now with milliseconds, "HH:mm:ss.SSS", for timing logs.
     */
    public static String getSystemTime() {
        return formatDataTime(System.currentTimeMillis(), "HH:mm:ss.SSS");
    }

    /**
     * Milliseconds since the epoch in the given SimpleDateFormat pattern, local time zone.
     */
    public static String formatDataTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A count of seconds as a countdown "HH:mm:ss"; hours go past 24. 3725 gives "01:02:05",
     * zero or less gives "00:00:00".
     */
    public static String getHours(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A count of seconds to the minute, "d天HH小时mm分": 90000 gives "1天01小时00分".
     */
    public static String getFormatTimeminute(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.CHINA, "%d天%02d小时%02d分", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60);
    }
}
