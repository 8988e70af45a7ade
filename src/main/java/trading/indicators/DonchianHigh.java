/*
 * Computes the upper Donchian channel: each value is the highest high among up to period bars
 * older than its index, and the line is labelled DHigh(period).
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public class DonchianHigh extends LineIndicator {

    private int period;
    private float[] values;
    private Paint paint;

    public DonchianHigh(int period, int color) {
        this.period = period;
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStrokeWidth(2);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Scans backward from startIndex down to endIndex, both inclusive, and returns the largest
     * high it sees.
     */
    private float highestHigh(ArrayList<Bar> bars, int startIndex, int endIndex) {
        float high = Float.MIN_VALUE;
        for(int i = startIndex; i >= endIndex; i--) {
            if (bars.get(i).high >= high) {
                high = bars.get(i).high;
            }
        }
        return high;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public String getLabel() {
        return "DHigh("+this.period+")";
    }

    public float[] getValues() {
        return this.values;
    }

    /**
     * values[i] looks only at the period older bars i+1 to i+period, never bar i itself, so the
     * oldest value is never set and stays 0.
     */
    public float[] compute(ArrayList<Bar> bars) {
        int length = bars.size();
        if(length <= 1)
            return null;

        values = new float[length];

        for(int i = length - 2; i >= 0; i--) {
            // Near the old end the window is cut at the last bar. For example, 5 bars with period
            // 3 give values[3] from bar 4 alone and values[0] from bars 1 to 3.
            values[i] = highestHigh(bars, Math.min(i + this.period, length - 1), i+1);
        }
        return values;
    }
}
