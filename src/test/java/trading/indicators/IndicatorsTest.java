package trading.indicators;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each indicator against numbers worked by hand; index 0 is the newest bar. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest {

    /**
     * Each bar's high and low lie 1 above and 1 below its close, which gives a range of 2.
     */
    private static ArrayList<Bar> closes(float... closes) {
        ArrayList<Bar> bars = new ArrayList<>();
        for (float close : closes) {
            bars.add(new Bar(new GregorianCalendar(), close, close + 1, close - 1, close, 1000));
        }
        return bars;
    }

    /**
     * Open and close are set at the low, so only the highs and lows matter.
     */
    private static ArrayList<Bar> highsAndLows(float[] highs, float[] lows) {
        ArrayList<Bar> bars = new ArrayList<>();
        for (int i = 0; i < highs.length; i++) {
            bars.add(new Bar(new GregorianCalendar(), lows[i], highs[i], lows[i], lows[i], 1000));
        }
        return bars;
    }

    @Test
    public void movingAveragesAndBollingerBands() {
        ArrayList<Bar> bars = closes(5, 4, 3, 2, 1);

        // Windows {5,4,3}, {4,3,2} and {3,2,1}: one value per full window, newest first.
        assertArrayEquals(new float[] {4, 3, 2}, new SMA(3, Color.WHITE).compute(bars), 1e-5f);
        // Seeded with the mean of the three oldest closes (2), then one step at a factor of 0.5.
        assertArrayEquals(new float[] {3.5f, 2}, new EMA(3, Color.WHITE).compute(bars), 1e-5f);
        // Each window of three steps of one has a population deviation of sqrt(2/3).
        float band = (float) (2 * Math.sqrt(2 / 3.0));
        assertArrayEquals(new float[] {4 + band, 3 + band, 2 + band}, new BollingerUpper(3, 2, Color.WHITE).compute(bars), 1e-5f);
        assertArrayEquals(new float[] {4 - band, 3 - band, 2 - band}, new BollingerLower(3, 2, Color.WHITE).compute(bars), 1e-5f);
        // With too few bars for the period, the result is null rather than an empty array; EMA
        // needs more bars than its period.
        assertNull(new SMA(6, Color.WHITE).compute(bars));
        assertNull(new EMA(5, Color.WHITE).compute(bars));
    }

    @Test
    public void donchianChannelsLookAtTheOlderBarsOnly() {
        ArrayList<Bar> bars = highsAndLows(new float[] {5, 9, 4, 7, 8}, new float[] {5, 1, 4, 3, 2});

        // Each window holds the two bars before the current one.
        assertArrayEquals(new float[] {9, 7, 8, 8, 0}, new DonchianHigh(2, Color.WHITE).compute(bars), 0);
        // The second-oldest bar's window holds just the oldest bar; the oldest, with nothing
        // before it, gets 0.
        assertArrayEquals(new float[] {1, 3, 2, 2, 0}, new DonchianLow(2, Color.WHITE).compute(bars), 0);
    }

    @Test
    public void wildersRsiSmoothsTheAverageGainAndLoss() {
        // The oldest 14 changes alternate +2 and -1 (RS 2); the newest is a fall of 3.5.
        ArrayList<Bar> bars = closes(53.5f, 57, 58, 56, 57, 55, 56, 54, 55, 53, 54, 52, 53, 51, 52, 50);

        float[][] rsi = new RSI().compute(bars);

        // Wilder step from averages of 1 and 0.5: gain 13/14, loss (13 × 0.5 + 3.5)/14 = 10/14, so
        // RS is 1.3.
        assertArrayEquals(new float[] {100 - 100 / 2.3f, 100 - 100 / 3f}, rsi[0], 1e-3f);
        // Fourteen bars give only 13 changes, too few for a 14-period RSI.
        assertNull(new RSI().compute(closes(new float[14])));
    }

    @Test
    public void macdLineSignalAndHistogram() {
        float[] closes = new float[40];
        java.util.Arrays.fill(closes, 10);
        closes[0] = 20;

        float[][] macd = new MACD().compute(closes(closes));

        // A jump of 10 on the newest bar moves the 12 and 26 bar EMAs by 10*2/13 and 10*2/27.
        float line = 20 / 13f - 20 / 27f;
        assertArrayEquals(new float[] {line, 0, 0, 0, 0}, macd[0], 1e-5f);
        // The 9-bar signal EMA moves by 2/10 of the line, and the histogram is the line minus the
        // signal.
        assertArrayEquals(new float[] {line * 0.2f, 0, 0, 0, 0}, macd[1], 1e-5f);
        assertArrayEquals(new float[] {line * 0.8f, 0, 0, 0, 0}, macd[2], 1e-5f);
        // Thirty-five bars are too few for a 26-bar EMA followed by a 9-bar signal.
        assertNull(new MACD().compute(closes(new float[35])));
    }

    @Test
    public void stochasticsPlacesTheCloseInItsFourteenBarRange() {
        float[] closes = new float[18];
        for (int i = 0; i < closes.length; i++) {
            closes[i] = 30 - i;
        }

        float[][] stochastics = new Stochastics().compute(closes(closes));

        // Each close is 14 above the lowest low of its window, which spans 15.
        float k = 1400 / 15f;
        assertArrayEquals(new float[] {k, k, k, k, k}, stochastics[0], 1e-3f);
        assertArrayEquals(new float[] {k, k, k}, stochastics[1], 1e-3f);
        assertNull(new Stochastics().compute(closes(new float[14])));
    }
}
