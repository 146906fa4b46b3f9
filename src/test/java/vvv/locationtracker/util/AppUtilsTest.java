/*
 * Checks AppUtils' text for durations, distances, speeds and route types against the app's string
 * resources under Robolectric, and its great-circle distance.
 */
package vvv.locationtracker.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vvv.locationtracker.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void durationsRoundToTheMinuteAndHoursDoNotWrap() {
        // 29 999 ms is just under half a minute and rounds down; 5 430 000 ms is 90.5 minutes and
        // rounds up to 1:31.
        assertEquals("0:00", AppUtils.formatDuration(29_999));
        assertEquals("1:31", AppUtils.formatDuration(5_430_000));
        // 26 hours print as 26, not 2.
        assertEquals("26:05", AppUtils.formatDuration(26 * 3600_000L + 5 * 60_000L));
    }

    @Test
    public void distancesAndSpeedsShowInTheirUnits() {
        String m = " " + app.getString(R.string.meterShort), km = " " + app.getString(R.string.kilometerShort);
        assertEquals("999" + m, AppUtils.formatDistance(app, 999.4));
        // At 1 000 m and above the unit switches to kilometres with one decimal: 1 234 m gives
        // 1.2.
        assertEquals("1.2" + km, AppUtils.formatDistance(app, 1234));
        // 10 m/s times 3.6 is 36.0 km/h, and divided by 0.447 04 about 22.4 mph.
        assertEquals("10.0 " + app.getString(R.string.meterPerSec) + " 36.0 " + app.getString(R.string.kilometerPerHour)
                + " 22.4 " + app.getString(R.string.milePerHour), AppUtils.formatSpeed(app, 10));
    }

    @Test
    public void routeTypesAreNamedByTheCodesTheMenusStore() {
        // Code 3 names no route type, so it falls back to unknown.
        int[][] names = {{1, R.string.msdRouteTypeAutomobile}, {2, R.string.msdRouteTypeBus}, {34, R.string.msdRouteTypeBicycle},
                {4, R.string.msdRouteTypePedestrian}, {3, R.string.unknown}};
        for (int[] name : names)
            assertEquals(app.getString(name[1]), AppUtils.routeTypeName(app, name[0]));
    }

    @Test
    public void distanceOnTheSphereIsTheGreatCircleAndNeverNaN() {
        // One degree of longitude on the equator, with the mean radius 6 372 795 m.
        assertEquals(6_372_795 * Math.PI / 180, AppUtils.distanceMeters(0, 0, 0, 1), 1e-3);
        // From the equator to the pole is a quarter of the great circle, whatever the longitudes.
        assertEquals(6_372_795 * Math.PI / 2, AppUtils.distanceMeters(0, 0, 90, 45), 1e-3);
        // Rounding pushes acos past 1 for this point and itself: 0, not NaN.
        assertEquals(0, AppUtils.distanceMeters(14.7, 13.37, 14.7, 13.37), 0);
    }
}
