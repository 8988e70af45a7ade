/*
 * Computes Wilder's 14-bar RSI from closes into a single row. Per-bar gains and losses are
 * averaged over the oldest 14 changes and then smoothed toward index 0. Each step maps the ratio
 * of average gain to average loss onto a 0 to 100 scale.
 */
package trading.indicators;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class RSI extends Indicator{

    private int period = 14;

    private Paint[] paints;

    private float[][] values;

    public RSI(){

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        this.paints = new Paint[1];
        this.paints[0] = paint;
    }

    public Paint[] getPaints() {
        return this.paints;
    }

    public String getLabel() {
        return "Wilder's RSI";
    }

    public float[][] getValues() {
        return this.values;
    }

    public float[][] compute(ArrayList<Bar> bars){

        float gain = 0;
        float loss = 0;

        if(this.period + 1 > bars.size())
            return null;

        this.values = new float[1][bars.size() - this.period];

        // gains[i] and losses[i] hold the rise or fall from bar i+1 to bar i, and at least one of
        // them is 0. For example, 20 bars give 19 changes.
        float[] gains = new float[bars.size() - 1];
        float[] losses = new float[bars.size() - 1];

        for (int i = bars.size() - 2; i >= 0; i--) {
            float change = bars.get(i).close - bars.get(i+1).close;
            gains[i] = Math.max(0, change);
            losses[i] = Math.max(0, change*-1);
        }

        for (int i = gains.length - 1; i >= gains.length - this.period; i--) {
            gain += gains[i];
            loss += losses[i];
        }

        gain = gain/this.period;
        loss = loss/this.period;

        // A zero average loss makes gain/loss infinite in float arithmetic, which gives an RSI of
        // 100 whenever there was any gain.
        values[0][values[0].length - 1] = 100 - (100/(1 + (gain/loss)));

        // Wilder's smoothing of the average gain and loss
        for (int i = gains.length - this.period - 1; i >= 0; i--) {
            gain = ((gain * (this.period - 1)) + gains[i])/this.period;
            loss = ((loss * (this.period - 1)) + losses[i])/this.period;
            values[0][i] = 100 - (100/(1 + (gain/loss)));
        }

        return this.values;
    }
}
