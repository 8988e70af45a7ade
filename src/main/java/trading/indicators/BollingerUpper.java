/*
 * Computes the upper Bollinger band, the mean of each window of period closes plus deviation times
 * their population standard deviation, and labels it BB(period,deviation). It repeats
 * BollingerLower's running-sum loop with only the sign changed, so both bands line up index for
 * index when they are built from the same bars.
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public class BollingerUpper extends LineIndicator {

    private int period;
    private int deviation;
    private float[] values;
    private Paint paint;

    public BollingerUpper(int period, int deviation, int color) {
        this.period = period;
        this.deviation = deviation;
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
    }

    public Paint getPaint() {
        return paint;
    }

    public String getLabel() {
        return "BB(" + this.period + "," + this.deviation + ")";
    }

    public float[] getValues() {
        return values;
    }

    public float[] compute (ArrayList<Bar> bars) {
        // Fewer bars than period gives null and leaves the values from any earlier call in place.
        if(this.period > bars.size()) {
            return null;
        }
        values = new float[bars.size() - this.period + 1];

        float sum = 0;
        float average;

        for (int i = bars.size() - 1; i >= 0; i--) {
            sum += bars.get(i).close;

            if (i <= values.length - 1) {
                average = sum / this.period;
                // The spread is recomputed over the whole window each time, dividing by period
                // rather than period-1.
                float sumOfSquaredDistances = 0;
                for (int j = i + this.period - 1; j >= i ; j--) {
                    sumOfSquaredDistances += Math.pow((bars.get(j).close - average), 2);
                }
                values[i] = (float) (average + this.deviation * Math.sqrt((sumOfSquaredDistances / this.period)));
                sum -= bars.get(i + this.period - 1).close;
            }
        }
        return values;
    }
}
