/*
 * Static helpers for display formatting of dates, durations, distances and speeds, plus
 * great-circle distance, picking and naming an installed app, hiding the keyboard, drawing vectors
 * to bitmaps and sharing text. Each date formatter builds a new SimpleDateFormat per call, using
 * the default locale and time zone. The keyboard, bitmap and app-label helpers catch their
 * failures instead of throwing them.
 */
package vvv.locationtracker.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import vvv.locationtracker.R;

public final class AppUtils {

    public static String formatMinute(long time) {
        return new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new Date(time));
    }

    public static String formatMillis(long time) {
        return new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss.SSS").format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("dd/MMM/yyyy").format(new Date(time));
    }

    public static String formatClock(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    public static String formatDuration(long duration) {
        // Adding half a minute rounds to the nearest minute. For example, 89.5 minutes is
        // 5,370,000 ms; adding 30,000 gives 5,400,000, which prints as "1:30". Hours are not
        // padded and not capped at 24.
        duration += 30_000L;
        String minutes = String.valueOf((duration % 3600_000L) / 60_000L);
        if (minutes.length() < 2) minutes = "0" + minutes;
        return String.valueOf(duration / 3600_000L) + ":" + minutes;
    }

    /**
     * Returns midnight of the same local day in the default time zone, so the result depends on
     * the device's zone.
     */
    public static long startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static Intent pickAppIntent(String title) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_PICK_ACTIVITY lets the user choose among activities that match the launcher
        // intent. The chosen intent comes back in the result that resolveApp reads.
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_TITLE, title);
        pickIntent.putExtra(Intent.EXTRA_INTENT, launcherIntent);
        return pickIntent;
    }

    /**
     * Returns the package name and the app label. It returns null if the result is not OK, the
     * data is null or no activity resolves. A failed label lookup leaves the label empty.
     */
    public static String[] resolveApp(Context context, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            PackageManager pm = context.getPackageManager();
            ComponentName cName = data.resolveActivity(pm);
            if (cName != null) {
                String[] info = new String[2];
                info[0] = cName.getPackageName();
                try {
                    info[1] = pm.getApplicationLabel(pm.getApplicationInfo(info[0], PackageManager.GET_META_DATA)).toString();
                } catch (Exception e) {
                    info[1] = "";
                }
                return info;
            }
        }
        return null;
    }

    public static boolean isRtl(Context context) {
        // getLayoutDirection only exists from API 17, and the version check runs first so it is
        // never called on older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void hideKeyboard(Context context, View view) {
        // Any exception is logged through Logger and not rethrown.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logError("__Utils", "Exception", e);
        }
    }

    /**
     * Draws a vector resource into a new bitmap of its intrinsic size, tinted if a tint is given.
     * Any exception gives null, so callers must check the result.
     */
    public static Bitmap loadTintedBitmap(Context context, int resId, Integer tint) {
        Bitmap bitmap = null;
        try {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), resId, null);
            if (tint != null) drawable.setTint(tint);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception ignored) { }
        return bitmap;
    }

    // great-circle distance on a sphere with the Earth's mean radius
    public static double distanceMeters(double la1, double lo1, double la2, double lo2) {
        // Uses the spherical law of cosines. Rounding can push the acos argument just above 1 for
        // identical points, which gives NaN, and NaN is returned as 0. For example, one degree of
        // longitude on the equator is 0.0174533 rad times 6,372,795, about 111,226 m.
        double l1 = la1 * Math.PI / 180.0;
        double l2 = la2 * Math.PI / 180.0;
        Double distance = Math.abs((Math.acos(Math.sin(l1) * Math.sin(l2) +
                Math.cos(l1) * Math.cos(l2) * Math.cos(lo1 * Math.PI / 180.0 - lo2 * Math.PI / 180.0))) * 6_372_795.0);
        return !Double.isNaN(distance) && !Double.isInfinite(distance) ? distance : 0;
    }

    public static String formatDistance(Context context, double distance) {
        // Below 1000 the value is rounded to whole metres, so 999.6 prints as 1000. From 1000 up
        // it is kilometres to one decimal, so 1234 becomes round(12.34) = 12, shown as 1.2.
        return distance < 1000 ? Math.round(distance) + " " + context.getString(R.string.meterShort) :
                (double) Math.round(distance / 100.0) / 10.0 + " " + context.getString(R.string.kilometerShort);
    }

    public static String formatSpeed(Context context, float speed) {
        // The m/s value is printed unrounded, while km/h and mph are rounded to one decimal. For
        // example, 10 m/s gives 10.0, 36.0 and 22.4, each followed by its unit string.
        String textSpeed = speed + " " + context.getString(R.string.meterPerSec);
        textSpeed += " " + (float) Math.round(speed * 3.6f * 10f) / 10f + " " + context.getString(R.string.kilometerPerHour);
        return textSpeed + " " + (float) Math.round(speed * 2.23694f * 10f) / 10f + " " + context.getString(R.string.milePerHour);
    }

    public static String routeTypeName(Context context, int type) {
        // Only codes 1, 2, 4 and 34 have names; any other code gets the generic unknown label.
        return type == 1 ? context.getString(R.string.msdRouteTypeAutomobile) :
                (type == 2 ? context.getString(R.string.msdRouteTypeBus) :
                        (type == 4 ? context.getString(R.string.msdRouteTypePedestrian) :
                                (type == 34 ? context.getString(R.string.msdRouteTypeBicycle) :
                                        context.getString(R.string.unknown))));
    }

    public static void shareText(Context context, String title, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }
}
