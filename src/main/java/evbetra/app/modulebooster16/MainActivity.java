/*
 * Drives the main screen of a speaker booster. It shows a boost slider, a media-volume slider, one
 * vertical slider per equalizer band and a preset spinner, and it saves every change through
 * MyShared. On first launch it queries a temporary global-mix Equalizer and caches its band range,
 * center frequencies and preset levels; later launches read that cache instead. The on/off switch
 * starts or stops MyService. While the stored on flag is set, each slider change sends a local
 * broadcast, and the service then re-reads the stored settings. setUI must run after
 * setEqualizerVariables, because the band sliders and the spinner are built from the lists it
 * fills.
 */
package evbetra.app.modulebooster16;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import org.codechimp.apprater.AppRater;

public class MainActivity extends AppCompatActivity {

    MyShared myShared;

    Context context;

    AdView mAdView;


    /**
     * Resolution of the integer scale used by fromSlider and toSlider; both conversions round to
     * the nearest step of this scale.
     */
    int SLIDER_MAX = 10000;
    /**
     * Upper end of the stored speaker-boost value. Because it equals SLIDER_MAX, the boost slider
     * progress and the stored boost are the same number.
     */
    final int VOLUME_BOOST_MAX_VALUE = 10000;

    AudioManager am;

    int displayWidth = 0, displayHeight = 0;


    /**
     * Equalizer facts filled by setEqualizerVariables, either from a temporary Equalizer or from
     * the MyShared cache. Band slider ranges and preset offsets are computed from them.
     */
    short lowerEqualizerBandLevel = 0, upperEqualizerBandLevel = 0, numberFrequencyBands = 0, numberOfPresets = 0;
    ArrayList<String> equalizerCenterFrequencies = new ArrayList<String>();
    /**
     * Flat list of preset band levels: preset p, band b sits at index p * numberFrequencyBands +
     * b. With 5 bands, preset 2 occupies indices 10 to 14.
     */
    ArrayList<Integer> presetsList = new ArrayList<Integer>();
    ArrayList<String> presetsNames = new ArrayList<String>();

    SwitchButton switchButton;
    SeekBar volumeBoostSeekBar, volumeController;
    LinearLayout equalizerContainer;
    Spinner spinnerPresets;

    /**
     * Order matters here. myShared must exist before setEqualizerVariables reads the cache, and
     * the lists it fills must be ready before setUI builds the band sliders and the presets
     * spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AppRater.app_launched(this);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");


        context = this;
        setShared();
        Log.d("MyLog", "Inside OnCreate!!!!!!!!!!!!!!!!!!!11");

        setEqualizerVariables();
        setUI();


    }

    /**
     * Loads a fresh banner ad into adView on each call; onResume calls it on every return to the
     * screen.
     */
    void updateAd() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Takes over the hardware volume keys. Each press moves the music stream by one step, with no
     * flags set (0), and then re-syncs the volume slider. Returning true consumes the key, so the
     * default volume handling does not also run; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            updateVolumeDisplay();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, 0);
            updateVolumeDisplay();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    public void setShared() {
        myShared = new MyShared(context);
    }


    /**
     * Fills the band range, center-frequency labels, preset names and the flat preset level list.
     * The lists are cleared first so that repeated calls do not append duplicates.
     */
    public void setEqualizerVariables() {

        equalizerCenterFrequencies.clear();
        presetsNames.clear();
        presetsList.clear();


        // First run: a temporary Equalizer on audio session 0, the global output mix, is queried
        // and every value is written to MyShared, so later launches skip creating one.
        if (!myShared.getIsEqualizerSettingsSaved()) {
            short j;
            Equalizer mEqualizer = new Equalizer(0, 0);
            lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
            myShared.setEqualizerLowerBandLevel(lowerEqualizerBandLevel);
            upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
            myShared.setEqualizerUpperBandLevel(upperEqualizerBandLevel);


            numberFrequencyBands = mEqualizer.getNumberOfBands();
            myShared.setNumberFrequencyBands(numberFrequencyBands);
            for (short i = 0; i < numberFrequencyBands; i++) {
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; for example,
                // 60000 becomes the label "60 Hz".
                equalizerCenterFrequencies.add((mEqualizer.getCenterFreq(i) / 1000) + " Hz");
                myShared.setFrequencyCenter(equalizerCenterFrequencies.get(i), i);
            }


            numberOfPresets = mEqualizer.getNumberOfPresets();
            myShared.setNumberOfPresetsCount(numberOfPresets);
            for (short i = 0; i < numberOfPresets; i++) {
                presetsNames.add(mEqualizer.getPresetName(i));
                myShared.setPresetName(presetsNames.get(i), i);
                // The preset is applied to the temporary equalizer so that its per-band levels can
                // be read back with getBandLevel.
                mEqualizer.usePreset(i);
                for (j = 0; j < numberFrequencyBands; j++) {
                    presetsList.add((int) mEqualizer.getBandLevel(j));
                    // Each level is cached under its position in the flat list, the same index
                    // that the else branch reads back in order.
                    int presetLevelIndex = presetsList.size() - 1;
                    myShared.setPresetBandLevel(presetsList.get(presetLevelIndex), presetLevelIndex);
                }
            }

            if (mEqualizer != null) {
                mEqualizer.release();
            }

            // The flag is set only after every value is stored, so an exception earlier leaves it
            // false and the next launch queries the equalizer again.
            myShared.setIsEqualizerSettingsSaved(true);

        } else {

            lowerEqualizerBandLevel = (short) myShared.getEqualizerLowerBandLevel();
            upperEqualizerBandLevel = (short) myShared.getEqualizerUpperBandLevel();

            numberFrequencyBands = (short) myShared.getNumberFrequencyBands();
            for (int i = 0; i < numberFrequencyBands; i++) {
                equalizerCenterFrequencies.add(myShared.getFrequencyCenter(i));
            }

            numberOfPresets = (short) myShared.getNumberOfPresetsCount();
            // A single running index walks the cached levels, so they come back in the same
            // preset-major order in which they were written.
            int presetLevelIndex = 0;
            for (int i = 0; i < numberOfPresets; i++) {
                presetsNames.add(myShared.getPresetName(i));
                for (short j = 0; j < numberFrequencyBands; j++) {
                    presetsList.add(myShared.getPresetBandLevel(presetLevelIndex));
                    presetLevelIndex++;

                    Log.d("MyLog", "" + presetsList.get(presetLevelIndex - 1));
                }
            }
        }
    }


    /**
     * Builds or refreshes every control, and runs from both onCreate and onResume, so each step
     * must tolerate being repeated. am is fetched first because the volume methods use it.
     * setEqualizer runs before setSpinnerPresets because selecting a preset looks up the band
     * sliders by id.
     */
    @SuppressLint("NewApi")
    public void setUI() {
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        setDisplayResolutions();
        setSwitchButtonOnOff();
        setVolumeBoostController();
        setVolumeController();
        updateVolumeDisplay();
        setEqualizer();
        setSpinnerPresets();
    }


    /**
     * The screen height stored here sizes the equalizer area in setEqualizer.
     */
    private void setDisplayResolutions() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
    }

    /*Switch button that turns the booster service on and off*/
    private void setSwitchButtonOnOff() {
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        switchButton.setChecked(myShared.getIsOn());

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                myShared.setIsOn(isChecked);
                if (isChecked) {
                    startService(new Intent(context, MyService.class));
                } else {
                    stopService(new Intent(context, MyService.class));
                }
            }
        });
    }


    /**
     * The slider maximum is the cap chosen in settings, while progress and the stored boost share
     * the 0..VOLUME_BOOST_MAX_VALUE scale. With min 0 and max equal to SLIDER_MAX, both
     * conversions return their input: toSlider(2500, 0, 10000) = (25000000 + 5000) / 10000 = 2500.
     */
    public void setVolumeBoostController() {
        volumeBoostSeekBar = (SeekBar) findViewById(R.id.volume_boost_seek_bar);
        setSeekBarColor(volumeBoostSeekBar);

        volumeBoostSeekBar.setMax(getVolumeBoostMaxValue());
        int currentVolumeBoostValue = toSlider(myShared.getSpeakerBoost(), 0, VOLUME_BOOST_MAX_VALUE);
        volumeBoostSeekBar.setProgress(currentVolumeBoostValue);

        volumeBoostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                myShared.setSpeakerBoost(fromSlider(i, 0, VOLUME_BOOST_MAX_VALUE));
                // Key "1" goes out only while the booster is on. The receiver in MyService
                // re-reads the stored boost rather than this text.
                sendMyDataToService("1", i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Maps the stored radio position to a boost cap in fifths of VOLUME_BOOST_MAX_VALUE: 0 gives
     * 2000, 1 gives 4000, 2 gives 6000, 3 gives 8000 and 4 gives 10000. Any other position falls
     * back to 4000, the same as position 1.
     */
    public int getVolumeBoostMaxValue() {
        int maxValue;
        switch (myShared.getMaxVolumeRadioButtonPosition()) {
            case 0:
                maxValue = (VOLUME_BOOST_MAX_VALUE / 5);
                break;
            case 1:
                maxValue = (VOLUME_BOOST_MAX_VALUE / 5) * 2;
                break;
            case 2:
                maxValue = (VOLUME_BOOST_MAX_VALUE / 5) * 3;
                break;
            case 3:
                maxValue = (VOLUME_BOOST_MAX_VALUE / 5) * 4;
                break;
            case 4:
                maxValue = VOLUME_BOOST_MAX_VALUE;
                break;
            default:
                maxValue = VOLUME_BOOST_MAX_VALUE / 5 * 2;

        }
        return maxValue;
    }

    private void setVolumeController() {
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeController = (SeekBar) findViewById(R.id.volume_controller);
        setSeekBarColor(volumeController);

        volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Rounds slider progress to a stream volume index; with a maximum of 15, progress
                // 5000 gives volume 8.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, fromSlider(i, 0, maxVolume), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Converts the current music volume to the slider scale; volume 8 of 15 gives (80000 + 7) / 15
     * = 5333. volumeController must already exist, so setVolumeController has to run before this.
     */
    private void updateVolumeDisplay() {
        int progress = toSlider(am.getStreamVolume(AudioManager.STREAM_MUSIC), 0, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeController.setProgress(progress);
    }


    /**
     * Builds one column per band, with a vertical slider on top and its center-frequency label
     * below, inside a container a quarter of the screen high. Slider progress is the band level
     * minus lowerEqualizerBandLevel, so it runs from 0 to the width of the band range. For a range
     * of -1500..1500 the max is 3000, and progress 1500 means a level of 0.
     */
    @SuppressLint("NewApi")
    private void setEqualizer() {
        equalizerContainer = (LinearLayout) findViewById(R.id.equalizer_container);
        // Clearing first matters because setUI runs on every resume; without it, each resume would
        // append another full row of sliders.
        equalizerContainer.removeAllViews();
        int layoutHeight = displayHeight / 4;
        /*Set layout Height*/
        ViewGroup.LayoutParams equalizerContainerLayoutParams = equalizerContainer.getLayoutParams();
        equalizerContainerLayoutParams.height = layoutHeight;
        equalizerContainer.setLayoutParams(equalizerContainerLayoutParams);

        int frequencyHeaderHeight = 0, verticalSeekBarHeight = 0;

        for (short i = 0; i < numberFrequencyBands; i++) {
            /* final so the listener below can use the band index */
            final short equalizerBandIndex = i;

            VerticalSeekBarWrapper verticalSeekBarWrapper = new VerticalSeekBarWrapper(context);
            // The slider takes 1/1.2 of the column and the label takes the rest. A 1920-pixel-high
            // screen gives a 480-pixel container, a 400-pixel slider and an 80-pixel label.
            verticalSeekBarHeight = (int) (layoutHeight / 1.2);
            frequencyHeaderHeight = layoutHeight - verticalSeekBarHeight;
            verticalSeekBarWrapper.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalSeekBarHeight, 1.0f));

            VerticalSeekBar verticalSeekBar = new VerticalSeekBar(context);
            verticalSeekBar.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            // The band index doubles as the view id; updateUI and the preset spinner find each
            // slider again with findViewById(band).
            verticalSeekBar.setId(equalizerBandIndex);
            verticalSeekBar.setRotationAngle(270);
            verticalSeekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            verticalSeekBar.setProgress(myShared.getBandLevel(equalizerBandIndex));

            setSeekBarColor(verticalSeekBar);


            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Keeps the latest progress so that onStopTrackingTouch stores and sends the final
                // value.
                int currentProgress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    this.currentProgress = progress;
                    myShared.setBandLevel(equalizerBandIndex, currentProgress);
                    sendMyDataToService("3", currentProgress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    this.currentProgress = seekBar.getProgress();
                    // Touching any band switches the spinner to position 0, the custom entry.
                    // Selecting that entry only stores the position and leaves the bands alone.
                    spinnerPresets.setSelection(0);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    myShared.setBandLevel(equalizerBandIndex, currentProgress);
                    sendMyDataToService("3", currentProgress + "");
                }
            });

            verticalSeekBarWrapper.addView(verticalSeekBar);

            /*FrequencyHeader*/
            TextView frequencyHeaderTextView = new TextView(context);
            frequencyHeaderTextView.setTextColor(Color.WHITE);
            frequencyHeaderTextView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frequencyHeaderHeight, 1.0f));
            frequencyHeaderTextView.setText(equalizerCenterFrequencies.get(equalizerBandIndex));


            LinearLayout seekBarContainer = new LinearLayout(context);
            seekBarContainer.setOrientation(LinearLayout.VERTICAL);
            TableLayout.LayoutParams seekBarContainerLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            seekBarContainer.setLayoutParams(seekBarContainerLayoutParams);

            seekBarContainer.addView(verticalSeekBarWrapper);
            seekBarContainer.addView(frequencyHeaderTextView);

            equalizerContainer.addView(seekBarContainer);

        }
    }

    /**
     * Position 0 is the custom entry and position i > 0 is preset i - 1, so spinner positions are
     * offset by one from presetsNames.
     */
    @SuppressLint("NewApi")
    private void setSpinnerPresets() {
        spinnerPresets = (Spinner) findViewById(R.id.spinner_presets);
        ArrayList<String> listOfPresets = new ArrayList<String>();
        listOfPresets.add(context.getString(R.string.custom));

        for (int i = 0; i < presetsNames.size(); i++) {
            listOfPresets.add(presetsNames.get(i));
        }

        ArrayAdapter<String> presetsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listOfPresets);
        presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPresets.setAdapter(presetsAdapter);

        spinnerPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                myShared.setNumberOfPreset(i);

                /*do not allow to change presets if customized is selected*/
                if (i > 0) {
                    Log.d("MyLog", "" + (i - 1) + "selected");
                    // Selects this preset's slice of the flat list; with 5 bands, position 2 reads
                    // indices 5 to 9. Each stored level is shifted by lowerEqualizerBandLevel into
                    // slider progress and applied to band sliders 0, 1, 2 and so on, in order.
                    int startFromPresetsList = (i - 1) * numberFrequencyBands;
                    int endFromPresetsList = i * numberFrequencyBands;
                    int currentSeekBarId = 0;
                    for (int presetLevelIndex = startFromPresetsList; presetLevelIndex < endFromPresetsList; presetLevelIndex++) {
                        ((VerticalSeekBar) findViewById(currentSeekBarId)).setProgress(presetsList.get(presetLevelIndex) - lowerEqualizerBandLevel);
                        myShared.setBandLevel(currentSeekBarId, presetsList.get(presetLevelIndex) - lowerEqualizerBandLevel);

                        sendMyDataToService("3", presetsList.get(presetLevelIndex) - lowerEqualizerBandLevel + "");

                        currentSeekBarId++;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPresets.setSelection(myShared.getNumberOfPreset());
    }


    /**
     * Re-applies the stored state to the switch, the band sliders and the spinner. It looks the
     * sliders up by their band-index ids, so setEqualizer must have built them first.
     */
    public void updateUI() {
        switchButton.setChecked(myShared.getIsOn());
        for (int i = 0; i < numberFrequencyBands; i++) {
            ((VerticalSeekBar) findViewById(i)).setProgress(myShared.getBandLevel(i));
        }

        spinnerPresets.setSelection(myShared.getNumberOfPreset());
    }

    /**
     * Sends a local broadcast with the action MyService listens for; it reaches the service only
     * while the service is running and its receiver is registered.
     */
    public void sendDataToService(String key, String msg) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(MyService.MSERVICEBROADCASTRECEIVERACTION);
        intent.putExtra(key, msg);
        lbm.sendBroadcast(intent);
    }


    /**
     * Each resume reloads the ad and rebuilds the controls, so stored settings such as the boost
     * cap take effect. It then syncs the controls with the stored values.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAd();
        setUI();
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The switch sets this flag at the same time as it starts or stops MyService.
     */
    public void sendMyDataToService(String key, String message) {
        if (myShared.getIsOn()) {
            sendDataToService(key, message);
        }
    }


    //   ************************ Action Methods ******************************
    public void exitApp(View v) {
        finish();
    }


    public void startSettingsActivity(View v) {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        startActivity(settingsActivity);
    }


    /************************** Utils Methods ************************************/

    private int fromSlider(int value, int min, int max) {
        // Rounded linear map from 0..SLIDER_MAX onto min..max; adding SLIDER_MAX / 2 rounds to the
        // nearest value. Example: 5000 into 0..15 gives (0 + 75000 + 5000) / 10000 = 8.
        return (((SLIDER_MAX - value) * min + max * value + SLIDER_MAX / 2) / SLIDER_MAX);
    }

    private int toSlider(int value, int min, int max) {
        // Rounded inverse map from min..max onto 0..SLIDER_MAX. It needs max > min, since max -
        // min is the divisor.
        return (((value - min) * SLIDER_MAX + ((max - min) / 2)) / (max - min));
    }


    /**
     * Tints both the track and the thumb with the stored theme color using SRC_IN, which keeps
     * each drawable's shape and replaces its color.
     */
    private void setSeekBarColor(SeekBar currentSeekBar) {

        currentSeekBar.getProgressDrawable().setColorFilter(myShared.getChosenThemeColor(), PorterDuff.Mode.SRC_IN);

        /*Set thumb color*/
        currentSeekBar.getThumb().setColorFilter(myShared.getChosenThemeColor(), PorterDuff.Mode.SRC_IN);
    }

}
