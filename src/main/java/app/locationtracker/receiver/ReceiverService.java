/*
 * Foreground service that records one track per service lifetime. On creation it opens the track
 * database, inserts a tracks row and requests location updates as ReceiverSettings dictate. Each
 * accepted location becomes a TrackRecord that updates the running point count, distance and
 * bounding box, is written to the coords table and is pushed to the client's DataListener.
 * Provider availability is kept as bit masks (1 GPS, 2 Wi-Fi, 4 cell) whose intersection sets the
 * numeric state shown in the notification and sent to the CountListener. onDestroy stops updates,
 * stamps the finish time and releases the database.
 */
package app.locationtracker.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import vvv.locationtracker.R;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.database.DataProvider;
import app.locationtracker.prefs.ReceiverSettings;
import app.locationtracker.gui.activities.MainActivity;
import vvv.locationtracker.listener.CountListener;
import vvv.locationtracker.listener.DataListener;
import vvv.locationtracker.util.AppUtils;
import vvv.locationtracker.util.Logger;

public class ReceiverService extends Service implements LocationListener
{


    /**
     * Returned from onBind so same-process clients can call this service's methods directly.
     */
    public class LocalBinder extends Binder
    {
        public ReceiverService getService()
        {
            return ReceiverService.this;
        }
    }



    private SQLiteDatabase database;

    /**
     * Created on the first onBind and reused for every later bind.
     */
    private IBinder binder;
    private CountListener statusListener;
    private DataListener fixListener;

    /**
     * Set by clients through setStopOnUnbind and read in onUnbind.
     */
    private boolean stopOnUnbind;
    private int state;
    /**
     * Set once a fix passing isStateOne arrives; updateState clears it whenever the GPS bit leaves
     * the combined mask.
     */
    private boolean locked;
    /**
     * Bit masks: 1 = GPS, 2 = Wi-Fi, 4 = cell; the network provider sets both 2 and 4 (6), and
     * passive mode sets all four low bits (0xf).
     */
    private int activeProviders;
    private int enabledProviders;
    private int requiredProviders;
    /**
     * Accuracy cutoff in meters; 0 turns the accuracy filter off in onLocationChanged.
     */
    private float minAccuracy;

    public int trackId;
    public int pointCount;
    public double distanceMeters;
    public double maxLat, minLat, maxLon, minLon;
    private TrackRecord lastFix;

    private DataProvider trackDb;

    @Override
    public void onCreate()
    {
        // When open returns null, database stays null and trackId becomes -1, so points are still
        // counted and sent to listeners but never written.
        trackDb = DataProvider.open(this);

        if (trackDb != null)
            database = trackDb.getDatabase();
        else
            database = null;

        binder = null;
        statusListener = null;
        fixListener = null;
        stopOnUnbind = false;
        // location impossible
        state = 3;

        locked = false;

        pointCount = 0;
        distanceMeters = 0.0;

        // The box starts inverted (max at the lower limit, min at the upper) so the first accepted
        // point sets all four bounds.
        maxLat = -90.0;
        minLat = 90.0;
        maxLon = -180.0;
        minLon = 180.0;

        // The new row's rowid becomes the trackId written into every coords row.
        if (database != null)
            trackId = insertTrack(System.currentTimeMillis());
        else
            trackId = -1;

        lastFix = null;

        // startUpdates fills the provider masks that updateState combines, so it must run first.
        startUpdates();

        updateState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This action comes from the notification's stop button built in updateNotification; any
        // other start returns START_STICKY, asking the system to recreate the service if it is
        // killed.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_STOP_SELF"))
        {
            stopSelf();

            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopUpdates();

        // Writes the final totals with the real finish time; updates made during tracking pass
        // finishAt 0.
        if (trackId != -1)
            updateTrack(System.currentTimeMillis());

        if (trackDb != null)
        {
            database = null;
            trackDb.release(false);
            trackDb = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // App UI swiped away
        clearListeners();
    }

    @Override
    public void onRebind(Intent intent)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // cache binder object
        if (binder == null)
            binder = new LocalBinder();

        return binder;
    }

    /**
     * ReceiverConnection calls this right before unbinding, which is why the client's listeners
     * are dropped here.
     */
    public void setStopOnUnbind(boolean stopOnUnbind)
    {
        // detach client
        clearListeners();

        // save stop at unbind flag
        this.stopOnUnbind = stopOnUnbind;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // need to stop the service?
        if (stopOnUnbind)
            stopSelf();

        // will handle onRebind()
        return true;
    }

    /**
     * Rereads the settings and re-requests updates; locked survives unless updateState finds the
     * GPS bit gone.
     */
    public void restartTracking()
    {
        stopUpdates();
        startUpdates();

        updateState();
    }

    @SuppressLint("MissingPermission")
    private void startUpdates()
    {
        // Settings are reloaded on each start, so restartTracking picks up changed filters.
        ReceiverSettings settings = new ReceiverSettings(this);
        settings.load();

        minAccuracy = settings.getFilterAccuracyMeters();

        // provider bits: 1 = GPS, 2 = Wi-Fi, 4 = cell
        requiredProviders = 0;
        requiredProviders |= (settings.getFilterGPS()) ? 1 : 0;
        requiredProviders |= (settings.getFilterWiFi()) ? 2 : 0;
        requiredProviders |= (settings.getFilterGSM()) ? 4 : 0;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        enabledProviders = 0;
        enabledProviders |= (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ? 1 : 0;
        // The network provider covers both Wi-Fi and cell, so it sets bits 2 and 4 together.
        enabledProviders |= (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ? 6 : 0;

        // Only requests that do not throw add their bits; a failed request leaves its bits clear
        // and is logged.
        activeProviders = 0;

        boolean activeMode = settings.getActiveMode();

        if (activeMode)
        {
            if (settings.getProviderNetwork())
            {
                try
                {
                    // Seconds become milliseconds and the distance becomes a float in meters, e.g.
                    // 5 s and 10 m give 5000 ms and 10.0f.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1000L * settings.getFilterTimeSeconds(),
                            1.0f * settings.getFilterDistanceMeters(), this);

                    activeProviders |= 6;
                }
                catch (Exception e)
                {
                    Logger.logError("__ReceiverService", "Exception", e);
                }
            }

            if (settings.getProviderGPS())
            {
                try
                {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1000L * settings.getFilterTimeSeconds(),
                            1.0f * settings.getFilterDistanceMeters(), this);

                    activeProviders |= 1;
                }
                catch (Exception e)
                {
                    Logger.logError("__ReceiverService", "Exception", e);
                }
            }
        }
        else
        {
            try
            {
                // Passive mode receives fixes other apps request and marks every provider bit
                // active; the enabled and required masks still decide the state.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                        1000L * settings.getFilterTimeSeconds(),
                        1.0f * settings.getFilterDistanceMeters(), this);

                activeProviders |= 0xf;
            }
            catch (Exception e)
            {
                Logger.logError("__ReceiverService", "Exception", e);
            }
        }
    }

    private void stopUpdates()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // Removes every request registered with this listener, whichever mode added it.
            locationManager.removeUpdates(this);
        }
        catch (Exception e)
        {
            Logger.logError("__ReceiverService", "Exception", e);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        TrackRecord fix = toFix(location);

        // filters are not applied
        // to the very first location point
        if (lastFix != null)
        {
            // filter by accuracy
            if (minAccuracy != 0.0f && fix.accuracy > minAccuracy)
                return;

            // filter by state flags
            if (((requiredProviders & 1) == 0) && fix.isStateOne())
                return;

            // Each check pairs a required-provider bit with a TrackRecord state test; with only
            // bit 1 required, a fix passing isStateTwo or isStateThree is dropped.
            if (((requiredProviders & 2) == 0) && fix.isStateTwo())
                return;

            if (((requiredProviders & 4) == 0) && fix.isStateThree())
                return;
        }

        // set missing location parameters
        fix.trackId = trackId;
        // Device clock time; the provider's own timestamp is kept separately in providerTime by
        // toFix.
        fix.time = System.currentTimeMillis();

        // increase point counter
        pointCount++;

        // get distance between this and last saved point
        if (lastFix != null)
            distanceMeters += AppUtils.distanceMeters(
                    lastFix.latitude, lastFix.longitude, fix.latitude, fix.longitude);

        // compare with max & min
        if (fix.latitude > maxLat)
            maxLat = fix.latitude;

        if (fix.latitude < minLat)
            minLat = fix.latitude;

        if (fix.longitude > maxLon)
            maxLon = fix.longitude;

        if (fix.longitude < minLon)
            minLon = fix.longitude;

        // updateTrack(0) runs for every point, so the row's finishAt stays 0 until onDestroy
        // writes the real time.
        if (trackId != -1)
        {
            // update track info in database
            updateTrack(0);

            insertCoords(fix);
        }

        // keep last fix
        lastFix = fix;

        // update current state
        if (!locked && fix.isStateOne())
        {
            // got lock
            locked = true;

            // update current state for actual location
            updateState();
        }

        // send update
        if (fixListener != null)
        {
            // Sent after the database write and any state change, so the listener gets a point
            // that is already stored.
            fixListener.onData(fix);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // Mirrors startUpdates: GPS sets bit 1 and network sets bits 6; any other provider leaves
        // the mask as is but still refreshes the state.
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            enabledProviders |= 1;
        }
        else if (provider.equals(LocationManager.NETWORK_PROVIDER))
        {
            enabledProviders |= 6;
        }

        updateState();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Clearing with ~6 removes bits 2 and 4 together, e.g. enabled 7 becomes 1.
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            enabledProviders &= ~1;
        }
        else if (provider.equals(LocationManager.NETWORK_PROVIDER))
        {
            enabledProviders &= ~6;
        }

        updateState();
    }

    /**
     * Replaces both listeners at once; a null argument turns that callback off.
     */
    public void setListeners(CountListener countListener, DataListener dataListener)
    {
        statusListener = countListener;
        fixListener = dataListener;
    }

    public void clearListeners()
    {
        statusListener = null;
        fixListener = null;
    }

    public TrackRecord getLastFix()
    {
        return lastFix;
    }

    public int getTrackId()
    {
        return trackId;
    }

    public int getState()
    {
        return state;
    }

    private void updateState()
    {
        int state;

        // A provider counts only if it was requested, is enabled and is required. Example: active
        // 7, enabled 1, required 3 gives 1, GPS without lock, so state 4.
        int activeProvidersMask = activeProviders & enabledProviders & requiredProviders;

        if (activeProvidersMask == 0)
        {
            // active provider(s) required: location impossible
            state = 3;

            // reset lock
            locked = false;
        }
        else if ((activeProvidersMask & 1) == 0)
        {
            // potential:
            // just network provider
            state = 4;

            // reset lock
            locked = false;
        }
        else
        {
            if (locked)
            {
                // GPS active and lock found
                state = 5;
            }
            else
            {
                // GPS active
                state = 4;
            }
        }

        // Assigned before updateNotification, which reads this field.
        this.state = state;

        // update notification
        updateNotification();

        // post update
        if (statusListener != null)
        {
            statusListener.onCount(this.state);
        }
    }

    /**
     * Rebuilds the foreground notification on each state change; startForeground is called again
     * each time.
     */
    private void updateNotification()
    {
        int iconId;
        String subtitle;

        if (state == 3)
        {
            iconId = R.drawable.ic_notif_receive_impossible;

            subtitle = getString(R.string.notifLocationImpossible);
        }
        else
        {
            if (state == 4)
            {
                iconId = R.drawable.ic_notif_receive_possible;
            }
            else if (state == 5)
            {
                iconId = R.drawable.ic_notif_received;
            }
            else
            {
                iconId = 0;
            }

            // get status for all providers
            int statusMask = activeProviders & enabledProviders & requiredProviders;

            // A provider label is appended for each bit in the mask, e.g. mask 5 adds the GPS and
            // cell labels, each after two spaces.
            subtitle = getString(R.string.notifPossible);

            if ((statusMask & 1) != 0)
            {
                subtitle = subtitle + "  " + getString(R.string.notifGPS);
            }

            if ((statusMask & 2) != 0)
            {
                subtitle = subtitle + "  " + getString(R.string.notifWiFi);
            }

            if ((statusMask & 4) != 0)
            {
                subtitle = subtitle + "  " + getString(R.string.notifCell);
            }
        }


        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent stopIntent = new Intent(this, ReceiverService.class);

        stopIntent.setAction("ACTION_STOP_SELF");

        // Routes back through onStartCommand with the stop action.
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Notification channels exist only from API 26, and creating one with an existing id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // create channel
            NotificationChannel notificationChannel = new NotificationChannel(
                    "vvv.locationtracker", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }


        // create notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "vvv.locationtracker");

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(iconId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(subtitle)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_notif_stop, getString(R.string.notifStopTracking), stopServicePendingIntent);


        // The same id on every call, so each update replaces the single foreground notification.
        int notificationId = 123;

        startForeground(notificationId, builder.build());
    }

    private TrackRecord toFix(Location l)
    {
        TrackRecord fix = new TrackRecord();

        // Sets the mode from the provider name; a provider not listed leaves the TrackRecord's
        // default mode.
        switch (l.getProvider())
        {
            case LocationManager.GPS_PROVIDER:
                fix.setMode(1);
                break;
            case LocationManager.NETWORK_PROVIDER:
                fix.setMode(2);
                break;
            case LocationManager.PASSIVE_PROVIDER:
                fix.setMode(3);
                break;
        }

        // Mock detection exists from API 18, and a mock location overrides the provider mode with
        // 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            if (l.isFromMockProvider())
                fix.setMode(5);
        }

        Bundle extras = l.getExtras();

        if (extras != null)
        {
            // -343 marks a missing satellites count
            int satellites = extras.getInt("satellites", -343);

            if (satellites != -343)
            {
                // A satellites extra sets level and state 1; a later network type or mock match
                // overwrites that state.
                fix.setLevel(satellites);
                fix.setState(1);
            }

            String netType = extras.getString("networkLocationType");

            if (netType != null)
            {
                if (netType.equals("wifi"))
                    fix.setState(2);
                else if (netType.equals("cell"))
                    fix.setState(3);
            }

            // some mock flag
            int pos = extras.toString().indexOf("mock", 0);

            // Matches "mock" anywhere in the bundle's text form, in keys or values.
            if (pos >= 0)
                fix.setState(4);
        }

        fix.providerTime = l.getTime();
        fix.latitude = l.getLatitude();
        fix.longitude = l.getLongitude();
        fix.altitude = l.getAltitude();
        fix.bearing = l.getBearing();
        fix.speed = l.getSpeed();
        fix.accuracy = l.getAccuracy();

        // Vertical, bearing and speed accuracy exist only from API 26; older devices keep the
        // TrackRecord defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            fix.verticalAccuracy = l.getVerticalAccuracyMeters();
            fix.bearingAccuracy = l.getBearingAccuracyDegrees();
            fix.speedAccuracy = l.getSpeedAccuracyMetersPerSecond();
        }

        return fix;
    }

    private int insertTrack(long startAt)
    {
        // Stays -1 on any failure, which turns off every database write for this service run.
        int rowid = -1;

        try
        {
            // Totals start at zero and updateTrack rewrites them; -1 fills the photoId, voiceId
            // and tagId columns.
            String SQL = "INSERT INTO tracks (startAt,coordsCount,distance,latMax,latMin,lonMax,lonMin,finishAt,name,description,state,photoId,voiceId,tagId) VALUES ("
                    + Long.toString(startAt) + ",0,0,0,0,0,0,0,'','',0,-1,-1,-1)";

            database.execSQL(SQL);

            // last_insert_rowid is per connection, so it returns the row this INSERT just added.
            Cursor cursor = database.rawQuery("SELECT last_insert_rowid()", null);

            if (cursor.moveToFirst())
                rowid = cursor.getInt(0);

            cursor.close();
        }
        catch (Exception e)
        {
            Logger.logError("__ReceiverService", "Exception", e);
        }

        return rowid;
    }

    private void updateTrack(long finishAt)
    {
        try
        {
            // Overwrites all running totals; finishAt is 0 during tracking and the current time
            // from onDestroy.
            String SQL
                    = "UPDATE tracks SET coordsCount="
                    + Integer.toString(pointCount)
                    + ",distance="
                    + Double.toString(distanceMeters)
                    + ",latMax="
                    + Double.toString(maxLat)
                    + ",latMin="
                    + Double.toString(minLat)
                    + ",lonMax="
                    + Double.toString(maxLon)
                    + ",lonMin="
                    + Double.toString(minLon)
                    + ",finishAt="
                    + Long.toString(finishAt)
                    + " WHERE trackId="
                    + Integer.toString(trackId);

            database.execSQL(SQL);

        }
        catch (Exception e)
        {
            Logger.logError("__ReceiverService", "Exception", e);
        }
    }

    private void insertCoords(TrackRecord fix)
    {
        // save location point
        try
        {
            // The fix's flags go into the mode column, and time is the device clock set in
            // onLocationChanged.
            String SQL
                    = "INSERT INTO coords (trackId,deviceTime,mode,providerTime,latitude,longitude,altitude,bearing,speed,accuracy,verticalAccuracy,bearingAccuracy,speedAccuracy) VALUES ("
                    + Integer.toString(fix.trackId)
                    + ","
                    + Long.toString(fix.time)
                    + ","
                    + Integer.toString(fix.flags)
                    + ","
                    + Long.toString(fix.providerTime)
                    + ","
                    + Double.toString(fix.latitude)
                    + ","
                    + Double.toString(fix.longitude)
                    + ","
                    + Double.toString(fix.altitude)
                    + ","
                    + Float.toString(fix.bearing)
                    + ","
                    + Float.toString(fix.speed)
                    + ","
                    + Float.toString(fix.accuracy)
                    + ","
                    + Float.toString(fix.verticalAccuracy)
                    + ","
                    + Float.toString(fix.bearingAccuracy)
                    + ","
                    + Float.toString(fix.speedAccuracy)
                    + ")";

            database.execSQL(SQL);

        }
        catch (Exception e)
        {
            Logger.logError("__ReceiverService", "Exception", e);
        }
    }

}
