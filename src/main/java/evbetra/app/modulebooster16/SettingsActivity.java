/*
 * Builds the settings screen from what MyShared holds and writes each change straight back to it,
 * so there is no save step. onCreate makes the MyShared instance first; each of the three set-up
 * methods then reads the stored value into its control and only afterwards attaches a listener.
 * The ceiling and colour choices are only stored, with nobody notified. The bass boost is stored
 * on every slider move and, while the booster is on, also pushed to the service as a local
 * broadcast.
 */
package evbetra.app.modulebooster16;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * Writes the settings that the other screens read from MyShared: the boost ceiling, the
 * controllers' colour and the bass boost. MainActivity picks the first two up in onResume.
 */
public class SettingsActivity extends AppCompatActivity {

    MyShared myShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must exist before the set-up calls below, which all read from it and write to it.
        myShared = new MyShared(this);

        setMaxVolumeRadioGroup();
        setThemeColorRadioGroup();
        setBassBoostController();
    }

    /* The position of the checked button, 0 for 20% to 4 for 100%, is what getVolumeBoostMaxValue maps */
    private void setMaxVolumeRadioGroup() {
        RadioGroup maxVolumeRadioGroup = (RadioGroup) findViewById(R.id.max_volume_radio_group);
        ((RadioButton) maxVolumeRadioGroup.getChildAt(myShared.getMaxVolumeRadioButtonPosition())).setChecked(true);

        // Attached only after the stored button is checked, so restoring the saved state does not
        // write it back.
        maxVolumeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a view id, not a position, so it is turned back into the index
                // among the group's children. The stored number is only right while the group
                // holds just the five buttons, in order.
                myShared.setMaxVolumeRadioButtonPosition(group.indexOfChild(findViewById(checkedId)));
            }
        });
    }

    private void setThemeColorRadioGroup() {
        RadioGroup themeColorRadioGroup = (RadioGroup) findViewById(R.id.theme_color_radio_group);
        // Any stored colour other than the controller colour, the default included, checks the
        // default button.
        themeColorRadioGroup.check(myShared.getChosenThemeColor() == Constants.CONTROLLER_THEME_COLOR
                ? R.id.controller_color_radio_button : R.id.default_color_radio_button);

        themeColorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only two values are ever stored: the controller button gives
                // Constants.CONTROLLER_THEME_COLOR, and any other checked id gives
                // MyShared.default_theme_color.
                myShared.setChosenThemeColor(checkedId == R.id.controller_color_radio_button
                        ? Constants.CONTROLLER_THEME_COLOR : MyShared.default_theme_color);
            }
        });
    }

    private void setBassBoostController() {
        SeekBar bassBoostSeekBar = (SeekBar) findViewById(R.id.bass_boost_seek_bar);
        // Set before the listener exists, so showing the stored value neither stores it again nor
        // broadcasts it.
        bassBoostSeekBar.setProgress(myShared.getBassBoost());

        bassBoostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored before the on-check, so the value is kept whether or not the service
                // runs. fromUser is not checked, so changes made in code are stored too.
                myShared.setBassBoost(progress);
                // A running MyService reloads every setting on this broadcast; "2" is the bass boost.
                if (myShared.getIsOn()) {
                    Intent intent = new Intent(MyService.MSERVICEBROADCASTRECEIVERACTION);
                    // The level goes as a decimal string, so progress 700 is sent as "700".
                    intent.putExtra("2", progress + "");
                    LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
