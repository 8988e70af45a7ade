/*
 * Computes the lower Bollinger band: for each window of period closes, the mean minus deviation
 * times the population standard deviation of those closes. compute stores the result that
 * getValues returns, and the label is empty.
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public class BollingerLower extends LineIndicator {

    private int period;
    private int deviation;
    private float[] values;
    private Paint paint;

    public BollingerLower(int period, int deviation, int color) {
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
        return "";
    }

    public float[] getValues() {
        return values;
    }

    public float[] compute (ArrayList<Bar> bars) {
        if(this.period > bars.size()) {
            return null;
        }
        // values[i] covers bars i to i+period-1, so 5 bars with period 3 give 3 values.
        values = new float[bars.size() - this.period + 1];

        float sum = 0;
        float average;

        for (int i = bars.size() - 1; i >= 0; i--) {
            sum += bars.get(i).close;

            // Here sum holds exactly period closes, bars i to i+period-1. The oldest of them is
            // removed after use, so the next window starts with period-1 closes.
            if (i <= values.length - 1) {
                average = sum / this.period;
                float sumOfSquaredDistances = 0;
                for (int j = i + this.period - 1; j >= i ; j--) {
                    sumOfSquaredDistances += Math.pow((bars.get(j).close - average), 2);
                }
                values[i] = (float) (average - this.deviation * Math.sqrt((sumOfSquaredDistances / this.period)));
                sum -= bars.get(i + this.period - 1).close;
            }
        }
        return values;
    }
}
