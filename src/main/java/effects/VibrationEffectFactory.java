/*
 * Builds the platform's vibration effects for VibratorHelper (API 26 and up).
 */
package effects;

import android.os.VibrationEffect;

public final class VibrationEffectFactory {

    private VibrationEffectFactory() {
    }

    /** The effect that plays each timing at its amplitude once, without repeating. */
    public static VibrationEffect createWaveform(long[] timings, int[] amplitudes) {
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }
}
