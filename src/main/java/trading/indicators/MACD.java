/*
 * Computes MACD from closes. A 12-bar EMA minus a 26-bar EMA gives the MACD line, a 9-bar EMA of
 * that line gives the signal, and their difference gives the histogram. Each EMA is seeded with
 * the plain average of its oldest inputs and then stepped toward index 0. compute stores the three
 * rows in lines, in the same order as paints: MACD, signal, histogram.
 */
package trading.indicators;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class MACD extends Indicator {

    /**
     * The periods are fixed; no constructor or setter changes them.
     */
    private int fastPeriod = 12;
    private int slowPeriod = 26;
    private int signalPeriod = 9;

    private Paint[] paints;

    private float[][] lines;

    public MACD() {
        Paint paintMACD = new Paint();
        paintMACD.setColor(Color.YELLOW);
        paintMACD.setStyle(Paint.Style.STROKE);
        paintMACD.setStrokeWidth(3);

        Paint paintSignal = new Paint();
        paintSignal.setColor(Color.RED);
        paintSignal.setStyle(Paint.Style.STROKE);
        paintSignal.setStrokeWidth(3);

        Paint paintHistogram = new Paint();
        paintHistogram.setColor(Color.CYAN);
        // The histogram paint fills shapes, while the two line paints only stroke.
        paintHistogram.setStyle(Paint.Style.FILL_AND_STROKE);

        this.paints = new Paint[3];
        this.paints[0] = paintMACD;
        this.paints[1] = paintSignal;
        this.paints[2] = paintHistogram;
    }

    public Paint[] getPaints() {
        return this.paints;
    }

    public String getLabel() {
        return "MACD";
    }

    public float[][] getValues() {
        return this.lines;
    }

    /**
     * The bars must be more than the slow period plus the signal period. For example, 100 bars
     * give 100-26-9 = 65 outputs.
     */
    public float[][] compute(ArrayList<Bar> bars) {

        if((this.slowPeriod + signalPeriod) >= bars.size())
            return null;

        // Every row is as long as the signal line, the shortest of the series.
        this.lines = new float[3][(bars.size() - this.slowPeriod - signalPeriod)];

        float factor;
        float sum;

        // Indexed like bars. With 100 bars it has 88 entries, and the last one is the seed average
        // of the oldest 12 closes.
        float[] fastEMA = new float[bars.size() - this.fastPeriod];
        factor = (float) 2/(this.fastPeriod + 1);
        sum = 0;
        int counter = 0;

        for (int i = bars.size() - 1; i >= bars.size() - this.fastPeriod; i--) {
            sum += bars.get(i).close;
            counter++;
        }
        fastEMA[fastEMA.length - 1] = counter > 0 ? sum/counter : 0;

        for (int i = fastEMA.length - 2; i >= 0; i--) {
            fastEMA[i] = ((bars.get(i).close - fastEMA[i+1])*factor )+ fastEMA[i+1];
        }


        // Built the same way with period 26, so 100 bars give 74 entries.
        float[] slowEMA = new float[bars.size() - this.slowPeriod];
        factor = (float) 2/(this.slowPeriod + 1);
        sum = 0;
        counter = 0;

        for (int i = bars.size() - 1; i >= bars.size() - this.slowPeriod; i--) {
            sum += bars.get(i).close;
            counter++;
        }
        slowEMA[slowEMA.length - 1] = counter > 0 ? sum /counter : 0;

        for (int i = slowEMA.length - 2; i >= 0; i--) {
            slowEMA[i] = ((bars.get(i).close - slowEMA[i+1])*factor) + slowEMA[i+1];
        }


        float[] macdLine = new float[(bars.size() - slowPeriod)];

        // Only the first size-26 fast entries are used, which pairs both EMAs at the same bar
        // index.
        for(int i = macdLine.length - 1; i >= 0; i--) {
            macdLine[i] = fastEMA[i] - slowEMA[i];
        }

        // The signal is an EMA over macdLine itself, so its seed averages the 9 oldest MACD
        // values. 74 MACD values give 65 signal values.
        float[] signalLine = new float[(macdLine.length - this.signalPeriod)];
        factor = (float) 2/(this.signalPeriod + 1);
        sum = 0;
        counter = 0;

        for (int i = macdLine.length - 1; i >= macdLine.length - this.signalPeriod; i--) {
            sum += macdLine[i];
            counter++;
        }
        signalLine[signalLine.length - 1] = (counter > 0) ? sum / counter : 0;

        for (int i = signalLine.length - 2; i >= 0; i--) {
            signalLine[i] = ((macdLine[i] - signalLine[i+1])*factor) + signalLine[i+1];
        }

        // Copies the newest lines[0].length entries and drops the older MACD values that have no
        // signal value.
        for (int i = this.lines[0].length - 1; i >= 0; i--) {
            this.lines[0][i] = macdLine[i];
            this.lines[1][i] = signalLine[i];
            this.lines[2][i] = macdLine[i] - signalLine[i];
        }

        return this.lines;
    }
}
