/*
 * Computes the lower Donchian channel: each value is the lowest low among up to period bars older
 * than its index, and the line is labelled DLow(period).
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public class DonchianLow extends LineIndicator {

    private int period;
    private float[] values;
    private Paint paint;

    public DonchianLow(int period, int color) {
        this.period = period;
        this.paint = new Paint();
        this.paint.setStrokeWidth(2);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Scans from startIndex down to endIndex inclusive, starting from Float.MAX_VALUE so that any
     * real low replaces it.
     */
    private float lowestLow(ArrayList<Bar> bars, int startIndex, int endIndex) {
        float lowest = Float.MAX_VALUE;
        for(int i = startIndex; i >= endIndex; i--) {
            if (bars.get(i).low <= lowest) {
                lowest = bars.get(i).low;
            }
        }
        return lowest;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public String getLabel() {
        return "DLow("+this.period+")";
    }

    public float[] getValues() {
        return this.values;
    }

    /**
     * This mirrors DonchianHigh. The window excludes the current bar, and the oldest slot stays 0.
     */
    public float[] compute(ArrayList<Bar> bars) {
        int length = bars.size();

        if(length <= 1)
            return null;

        values = new float[length];

        for(int i = length - 2; i >= 0; i--) {
            // With period 20 and 10 bars the window is clamped at index 9, so values[0] takes the
            // low of bars 1 to 9.
            values[i] = lowestLow(bars, Math.min(i + this.period, length - 1), i+1);
        }

        return values;
    }
}
