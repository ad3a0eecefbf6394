/*
 * Robolectric tests that go from MainActivity to SettingsActivity and back. They check that
 * settings written there show on the main screen or reach the running service. openSettings pauses
 * and stops the main screen before building the settings screen from the recorded intent.
 * backToMain finishes that screen, then restarts and resumes the main one so it reads the stored
 * values again. A test that switches the booster on keeps the controller in the service field so
 * teardown destroys it.
 */
package evbetra.app.modulebooster16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh, fully set-up main screen.
     */
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    ServiceController<MyService> service;

    /** Taps the main screen's settings button and opens the screen that it starts. */
    SettingsActivity openSettings() {
        MainActivityTest.findByText(main.get(), R.string.settings).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Walks the main screen through a real navigation's pause and stop, so the later restart
        // and resume are valid transitions.
        main.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    void backToMain(SettingsActivity settings) {
        settings.finish();
        // restart() has to come before resume() because the activity was stopped.
        main.restart().resume();
    }

    @After
    public void destroyService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void settingsButtonOpensTheSettingsWithTheSavedCeiling() {
        SettingsActivity settings = openSettings();

        RadioGroup ceilings = settings.findViewById(R.id.max_volume_radio_group);
        // Nothing is stored yet, so the default position 1 is checked.
        assertTrue(((RadioButton) ceilings.getChildAt(1)).isChecked());
    }

    @Test
    public void chosenCeilingBoundsTheBoostSliderOnReturn() {
        SettingsActivity settings = openSettings();
        RadioGroup ceilings = settings.findViewById(R.id.max_volume_radio_group);

        // performClick checks the last button, whose listener stores position 4; on return the
        // boost slider gets the 10000 ceiling.
        ceilings.getChildAt(4).performClick();
        backToMain(settings);

        assertEquals(4, new MyShared(settings).getMaxVolumeRadioButtonPosition());
        assertEquals(10000, ((SeekBar) main.get().findViewById(R.id.volume_boost_seek_bar)).getMax());
    }

    @Test
    public void chosenColourTintsTheSlidersOnReturn() {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.controller_color_radio_button).performClick();
        backToMain(settings);

        assertEquals(Constants.CONTROLLER_THEME_COLOR, new MyShared(settings).getChosenThemeColor());
        PorterDuffColorFilter tint = new PorterDuffColorFilter(Constants.CONTROLLER_THEME_COLOR, PorterDuff.Mode.SRC_IN);
        // View id 0 is the first band slider. The two main sliders and that band must all carry
        // the tint.
        for (int slider : new int[] {R.id.volume_boost_seek_bar, R.id.volume_controller, 0}) {
            SeekBar seekBar = main.get().findViewById(slider);
            // The thumb can be a state list, so its current drawable is compared, along with layer
            // 0 of the progress drawable.
            assertEquals(tint, seekBar.getThumb().getCurrent().getColorFilter());
            assertEquals(tint, ((LayerDrawable) seekBar.getProgressDrawable()).getDrawable(0).getColorFilter());
        }
    }

    @Test
    public void bassBoostReachesTheRunningService() {
        // Switched on first, since openSettings stops MainActivity and the switch is tapped on it.
        service = MyServiceTest.switchOn(main.get());
        SettingsActivity settings = openSettings();

        ((SeekBar) settings.findViewById(R.id.bass_boost_seek_bar)).setProgress(700);
        MyServiceTest.idle();

        // The slider's 700 passes through the broadcast to the service's bass boost unchanged.
        assertEquals(700, service.get().bassBoost.getRoundedStrength());
    }

    @Test
    public void bassBoostWhileOffIsStoredAndNotBroadcast() {
        SettingsActivity settings = openSettings();
        List<Intent> broadcasts = MyServiceTest.listenForBroadcasts();

        ((SeekBar) settings.findViewById(R.id.bass_boost_seek_bar)).setProgress(300);
        MyServiceTest.idle();

        assertEquals(300, new MyShared(settings).getBassBoost());
        assertTrue(broadcasts.isEmpty());
    }
}
