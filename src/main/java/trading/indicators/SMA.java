/*
 * Computes a simple moving average of closes with a running sum: values[k] is the mean of bars k
 * to k+period-1, and the line is labelled SMA(period).
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public class SMA extends LineIndicator {

    private int period;
    private float[] values;
    private Paint paint;

    public SMA(int period, int color) {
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
        return "SMA("+this.period+")";
    }

    public float[] getValues() {
        return this.values;
    }

    public float[] compute (ArrayList<Bar> bars) {
        if(this.period > bars.size()) {
            return null;
        }
        values = new float[bars.size() - this.period + 1];
        float average;
        float sum = 0;

        for (int i = 0; i <= this.period - 1; i++) {
            sum += bars.get(i).close;
        }
        values[0] = sum / this.period;

        // Each step drops the close that leaves the window and adds the one that enters it. For
        // example, period 3 over 5 bars gives values[1] from bars 1 to 3 when j is 3.
        for (int j = period; j <= bars.size() - 1; j++) {
            sum -= bars.get(j - period).close;
            sum += bars.get(j).close;
            average = sum / this.period;
            values[j - (this.period - 1)] = average;
        }
        return values;
    }
}
