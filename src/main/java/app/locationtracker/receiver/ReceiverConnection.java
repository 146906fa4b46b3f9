/*
 * Client side of the location-recording service: it starts and/or binds the service, holds the
 * reference obtained from its binder, and forwards the activity's state and record listeners to
 * it. Listeners set before binding are kept here and pushed in onServiceConnected, which also
 * replays the current state and last fix. A null service reference means unbound, and each query
 * then returns a fallback. Receiver-settings changes restart tracking only while bound.
 */
package app.locationtracker.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import vvv.locationtracker.model.TrackRecord;
import app.locationtracker.prefs.SettingsBase;
import app.locationtracker.gui.activities.MainActivity;
import vvv.locationtracker.listener.CountListener;
import vvv.locationtracker.listener.DataListener;

public class ReceiverConnection implements ServiceConnection
{

    private Context context;
    private CountListener statusListener = null;
    private DataListener fixListener = null;
    private ReceiverService service = null;




    /**
     * Registers onSettingsChanged with the receiver settings, so their changes restart tracking
     * while bound.
     */
    public void bind(MainActivity activity, boolean startService)
    {
        // Kept for the later startService, bindService and unbindService calls, so bind must run
        // before toggle or unbind.
        context = activity;

        activity.getReceiverSettings().addListener(this::onSettingsChanged);

        connect(startService);
    }


    public void unbind(boolean stopService)
    {
        if (service != null)
        {
            // Also clears the service's listeners, and decides whether the service stops itself
            // once this client unbinds.
            service.setStopOnUnbind(stopService);

            context.unbindService(this);

            // Reset here so isBound and the getters report the unbound state at once.
            service = null;
        }
    }


    public void attachListeners()
    {
        if (service != null)
            service.setListeners(statusListener, fixListener);
    }


    public void detachListeners()
    {
        if (service != null)
            service.clearListeners();
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // Works only with the in-process LocalBinder that ReceiverService.onBind returns.
        service = ((ReceiverService.LocalBinder) iBinder).getService();

        service.setListeners(statusListener, fixListener);

        if (statusListener != null)
        {
            statusListener.onCount(1);
            statusListener.onCount(service.getState());
        }

        // Replays the newest stored fix so a newly bound screen shows a position without waiting
        // for the next update.
        TrackRecord lastFix = service.getLastFix();

        if (fixListener != null && lastFix != null)
            fixListener.onData(lastFix);
    }


    @Override
    public void onBindingDied(ComponentName arg0)
    {
    }


    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        service = null;

        if (statusListener != null)
            statusListener.onCount(2);
    }


    public boolean isBound()
    {
        return (service != null);
    }


    public TrackRecord getLastRecord()
    {
        TrackRecord fix = null;

        if (service != null)
            fix = service.getLastFix();

        return fix;
    }


    public int getTrackId()
    {
        int trackId = -1;

        if (service != null)
            trackId = service.getTrackId();

        return trackId;
    }


    public int getTrackingState()
    {
        // 2 is the fallback while unbound, the same value toggle and onServiceDisconnected report.
        int state = 2;

        if (service != null)
            state = service.getState();

        return state;
    }


    public void addStateListener(CountListener listener)
    {
        // Holds a single listener, so a later call replaces the earlier one; it is pushed now if
        // bound, else in onServiceConnected.
        statusListener = listener;

        if (service != null)
            service.setListeners(statusListener, fixListener);
    }


    public void addRecordListener(DataListener listener)
    {
        fixListener = listener;

        if (service != null)
            service.setListeners(statusListener, fixListener);
    }


    /**
     * Chooses start or stop only by whether a service reference is held.
     */
    public void toggle()
    {
        if (service == null)
        {
            // never been started or already stopped: start it
            connect(true);
        }
        else
        {
            // stop the service once unbound
            service.setStopOnUnbind(true);

            context.unbindService(this);

            service = null;

            if (statusListener != null)
                statusListener.onCount(2);
        }
    }

    private void onSettingsChanged(SettingsBase settings)
    {
        if (service != null)
            service.restartTracking();
    }

    /**
     * Flag 0 means binding alone does not create the service, so with startService false this only
     * connects to a service that is already running.
     */
    private void connect(boolean startService)
    {
        // prepare intent to start location receiving service
        Intent intent = new Intent(context, ReceiverService.class);

        // start the service first if requested
        if (startService)
            context.startService(intent);

        // bind to the service
        context.bindService(intent, this, 0);
    }

}
