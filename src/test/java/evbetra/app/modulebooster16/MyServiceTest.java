/*
 * Robolectric tests of MyService as the booster switch drives it. switchOn taps MainActivity's
 * switch, takes the start intent that Robolectric recorded and builds the service from it, since
 * Robolectric does not run started services on its own. Effects are read off the live service's
 * fields. Slider changes reach them through local broadcasts, so tests idle the main looper before
 * asserting. Teardown destroys only a service kept in the service field; a test holding its
 * controller elsewhere destroys it itself.
 */
package evbetra.app.modulebooster16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    MainActivity activity;
    ServiceController<MyService> service;

    /** Opens the main screen and taps its switch on; the test then plays the system's part. */
    static ServiceController<MyService> switchOn(MainActivity activity) {
        MainActivityTest.tap(activity.findViewById(R.id.switch_button));
        // getNextStartedService consumes the recorded intent, so a later call gets the next one or
        // null.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Only onCreate runs here, yet the notification and effects are asserted right after. The
        // service therefore sets them up in onCreate.
        return Robolectric.buildService(MyService.class, started).create();
    }

    /* Robolectric's audio effects on SDK 35 are not listed by ShadowAudioEffect, so they are read off the service */
    static LoudnessEnhancer loudness(ServiceController<MyService> service) {
        // Reads a private field by name, so renaming loudnessEnhancer in MyService breaks this at
        // run time, not at compile time.
        return ReflectionHelpers.getField(service.get(), "loudnessEnhancer");
    }

    static List<Intent> listenForBroadcasts() {
        final List<Intent> received = new ArrayList<>();
        // LocalBroadcastManager delivers on the main looper, so callers idle before reading the
        // list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(MyService.MSERVICEBROADCASTRECEIVERACTION));
        return received;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroyService() {
        // Null when a test kept its controller in a local instead, as
        // switchingOffStopsTheServiceWhichReleasesItsEffects does.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void switchingOnRunsTheForegroundServiceWithTheSavedEffects() {
        MyShared myShared = new MyShared(RuntimeEnvironment.getApplication());
        // Stored before start, so the service finds them when it is created.
        myShared.setSpeakerBoost(4000);
        myShared.setBassBoost(600);
        myShared.setBandLevel(2, 900);
        activity = MainActivityTest.start();
        service = switchOn(activity);

        assertTrue(myShared.getIsOn());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.booster_is_on), shadowOf(notification).getContentText());
        assertEquals(R.drawable.speaker_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(service.get().mEqualizer.getEnabled());
        // Without a seeded profile the stored 900 reaches band 2 unchanged. By the rule in
        // bandLevelIsTheStoredLevelPlusTheLowerLimit, this means the lower level read here is 0.
        assertEquals(900, service.get().mEqualizer.getBandLevel((short) 2));
        assertTrue(service.get().bassBoost.getEnabled());
        assertEquals(600, service.get().bassBoost.getRoundedStrength());
        assertTrue(loudness(service).getEnabled());
        // Gain is 7.5 times the boost: 4000 * 7.5 = 30000, and 2000 gives 15000 in the next test.
        assertEquals(30000, (int) loudness(service).getTargetGain());
    }

    @Test
    public void whileOnTheSlidersMoveTheEffects() {
        MainActivityTest.seedProfile();
        activity = MainActivityTest.start();
        service = switchOn(activity);

        ((SeekBar) activity.findViewById(R.id.volume_boost_seek_bar)).setProgress(2000);
        ((SeekBar) activity.findViewById(1)).setProgress(2500);
        // Both changes travel as broadcasts, so one idle delivers them before the asserts.
        idle();

        assertEquals(15000, (int) loudness(service).getTargetGain());
        // Compared against the service's own lowerBandLevel, not a fixed number, so the result
        // holds whatever limit the service read.
        assertEquals(2500 + service.get().lowerBandLevel, service.get().mEqualizer.getBandLevel((short) 1));
    }

    @Test
    public void switchingOffStopsTheServiceWhichReleasesItsEffects() {
        activity = MainActivityTest.start();
        ServiceController<MyService> running = switchOn(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(MyService.SERVICE_ID));

        MainActivityTest.tap(activity.findViewById(R.id.switch_button));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
        // Kept in locals so they can still be checked after destroy. A released AudioEffect throws
        // IllegalStateException on any call, which the loop asserts.
        AudioEffect[] effects = {running.get().mEqualizer, running.get().bassBoost, loudness(running)};
        // Robolectric records the stop but does not destroy the service, so the test does.
        running.destroy();

        for (final AudioEffect effect : effects) {
            assertThrows(IllegalStateException.class, effect::getEnabled);
        }
        assertFalse(new MyShared(activity).getIsOn());
        assertNull(shadowOf(manager).getNotification(MyService.SERVICE_ID));
    }

    @Test
    public void whileOffASliderStoresItsValueAndSendsNothing() {
        activity = MainActivityTest.start();
        // Registered before the move, so an empty list means nothing was sent rather than missed.
        List<Intent> broadcasts = listenForBroadcasts();

        ((SeekBar) activity.findViewById(R.id.volume_boost_seek_bar)).setProgress(1200);
        idle();

        assertEquals(1200, new MyShared(activity).getSpeakerBoost());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void shutdownWhileRunningSetsTheSwitchOff() {
        activity = MainActivityTest.start();
        service = switchOn(activity);

        // Sent as an application-wide broadcast, not through LocalBroadcastManager, and the
        // service is left running.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();

        assertFalse(new MyShared(activity).getIsOn());
    }

    @Test
    public void gainIsEnabledOnlyAboveZero() {
        activity = MainActivityTest.start();
        service = switchOn(activity);
        SeekBar boost = activity.findViewById(R.id.volume_boost_seek_bar);

        // At 0 the effect is disabled with gain 0. Progress 1 already enables it, with 1 * 7.5 =
        // 7.5 cut to 7.
        boost.setProgress(0);
        idle();
        assertFalse(loudness(service).getEnabled());
        assertEquals(0, (int) loudness(service).getTargetGain());

        boost.setProgress(1);
        idle();
        assertTrue(loudness(service).getEnabled());
        assertEquals(7, (int) loudness(service).getTargetGain());
    }

    @Test
    public void bandLevelIsTheStoredLevelPlusTheLowerLimit() {
        MainActivityTest.seedProfile();
        activity = MainActivityTest.start();
        service = switchOn(activity);
        // Forced to -1500 so the expected level is fixed: 2000 + (-1500) = 500 on band 4.
        service.get().lowerBandLevel = -1500;

        ((SeekBar) activity.findViewById(4)).setProgress(2000);
        idle();

        assertEquals(500, service.get().mEqualizer.getBandLevel((short) 4));
    }
}
