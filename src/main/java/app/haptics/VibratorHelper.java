/*
 * Picks the device's default vibrator once at construction, using the API-level-appropriate system
 * service, then plays each VibrationPattern through the newest vibrate call the running platform
 * supports.
 */
package app.haptics;

import pattern.VibrationPattern;
import effects.VibrationEffectFactory;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;

public final class VibratorHelper {

    public final Vibrator vibrator;
    public boolean enabled = false;

    public VibratorHelper(Context context) {
        // API 31 replaced the single vibrator service with VibratorManager, so newer devices fetch
        // their default vibrator through it.
        if (Build.VERSION.SDK_INT >= 31)  {
            vibrator = ((VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        } else {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public final void vibrate(VibrationPattern pattern) {
        // Waveform effects need API 26; older devices take the raw timing pattern.
        if (Build.VERSION.SDK_INT >= 26)  {
            vibrator.vibrate(VibrationEffectFactory.createWaveform(pattern.getTimings(), pattern.getAmplitudes()));
        } else {
            // A repeat index of -1 plays the timing pattern once without looping.
            vibrator.vibrate(pattern.getPattern(), -1);
        }
    }
}
