/*
 * Robolectric tests that drive MainActivity through its real views, then check what reached
 * MyShared, the audio manager or the local broadcasts. A test either starts from an empty store,
 * so the activity reads the emulated device's equalizer, or calls seedProfile first so the cached
 * profile is used. MyServiceTest and SettingsActivityTest share the static helpers, so changing
 * them changes those tests too. Band sliders are looked up by the view ids 0 to 4, taken as the
 * band index.
 */
package evbetra.app.modulebooster16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The count sets the number of bands, and each label is what the second child of its band row
     * must show.
     */
    static final String[] CENTRES = {"60 Hz", "230 Hz", "910 Hz", "3600 Hz", "14000 Hz"};
    /* Two presets of five bands, flat as MainActivity stores them: "Normal", then "Rock" */
    static final int[] PRESET_LEVELS = {300, 0, 0, 0, 300, 500, 300, -100, 300, 500};

    /** Saves the equalizer profile that a first run would have cached: five bands, -1500..1500. */
    static MyShared seedProfile() {
        // Uses the application context, so it fills the same store the activity reads. It has to
        // run before start().
        MyShared myShared = new MyShared(RuntimeEnvironment.getApplication());
        // A range of -1500 to 1500 gives the 3000 maximum asserted on the band sliders, and the
        // 1500 offset between stored progress and level.
        myShared.setEqualizerLowerBandLevel(-1500);
        myShared.setEqualizerUpperBandLevel(1500);
        myShared.setNumberFrequencyBands(CENTRES.length);
        for (int i = 0; i < CENTRES.length; i++) {
            myShared.setFrequencyCenter(CENTRES[i], i);
        }
        myShared.setNumberOfPresetsCount(2);
        myShared.setPresetName("Normal", 0);
        myShared.setPresetName("Rock", 1);
        for (int i = 0; i < PRESET_LEVELS.length; i++) {
            // Index runs over both presets in one flat list: Rock's band 2 is index 5 + 2 = 7,
            // level -100.
            myShared.setPresetBandLevel(PRESET_LEVELS[i], i);
        }
        // Marks the profile as cached, the state a first run leaves behind, as
        // firstRunReadsTheDevicesEqualizerAndCachesIt asserts.
        myShared.setIsEqualizerSettingsSaved(true);
        return myShared;
    }

    static MainActivity start() {
        // setup() runs create, start, post-create, resume and visible, so views and listeners are
        // in place on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View findByText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on the resource's text. found.get(0) throws IndexOutOfBoundsException when no
        // view shows it, and the first match wins when several do.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so no click follows. The press alone is
        // what a band slider reacts to in the last band test.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short tap, then time for the view's animation and the broadcasts it sends. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up event 50 ms after the down makes this a tap, so the view's click handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Advances the looper's clock by a second, so delayed posts run as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstRunReadsTheDevicesEqualizerAndCachesIt() {
        MainActivity activity = start();

        MyShared myShared = new MyShared(activity);
        assertTrue(myShared.getIsEqualizerSettingsSaved());
        assertEquals(5, myShared.getNumberFrequencyBands());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.equalizer_container)).getChildCount());
        // With nothing seeded the spinner holds a single item, against three once a profile is
        // seeded.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_presets)).getCount());
    }

    @Test
    public void laterStartsShowTheCachedBandsAndPresets() {
        seedProfile();
        MainActivity activity = start();

        ViewGroup equalizer = activity.findViewById(R.id.equalizer_container);
        assertEquals(CENTRES.length, equalizer.getChildCount());
        for (int i = 0; i < CENTRES.length; i++) {
            ViewGroup band = (ViewGroup) equalizer.getChildAt(i);
            assertEquals(CENTRES[i], ((TextView) band.getChildAt(1)).getText().toString());
        }
        // View id 0 is the first band slider. Its maximum is upper minus lower, 1500 - (-1500) =
        // 3000.
        assertEquals(3000, ((SeekBar) activity.findViewById(0)).getMax());
        Spinner presets = activity.findViewById(R.id.spinner_presets);
        // Custom comes first, so the two seeded presets sit at positions 1 and 2.
        assertEquals(3, presets.getCount());
        assertEquals(activity.getString(R.string.custom), presets.getItemAtPosition(0));
        assertEquals("Normal", presets.getItemAtPosition(1));
        assertEquals("Rock", presets.getItemAtPosition(2));
    }

    @Test
    public void boostSliderStoresTheBoostUnderTheSavedCeiling() {
        MainActivity activity = start();
        SeekBar boost = activity.findViewById(R.id.volume_boost_seek_bar);

        // 4000 is the ceiling for the default radio position 1, as the next test shows.
        assertEquals(4000, boost.getMax());
        boost.setProgress(3000);
        assertEquals(3000, new MyShared(activity).getSpeakerBoost());
    }

    @Test
    public void ceilingFollowsTheRadioButtonPositionAndDefaultsToTheSecond() {
        MainActivity activity = start();
        MyShared myShared = new MyShared(activity);

        assertEquals(4000, activity.getVolumeBoostMaxValue());
        // Each position adds 2000, so position 3 gives 8000.
        int[] ceilings = {2000, 4000, 6000, 8000, 10000};
        for (int position = 0; position < ceilings.length; position++) {
            myShared.setMaxVolumeRadioButtonPosition(position);
            assertEquals(ceilings[position], activity.getVolumeBoostMaxValue());
        }
        // A position outside 0 to 4 falls back to the default ceiling instead of failing.
        myShared.setMaxVolumeRadioButtonPosition(7);
        assertEquals(4000, activity.getVolumeBoostMaxValue());
    }

    @Test
    public void volumeSliderAndVolumeKeysMoveTheMusicVolume() {
        MainActivity activity = start();
        AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        // With 15 steps and a slider range of 10000, progress 2000 maps to 2000 * 15 / 10000 = 3.
        assertEquals(15, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        SeekBar volume = activity.findViewById(R.id.volume_controller);

        volume.setProgress(2000);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The key moves the stream first and the slider follows: step 4 becomes 4 * 10000 / 15 =
        // 2666.7, shown as 2667.
        assertEquals(2667, volume.getProgress());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2000, volume.getProgress());
    }

    @Test
    public void sliderMappingRoundsToTheNearestStep() {
        MainActivity activity = start();
        AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.volume_controller);

        // 4999 * 15 / 10000 = 7.4985 gives 7, while 5000 gives exactly 7.5 and so 8. The mapping
        // rounds half up rather than truncating.
        volume.setProgress(4999);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(5000);
        assertEquals(8, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bandSlidersStoreLevelsFollowPresetsAndTouchingOneSelectsCustom() {
        seedProfile();
        MainActivity activity = start();
        MyShared myShared = new MyShared(activity);
        Spinner presets = activity.findViewById(R.id.spinner_presets);

        ((SeekBar) activity.findViewById(0)).setProgress(2000);
        // The stored level is the slider's progress, not the device level, so 2000 here is 2000 -
        // 1500 = 500 on the equalizer.
        assertEquals(2000, myShared.getBandLevel(0));

        // Switches the booster on, so the preset change below is also broadcast.
        tap(activity.findViewById(R.id.switch_button));
        // Registered after the tap has idled, so only broadcasts from the preset change are
        // collected.
        List<Intent> broadcasts = MyServiceTest.listenForBroadcasts();
        // Position 2 is Rock. What gets stored is this spinner position, not the preset's index 1.
        presets.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, myShared.getNumberOfPreset());
        for (int band = 0; band < 5; band++) {
            // Each preset level is shifted by the 1500 offset, so Rock's band 2 is -100 + 1500 =
            // 1400.
            int expected = PRESET_LEVELS[5 + band] + 1500;
            assertEquals(expected, ((SeekBar) activity.findViewById(band)).getProgress());
            assertEquals(expected, myShared.getBandLevel(band));
        }
        // The last broadcast's extra "3" holds the last band's value as a string: 500 + 1500 =
        // "2000".
        assertEquals(PRESET_LEVELS[9] + 1500 + "", broadcasts.get(broadcasts.size() - 1).getStringExtra("3"));

        // Pressing band 3's slider, without moving it, sends the spinner back to Custom at
        // position 0 and stores 0.
        touch(activity.findViewById(3));
        assertEquals(0, presets.getSelectedItemPosition());
        assertEquals(0, myShared.getNumberOfPreset());
    }

    @Test
    public void exitButtonFinishesTheActivity() {
        MainActivity activity = start();

        findByText(activity, R.string.exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
