package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.Calendar;

/**
 * The device's state and this build's switches: the holiday periods by the device's clock, the
 * companion game, low-RAM devices and the seasonal background gradient.
 */
public class DeviceHelper {

    /** The companion game whose install changes the text button and the menu. */
    public static final String GAME_PACKAGE = "com.synolio.game";

    /** 1 to 25 December. */
    public static boolean isChristmas() {
        return isChristmas(Calendar.getInstance());
    }

    /** 26 December to 1 January. */
    public static boolean isNewYear() {
        return isNewYear(Calendar.getInstance());
    }

    /** March and April. */
    public static boolean isEaster() {
        return isEaster(Calendar.getInstance());
    }

    /**
     * These overloads take any day. The public ones pass the current date from the device's clock
     * in its default time zone.
     */
    static boolean isChristmas(Calendar day) {
        return day.get(Calendar.MONTH) == Calendar.DECEMBER && day.get(Calendar.DAY_OF_MONTH) <= 25;
    }

    static boolean isNewYear(Calendar day) {
        int month = day.get(Calendar.MONTH);
        int date = day.get(Calendar.DAY_OF_MONTH);
        // 25 December counts as Christmas and 26 December as New Year, so the two periods never
        // overlap. 1 January is the only January day included.
        return (month == Calendar.DECEMBER && date >= 26) || (month == Calendar.JANUARY && date == 1);
    }

    static boolean isEaster(Calendar day) {
        int month = day.get(Calendar.MONTH);
        // This checks whole months, not the moving Easter date: every day of March and April
        // counts.
        return month == Calendar.MARCH || month == Calendar.APRIL;
    }

    /** The screens take the red gradient background in the Christmas period. */
    public static boolean isGradientEnabled() {
        return isChristmas();
    }

    public static void applyGradient(View view, int[] colors) {
        // The first color is drawn at the top and the last at the bottom.
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
    }

    public static boolean isGameInstalled(Context context) {
        try {
            // Flags 0 only checks that a package with this name is installed.
            context.getPackageManager().getPackageInfo(GAME_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLimited(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not limited.
        return activityManager != null && activityManager.isLowRamDevice();
    }

    /**
     * Fixed values for this build: fairy on, restricted and direct-call modes off.
     */
    public static boolean isFairyEnabled() {
        return true;
    }

    public static boolean isRestrictedMode() {
        return false;
    }

    public static boolean isDirectCallMode() {
        return false;
    }
}
