/*
 * A vibration as segments: each lasts timings[i] milliseconds at amplitudes[i] (0 to 255, where
 * 0 is off). getPattern gives the same vibration in the older vibrate(long[], int) form.
 */
package pattern;

import java.util.ArrayList;
import java.util.List;

public final class VibrationPattern {

    private final long[] timings;
    private final int[] amplitudes;

    public VibrationPattern(long[] timings, int[] amplitudes) {
        this.timings = timings;
        this.amplitudes = amplitudes;
    }

    public long[] getTimings() {
        return timings;
    }

    public int[] getAmplitudes() {
        return amplitudes;
    }

    /**
     * Off and on durations alternating, starting with an off one; neighbouring segments that are
     * both on or both off are joined. Example: on 100, on 50, off 30, on 20 gives 0, 150, 30, 20.
     */
    public long[] getPattern() {
        List<Long> durations = new ArrayList<>();
        boolean on = false;
        long duration = 0;
        for (int i = 0; i < timings.length; i++) {
            if ((amplitudes[i] != 0) != on) {
                durations.add(duration);
                duration = 0;
                on = !on;
            }
            duration += timings[i];
        }
        durations.add(duration);
        long[] pattern = new long[durations.size()];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = durations.get(i);
        }
        return pattern;
    }
}
