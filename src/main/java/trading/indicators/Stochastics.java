/*
 * Computes the 14-bar stochastic oscillator. Raw %K places each close within the high-low range of
 * its window on a 0 to 100 scale. lines[0] smooths it over three bars, and lines[1] is a three-bar
 * average of lines[0] that gives %D. Both rows are filled in one pass from the oldest index toward
 * 0.
 */
package trading.indicators;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class Stochastics extends Indicator {

    private int period = 14;

    private Paint[] paints;

    private float[][] lines;

    public Stochastics() {
        Paint paintKLine = new Paint();
        paintKLine.setColor(Color.CYAN);
        paintKLine.setStyle(Paint.Style.STROKE);
        paintKLine.setStrokeWidth(2);

        Paint paintDLine = new Paint();
        paintDLine.setColor(Color.YELLOW);
        paintDLine.setStyle(Paint.Style.STROKE);
        paintDLine.setStrokeWidth(2);

        this.paints = new Paint[2];
        this.paints[0] = paintKLine;
        this.paints[1] = paintDLine;
    }

    public Paint[] getPaints() {
        return this.paints;
    }

    public String getLabel() {
        return "Stochastics";
    }

    public float[][] getValues() {
        return this.lines;
    }

    public float[][] compute(ArrayList<Bar> bars){

        // More than period bars are needed. For example, 20 bars with period 14 give 7 %K values
        // and 5 %D values.
        if(bars.size() <= this.period)
            return null;

        this.lines = new float[2][];
        this.lines[0] = new float[bars.size() - (this.period - 1)];
        this.lines[1] = new float[bars.size() - this.period - 1];

        float[] fastK = new float[bars.size() - (this.period - 1)];

        float highest;
        float lowest;

        // Walking toward index 0 means fastK and lines[0] at i+1 and i+2 are already set by the
        // time index i averages them.
        for(int i = bars.size() - this.period; i >= 0; i--) {
            highest = Float.MIN_VALUE;
            lowest = Float.MAX_VALUE;

            for (int j = i + this.period - 1; j >= i ; j--) {
                if(bars.get(j).high > highest) {
                    highest = bars.get(j).high;
                }
                if (bars.get(j).low < lowest) {
                    lowest = bars.get(j).low;
                }
            }
            // For example, a close of 105 in a window with a low of 100 and a high of 110 gives
            // 50.
            fastK[i] = (bars.get(i).close-lowest) / (highest - lowest) *100;
            if(i <= this.lines[0].length - 3) {
                this.lines[0][i] = (fastK[i+2] + fastK[i+1] + fastK[i])/3;
            } else {
                // The two oldest entries have no two older values to average, so they keep the raw
                // %K.
                this.lines[0][i] = fastK[i];
            }
            // lines[1] is two shorter than lines[0], so only the indices whose i+2 exists in
            // lines[0] get a %D.
            if(i <= this.lines[1].length - 1) {
                this.lines[1][i] = (this.lines[0][i+2] + this.lines[0][i+1] + this.lines[0][i])/3;
            }
        }
        return this.lines;
    }
}
