/*
 * Persists the booster's on/off state, boost strengths, equalizer band levels, preset data, volume
 * option and theme colour in one private SharedPreferences file, exposing each value as a typed
 * getter/setter pair. Every setter writes through the single editor created in the constructor and
 * commits at once, so the value is on disk before the call returns. Other instances opened on the
 * same file then see it. Per-band and per-preset values are kept under a key made by appending an
 * index to a fixed prefix. Getters never fail on a missing key; each returns its own default
 * instead.
 */
package evbetra.app.modulebooster16;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

public class MyShared {

    /**
     * Created once in the constructor and reused by every setter; because each setter commits
     * right after its put, no change is left pending between calls.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * Name of the preferences file; every instance opened with this name reads and writes the same
     * stored values.
     */
    static final String my_data = "My_Data_293879920";
    static final String is_on_string = "is_on";
    static final String bass_boost_string = "bass_boost";
    static final String speaker_boost_string = "speaker_boost";
    static final String equalizer_string = "equalizer";
    static final String number_of_preset = "number_of_preset";
    static final String preset_frequency = "preset_frequency";
    static final String is_equalizer_settings_saved = "is_equalizer_settings_saved";
    static final String lower_equalizer_band_level = "lower_equalizer_band_level";
    static final String upper_equalizer_band_level = "upper_equalizer_band_level";
    static final String number_frequency_bands = "number_frequency_bands";
    static final String number_of_presets_count = "number_of_presets_presets_count";
    static final String frequency_center = "frequency_center";
    static final String preset_name = "preset_name";
    static final String max_volume_radio_button_position = "max_volume_radio_button_position";
    static final String chosen_theme_color = "chosen_theme_color";
    /**
     * Parsed once when the class loads and returned by getChosenThemeColor until a colour has been
     * stored.
     */
    static final int default_theme_color = Color.parseColor("#e52942");


    public void setIsOn(boolean is_on) {
        editor.putBoolean(is_on_string, is_on);
        // commit writes synchronously on the calling thread; its boolean result is discarded here
        // and in every other setter.
        editor.commit();
    }

    public boolean getIsOn() {
        boolean is_on = sharedPreferences.getBoolean(is_on_string, false);
        return is_on;
    }


    public void setBassBoost(int bass_boost) {
        editor.putInt(bass_boost_string, bass_boost);
        editor.commit();
    }

    public int getBassBoost() {
        int bass_boost = sharedPreferences.getInt(bass_boost_string, 0);
        return bass_boost;
    }


    public void setSpeakerBoost(int speaker_boost) {
        editor.putInt(speaker_boost_string, speaker_boost);
        editor.commit();
    }

    public int getSpeakerBoost() {
        int speaker_boost = sharedPreferences.getInt(speaker_boost_string, 0);
        return speaker_boost;
    }


    public void setBandLevel(int band_number, int level) {
        // The key is the prefix followed by the band index, so band 3 is stored under
        // "equalizer3".
        editor.putInt(equalizer_string + band_number, level);
        editor.commit();
        Log.d("MyLogs", level + " Hz // set");
    }

    public int getBandLevel(int band_number) {
        // A band with no saved level falls back to half the span between the stored bounds: with
        // lower -1500 and upper 1500 the default is (1500 - -1500) / 2 = 1500. If neither bound
        // was ever set, both read 0 and the default is 0, so the bounds must be stored first for
        // this default to follow the device range.
        int level = sharedPreferences.getInt(equalizer_string + band_number, (getEqualizerUpperBandLevel() - getEqualizerLowerBandLevel()) / 2);
        Log.d("MyLogs", level + " Hz // get");
        return level;
    }

    public void setNumberOfPreset(int number) {
        editor.putInt(number_of_preset, number);
        editor.commit();
    }

    public int getNumberOfPreset() {
        int number = sharedPreferences.getInt(number_of_preset, 0);
        return number;
    }

    public void setIsEqualizerSettingsSaved(boolean is_saved) {
        editor.putBoolean(is_equalizer_settings_saved, is_saved);
        editor.commit();
    }

    public boolean getIsEqualizerSettingsSaved() {
        boolean is_saved = sharedPreferences.getBoolean(is_equalizer_settings_saved, false);
        return is_saved;
    }

    public void setEqualizerLowerBandLevel(int lower_level) {
        editor.putInt(lower_equalizer_band_level, lower_level);
        editor.commit();
    }

    public int getEqualizerLowerBandLevel() {
        int lower_level = sharedPreferences.getInt(lower_equalizer_band_level, 0);
        return lower_level;
    }

    public void setEqualizerUpperBandLevel(int upper_level) {
        editor.putInt(upper_equalizer_band_level, upper_level);
        editor.commit();
    }

    public int getEqualizerUpperBandLevel() {
        int upper_level = sharedPreferences.getInt(upper_equalizer_band_level, 0);
        return upper_level;
    }


    public void setNumberFrequencyBands(int number) {
        editor.putInt(number_frequency_bands, number);
        editor.commit();
    }

    public int getNumberFrequencyBands() {
        int number = sharedPreferences.getInt(number_frequency_bands, 0);
        return number;
    }


    public void setNumberOfPresetsCount(int number) {
        editor.putInt(number_of_presets_count, number);
        editor.commit();
    }

    public int getNumberOfPresetsCount() {
        int number = sharedPreferences.getInt(number_of_presets_count, 0);
        return number;
    }


    public void setFrequencyCenter(String name, int number_frequency) {
        editor.putString(frequency_center + number_frequency, name);
        editor.commit();
    }

    public String getFrequencyCenter(int number_frequency) {
        // A band with no stored label yields the empty string rather than null.
        String name = sharedPreferences.getString(frequency_center + number_frequency, "");
        return name;
    }


    public void setPresetName(String name, int number_preset) {
        editor.putString(preset_name + number_preset, name);
        editor.commit();
    }

    public String getPresetName(int number_preset) {
        String name = sharedPreferences.getString(preset_name + number_preset, "");
        return name;
    }


    /**
     * Takes the level first and the index second; both are int, so a swapped pair still compiles
     * and writes to a different key.
     */
    public void setPresetBandLevel(int level, int number_level) {
        editor.putInt(preset_frequency + number_level, level);
        Log.d("MyLOg", number_level + " : " + level + " SET");
        editor.commit();
    }

    public int getPresetBandLevel(int number_level) {
        int level = sharedPreferences.getInt(preset_frequency + number_level, 0);
        Log.d("MyLog", number_level + " : " + level + " GET");
        return level;
    }


    public void setMaxVolumeRadioButtonPosition(int position) {
        editor.putInt(max_volume_radio_button_position, position);
        editor.commit();
    }

    public int getMaxVolumeRadioButtonPosition() {
        // Defaults to position 1, not 0, when nothing has been stored.
        int position = sharedPreferences.getInt(max_volume_radio_button_position, 1);
        return position;
    }


    public void setChosenThemeColor(int color) {
        editor.putInt(chosen_theme_color, color);
        editor.commit();
    }

    public int getChosenThemeColor() {
        int color = sharedPreferences.getInt(chosen_theme_color, default_theme_color);
        return color;
    }


    /**
     * Opens the file in private mode, so only this app can read it; the editor taken here is
     * shared by all setters of this instance.
     */
    public MyShared(Context context) {
        sharedPreferences = context.getSharedPreferences(my_data, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
}
