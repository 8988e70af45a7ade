package net.quaranor.www.tradertrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.ticker.data.TickersDbHelper;

import net.quaranor.www.finance.Views.CandlestickChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrainerScreenTest {

    @Test
    public void firstLaunchBuildsTickerDatabaseAndDrawsChart() {
        TrainerActivity activity = Screens.launchTrainer();

        assertEquals("Loading stocks…", ShadowToast.getTextOfLatestToast());
        try (Cursor tickers = new TickersDbHelper(activity).getReadableDatabase()
                .rawQuery("select ticker from tickers order by _id", null)) {
            assertEquals(26, tickers.getCount());
            tickers.moveToFirst();
            assertEquals("ACMX", tickers.getString(0));
        }
        CandlestickChartView chart = activity.findViewById(R.id.candlestick_chartview);
        // The chart opens at a random candle past the first 250, with later candles still ahead.
        assertTrue(chart.getRemainingCandleCount() >= 250 && chart.getRemainingCandleCount() < 290);
        assertTrue(chart.getLastClose() > 0);
        assertEquals("$25,000", Screens.text(activity, R.id.portfolio_value_amount_textView));
    }
}
