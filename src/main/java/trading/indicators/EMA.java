/*
 * Computes an exponential moving average of closes. It is seeded with the simple average of the
 * oldest period bars and then stepped toward index 0 one bar at a time. The result is kept for
 * getValues and labelled EMA(period).
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * EMA(t) = (Input - EMA(t-1))*(2/(1+Periods)) + EMA(t-1)
 */
public class EMA extends LineIndicator {

    private int period;
    private float[] values;
    private Paint paint;

    public EMA(int period, int color) {
        this.period = period;
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
    }

    public Paint getPaint() {
        return this.paint;
    }

    public String getLabel() {
        return "EMA("+this.period+")";
    }

    public float[] getValues() {
        return this.values;
    }

    public float[] compute(ArrayList<Bar> bars) {
        // The seed takes the oldest period bars and leaves at least one value after it.
        if(this.period >= bars.size())
            return null;

        values = new float[bars.size() - this.period];

        // The smoothing weight is 2/(period+1). Period 9 gives 0.2, so each step moves a fifth of
        // the way toward the new close.
        float factor = (float) 2 / (this.period + 1);
        float sum = 0;
        float firstEMA;

        int counter = 0;

        for (int i = bars.size() - 1; i >= bars.size() - this.period; i--) {
            sum += bars.get(i).close;
            counter++;
        }

        // counter ends equal to period, so a period of 0 seeds with 0 instead of dividing by zero.
        firstEMA = counter > 0 ? sum / counter : 0;
        values[values.length - 1] = firstEMA;

        for(int i = values.length - 2; i >= 0; i--) {
            values[i] = ((bars.get(i).close - values[i+1])*factor) + values[i+1];
        }

        return values;
    }
}
