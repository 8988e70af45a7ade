package net.quaranor.www.finance.Views;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trading.indicators.Bar;

@RunWith(RobolectricTestRunner.class)
public class CandlestickChartViewTest {

    @Test
    public void savedDrawingsKeepTheirFormatAndDropMalformedOrUnmatchedEntries() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        CandlestickChartView chart = new CandlestickChartView(RuntimeEnvironment.getApplication(), null);
        chart.setPreferences(preferences);
        ArrayList<Bar> bars = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            bars.add(new Bar(new GregorianCalendar(2015, 2, 20 - i), 10 + i, 12 + i, 9 + i, 11 + i, 1000));
        }
        chart.setDefaultBars(10);
        chart.setCandlesAt(bars, 0);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        preferences.edit().putString("drawable strings",
                "Trendline,1,10.5,3,12.0/Trendline,1,10.5/HorizontalLine,2,11.0,2,11.0/Trendline,1,10.5,10,12.0/").commit();

        chart.loadDrawings();
        chart.saveDrawings();

        assertEquals("Trendline,1,10.5,3,12.0/HorizontalLine,2,11.0,2,11.0/", preferences.getString("drawable strings", ""));
    }
}
