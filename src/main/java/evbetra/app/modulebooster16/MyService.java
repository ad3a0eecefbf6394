/*
 * Runs as a foreground service that applies the stored booster settings to the global output mix
 * through an Equalizer, a BassBoost and, where the device allows it, a LoudnessEnhancer. It
 * applies everything once in onCreate. It applies it again on every local broadcast with
 * MSERVICEBROADCASTRECEIVERACTION, each time re-reading MyShared rather than the broadcast's
 * extras. onDestroy releases the effects, removes both receivers and clears the stored on flag.
 */
package evbetra.app.modulebooster16;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class MyService extends Service {
    /**
     * Scale for the loudness gain: setLoudnessGain multiplies the stored boost by this value and
     * divides by 100.
     */
    public static final int LOUDNESS_RANGE = 750;
    public static final int NOMINAL_RANGE_HIGH = 1500;
    /**
     * Priority passed to the Equalizer and the BassBoost when they are created on session 0.
     */
    private static final int PRIORITY = 87654325;

    static final int SERVICE_ID = 1616161;
    public static String MSERVICEBROADCASTRECEIVERACTION = "evbetra.app.modulebooster16_59403940";
    Equalizer mEqualizer = null;
    private LoudnessEnhancer loudnessEnhancer = null;
    BassBoost bassBoost = null;


    MyShared myShared;

    static Context context;
    NotificationUtils notificationUtils;

    ShutdownReceiver shutdownReceiver;

    int boostValue;
    /**
     * Both are read from the service's own Equalizer in onCreate. setMyEqualizer loops over
     * numberOfBands and adds lowerBandLevel back to each stored slider progress.
     */
    short numberOfBands = 0, lowerBandLevel = 0;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        notificationUtils = NotificationUtils.getInstance(getApplicationContext());
        startForeground(SERVICE_ID, notificationUtils.createInfoNotification(context.getString(R.string.booster_is_on)));

        myShared = new MyShared(getApplicationContext());

        // Local broadcasts from MainActivity arrive here for as long as the service runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceBroadcastReceiver, new IntentFilter(MSERVICEBROADCASTRECEIVERACTION));

        /* 0 is used to set effects to global output mix*/
        initializeUtils();


        /* Enable the equalizer utilis and bassBoost*/
        mEqualizer.setEnabled(true);
        numberOfBands = mEqualizer.getNumberOfBands();
        lowerBandLevel = mEqualizer.getBandLevelRange()[0];

        bassBoost.setEnabled(true);


        // LoudnessEnhancer can be unavailable; loudnessEnhancer stays null in that case, and
        // setLoudnessGain then does nothing.
        try {
            loudnessEnhancer = new LoudnessEnhancer(0);
        } catch (Exception e) {
            //if loudness enhancer isn't supported, use default notification/system volume
            loudnessEnhancer = null;
        }

        shutdownReceiver = new ShutdownReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);

        setSpeakerBoost();
        setBassBoost();
        setMyEqualizer();

    }

    @TargetApi(16)
    public void initializeUtils() {
        mEqualizer = new Equalizer(PRIORITY, 0);
        bassBoost = new BassBoost(PRIORITY, 0);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; that runs onCreate
     * again, which re-applies the stored settings.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }

        if (mEqualizer != null) {
            mEqualizer.release();
        }

        if (bassBoost != null) {
            bassBoost.release();
        }

        unregisterReceiver(shutdownReceiver);

        notificationUtils.clearNotification();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadcastReceiver);

        // Clearing the flag keeps the main screen's switch and its broadcasts in step once the
        // service is gone.
        myShared.setIsOn(false);
    }


    private BroadcastReceiver mServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setSpeakerBoost();
            setBassBoost();
            setMyEqualizer();
        }
    };


    public void setSpeakerBoost() {
        boostValue = myShared.getSpeakerBoost();
        setLoudnessGain();
    }


    private void setBassBoost() {
        bassBoost.setStrength((short) myShared.getBassBoost());
    }


    @SuppressLint("NewApi")
    public void setLoudnessGain() {
        if (loudnessEnhancer != null) {

            // A stored boost of 4000 gives a target gain of 4000 * 750 / 100 = 30000. A boost of 0
            // gives 0, which disables the enhancer.
            int gain = boostValue * LOUDNESS_RANGE / 100;

            Log.v("SpeakerBoost", "setting loudness boost to " + gain + " in state " + loudnessEnhancer.getEnabled() + " " + loudnessEnhancer.hasControl());
            try {
                // The enabled state is changed only when it differs from gain > 0.
                if (loudnessEnhancer.getEnabled() != (gain > 0))
                    loudnessEnhancer.setEnabled(gain > 0);

                loudnessEnhancer.setTargetGain(gain);
            } catch (Exception ex) {
                Log.e("SpeakerBoost", "le " + ex);
            }
        }
    }

    @SuppressLint("NewApi")
    private void setMyEqualizer() {
        for (int i = 0; i < numberOfBands; i++) {
            // Stored progress is relative to the band minimum; with a lower level of -1500,
            // progress 1500 sets the band to 0.
            mEqualizer.setBandLevel((short) i, (short) (myShared.getBandLevel(i) + lowerBandLevel));
        }
    }


}
