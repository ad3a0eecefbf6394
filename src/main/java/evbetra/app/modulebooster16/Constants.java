/*
 * Holds app-wide constants: a ratio, the notification icon resource and a theme color parsed from
 * a hex string.
 */
package evbetra.app.modulebooster16;

import android.graphics.Color;

public class Constants {
    public static final float RATIO = 1.4f;

    public static final int notification_icon=R.drawable.speaker_notification;
    public final static int CONTROLLER_THEME_COLOR = Color.parseColor("#d67500");

}
