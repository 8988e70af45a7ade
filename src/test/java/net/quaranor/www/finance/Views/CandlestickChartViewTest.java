/*
 * Checks the candlestick chart view with no activity around it: saved drawings survive a load and
 * save round trip, drawing leaves the bars' data alone, scrolling back stays within the list, and
 * date labels carry the right year.
 */
package net.quaranor.www.finance.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import net.quaranor.www.tradertrainer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import trading.indicators.Bar;

@RunWith(RobolectricTestRunner.class)
public class CandlestickChartViewTest {

    @Test
    public void savedDrawingsKeepTheirFormatAndDropMalformedOrUnmatchedEntries() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        CandlestickChartView chart = new CandlestickChartView(RuntimeEnvironment.getApplication(), null);
        chart.setPreferences(preferences);
        chart.setDefaultBars(10);
        // GregorianCalendar months count from zero, so 2 is March.
        chart.setCandlesAt(daily(10, new GregorianCalendar(2015, 2, 20)), 0);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Each entry ends in "/"; the second trendline is short of fields, and the fourth differs
        // from the first only in giving 10 where the first gives 3. Only the first and the
        // horizontal line should come back.
        preferences.edit().putString("drawable strings",
                "Trendline,1,10.5,3,12.0/Trendline,1,10.5/HorizontalLine,2,11.0,2,11.0/Trendline,1,10.5,10,12.0/").commit();

        chart.loadDrawings();
        // Saving rewrites the string from the drawings that were loaded, so the stored value shows
        // exactly what survived.
        chart.saveDrawings();

        assertEquals("Trendline,1,10.5,3,12.0/HorizontalLine,2,11.0,2,11.0/", preferences.getString("drawable strings", ""));
    }

    /** Bars a day apart, newest first, from the given date back. */
    private static ArrayList<Bar> daily(int count, GregorianCalendar newest) {
        ArrayList<Bar> bars = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each bar gets its own clone, since add changes a calendar in place and would
            // otherwise move every bar's date.
            GregorianCalendar date = (GregorianCalendar) newest.clone();
            date.add(GregorianCalendar.DAY_OF_MONTH, -i);
            // Bar i closes at 11 + i, so the newest closes at 11, the next at 12 and the oldest of
            // ten at 20.
            bars.add(new Bar(date, 10 + i, 12 + i, 9 + i, 11 + i, 1000));
        }
        return bars;
    }

    @Test
    public void drawingTheOldestBarKeepsItsCloseAndScrollingBackStaysInTheList() {
        CandlestickChartView chart = new CandlestickChartView(RuntimeEnvironment.getApplication(), null);
        ArrayList<Bar> bars = daily(10, new GregorianCalendar(2015, 2, 20));
        chart.setDefaultBars(10);
        chart.setCandlesAt(bars, 0);

        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(20, bars.get(9).close, 0);

        chart.scrollBy(-1);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // After one step back the last close read is 12, the second-newest bar's.
        assertEquals(12, chart.getLastClose(), 0);
    }

    @Test
    public void aDecemberDateIsLabelledWithItsOwnYear() {
        CandlestickChartView chart = new CandlestickChartView(RuntimeEnvironment.getApplication(), null);
        chart.setDefaultBars(400);
        // Month 11 is December; 400 daily bars reach back into 2014, and the newest must still be
        // labelled "12/20/15".
        chart.setCandlesAt(daily(400, new GregorianCalendar(2015, 11, 20)), 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);

        assertTrue(Screens.texts(Shadow.extract(canvas)).contains("12/20/15"));
    }
}
