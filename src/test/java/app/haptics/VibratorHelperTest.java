/*
 * Checks VibratorHelper under Robolectric. One test plays a VibrationPattern and reads back, from
 * the shadow of the default vibrator, what was played; the other checks the older on/off form that
 * getPattern gives.
 */
package app.haptics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.VibratorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pattern.VibrationPattern;

@RunWith(RobolectricTestRunner.class)
public class VibratorHelperTest {
  /**
   * Four segments. The third is the only one with amplitude 0, so getPattern must join the first
   * two into one on duration: 100 + 50 = 150.
   */
  private final long[] timings = {100, 50, 30, 20};
  private final int[] amplitudes = {255, 128, 0, 64};

  @Test
  public void playsThePatternOnceOnTheDefaultVibrator() {
    Context context = RuntimeEnvironment.getApplication();

    new VibratorHelper(context).vibrate(new VibrationPattern(timings, amplitudes));

    VibratorManager manager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
    assertArrayEquals(timings, shadowOf(manager.getDefaultVibrator()).getPattern());
    // -1 is the repeat value that VibrationEffectFactory passes, so the waveform plays once and
    // does not loop.
    assertEquals(-1, shadowOf(manager.getDefaultVibrator()).getRepeat());
  }

  @Test
  public void theOlderFormAlternatesOffAndOnFromAnOffDuration() {
    assertArrayEquals(new long[] {0, 150, 30, 20}, new VibrationPattern(timings, amplitudes).getPattern());
  }
}
