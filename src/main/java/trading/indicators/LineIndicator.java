/*
 * Contract for one-line indicators: compute builds the array that getValues later returns, drawn
 * with getPaint.
 */
package trading.indicators;

import android.graphics.Paint;

import java.util.ArrayList;

public abstract class LineIndicator {
    public abstract Paint getPaint();
    public abstract String getLabel();
    public abstract float[] getValues();
    public abstract float[] compute(ArrayList<Bar> bars);
}
