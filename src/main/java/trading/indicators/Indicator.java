package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * we go from indicators which have one value per day to this
 * MACD has three values: MACD line values, SIGNAL line, and HISTOGRAM
 * RSI is scaled at 0 to 100
 * Stochastics - two lines: K and D which are scaled 0 to 100
 * */

public abstract class Indicator {
    /**
     * Multi-line indicators return one Paint and one value array per line, in the same order.
     */
    public abstract Paint[] getPaints();
    public abstract String getLabel();
    public abstract float[][] getValues();
    public abstract float[][] compute(ArrayList<Bar> bars);
}
