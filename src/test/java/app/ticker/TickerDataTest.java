/*
 * Checks two data paths under Robolectric: the price-history fetcher reading CSV files served as
 * raw resources, and the tickers database helper inserting rows and clearing them on upgrade.
 */
package app.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ticker.data.Ticker;
import app.ticker.data.TickersDbHelper;
import app.ticker.history.PriceHistoryFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trading.indicators.Bar;

@RunWith(RobolectricTestRunner.class)
public class TickerDataTest {

    private static final String HEADER = "Date,Open,High,Low,Close,Volume,Adj Close\n";

    @Test
    public void fetcherPassesOverFilesWithNoRowsOrABadRow() {
        // The first file has only a header, the second has a good row followed by one short of the
        // Adj Close column, and the third has two good rows; only the third should yield bars.
        List<String> files = new ArrayList<>(List.of(
                HEADER,
                HEADER + "3/9/2015,1,2,0.5,1.5,100,1.5\n3/6/2015,1,2,0.5,1.5,100\n",
                HEADER + "3/7/2015,1.25,2,0.5,1.5,1000,1.4\n3/6/2015,2,3,1,2.5,2000,2.5\n"));
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Each openRawResource call serves and removes the next file whatever the id, so an empty
        // list afterwards shows the fetcher opened all three.
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(files.remove(0).getBytes());
            }
        };

        ArrayList<Bar> bars = new PriceHistoryFetcher(resources).fetchPriceHistory("", true, 20);

        assertTrue(files.isEmpty());
        assertEquals(2, bars.size());
        // Bars come newest first: 3/7/2015 before 3/6/2015, whose close is 2.5.
        Bar newest = bars.get(0);
        assertEquals(Calendar.MARCH, newest.date.get(Calendar.MONTH));
        assertEquals(7, newest.date.get(Calendar.DAY_OF_MONTH));
        assertEquals(2015, newest.date.get(Calendar.YEAR));
        assertEquals(1.25f, newest.open, 0);
        assertEquals(1.5f, newest.close, 0);
        assertEquals(1000, newest.volume);
        assertEquals(2.5f, bars.get(1).close, 0);
    }

    @Test
    public void tickersGoInTogetherAndAnUpgradeDropsThem() {
        TickersDbHelper helper = new TickersDbHelper(RuntimeEnvironment.getApplication());
        ArrayList<Ticker> tickers = new ArrayList<>(List.of(new Ticker("AAA", "Alpha"), new Ticker("BBB", "")));

        helper.insertTickers(tickers);

        SQLiteDatabase db = helper.getReadableDatabase();
        // insertTickers must close its transaction before returning.
        assertTrue(!db.inTransaction());
        try (Cursor rows = db.rawQuery("select ticker, search_value from tickers order by _id", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("AAA", rows.getString(0));
            // search_value joins the ticker and its name with one space.
            assertEquals("AAA Alpha", rows.getString(1));
        }

        // After an upgrade from version 1 to 2 the table still exists, since the count query runs,
        // but it holds no rows.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

        try (Cursor rows = db.rawQuery("select count(*) from tickers", null)) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
    }
}
