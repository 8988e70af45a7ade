/*
 * Drives the trainer screen end to end under Robolectric: each test starts the activity with
 * launchTrainer, presses buttons, answers the buy and sell dialogs or touches the chart, and then
 * checks the portfolio, the chart's candle counts, the shown texts and the shared preferences.
 * Preferences written before a launch set up the case under test, such as high scores, the launch
 * count and the advance speed. Pause, resume and recreate calls make the activity save or reload
 * its state. Timed behaviour is driven by idling the main looper or advancing the shadow clock, so
 * the order of press, idle and assert matters.
 */
package net.quaranor.www.tradertrainer;

import static net.quaranor.www.tradertrainer.Screens.answer;
import static net.quaranor.www.tradertrainer.Screens.chart;
import static net.quaranor.www.tradertrainer.Screens.dollars;
import static net.quaranor.www.tradertrainer.Screens.launchTrainer;
import static net.quaranor.www.tradertrainer.Screens.portfolio;
import static net.quaranor.www.tradertrainer.Screens.prefs;
import static net.quaranor.www.tradertrainer.Screens.press;
import static net.quaranor.www.tradertrainer.Screens.text;
import static net.quaranor.www.tradertrainer.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import app.ticker.data.TickersDbHelper;

import java.time.Duration;
import java.util.List;

import net.quaranor.www.finance.Views.CandlestickChartView;
import net.quaranor.www.finance.Views.ChartPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import trading.portfolio.Portfolio;
import trading.portfolio.Position;

@RunWith(RobolectricTestRunner.class)
public class TrainerScreenTest {

    @Test
    public void firstLaunchBuildsTickerDatabaseAndDrawsChart() {
        TrainerActivity activity = launchTrainer().get();

        // The toast appears on a first launch, when the ticker table still has to be built; the
        // later test of a new start relies on no toast being shown once the table exists.
        assertEquals("Loading stocks…", ShadowToast.getTextOfLatestToast());
        // Try-with-resources closes the cursor; the query reads the table that the first launch
        // filled, in insertion order by _id.
        try (Cursor tickers = new TickersDbHelper(activity).getReadableDatabase()
                .rawQuery("select ticker from tickers order by _id", null)) {
            assertEquals(26, tickers.getCount());
            tickers.moveToFirst();
            assertEquals("ACMX", tickers.getString(0));
        }
        CandlestickChartView chart = chart(activity);
        // The chart opens at a random candle past the first 250, with later candles still ahead.
        assertTrue(chart.getRemainingCandleCount() >= 250 && chart.getRemainingCandleCount() < 290);
        assertTrue(chart.getLastClose() > 0);
        // A fresh portfolio starts at 25,000, shown with a thousands separator and no cents.
        assertEquals("$25,000", text(activity, R.id.portfolio_value_amount_textView));
    }

    @Test
    public void nextClosesThePositionAndDrawsANewChartWithOverlaysAndOscillator() {
        // Seeding three zero scores lets the closed session's equity take first place, which the
        // high-score assertion below expects; the oscillator flag makes the MACD lines drawn
        // later.
        prefs().edit().putString("High Scores", "0.0,0.0,0.0").putBoolean("Show Oscillator", true).commit();
        TrainerActivity activity = launchTrainer().get();
        CandlestickChartView chart = chart(activity);
        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_100_radioButton, R.id.dialog_buy_buy_button);
        Portfolio portfolio = portfolio(activity);
        // The expected cash after Next closes the 100% long at the shown candle's close; for
        // example, 12,000 cash plus 300 shares at 43.00 gives 24,900.
        float cash = portfolio.getCash() + portfolio.getOpenPositions().get(0).getShares() * chart.getLastClose();

        press(activity, R.id.next_button);
        // Next loads the new chart off the main thread, so the assertions must wait for it.
        Screens.waitForChart(activity);

        assertTrue(portfolio.getOpenPositions().isEmpty());
        assertEquals(cash, portfolio.getCash(), 0.01f);
        // The new equity becomes the first of the three stored scores and the two zeros move down.
        assertEquals(portfolio.getEquity() + ",0.0,0.0", prefs().getString("High Scores", ""));
        assertEquals(dollars(cash), text(activity, R.id.portfolio_value_amount_textView));
        assertEquals("Short", text(activity, R.id.sell_button));
        // The oscillator has values from 35 candles past the oldest: step to where it does.
        while (chart.getRemainingCandleCount() >= 250) {
            press(activity, R.id.auto_advance_button);
        }
        // Screens.draw gives the canvas the chart drew on; the assertions read its text and stroke
        // history.
        ShadowLegacyCanvas canvas = Screens.draw(chart);
        assertTrue(Screens.texts(canvas).containsAll(List.of("SMA(10)", "SMA(50)")));
        // MACD's yellow line and red signal line.
        assertTrue(Screens.paths(canvas).containsAll(List.of("ffffff00/3.0", "ffff0000/3.0")));
    }

    @Test
    public void longOpensThenAddsToALongPosition() {
        TrainerActivity activity = launchTrainer().get();
        float price = chart(activity).getLastClose();

        press(activity, R.id.buy_button);
        // answer is given a radio button and a dialog button and returns the dialog, so its title
        // can be checked.
        Dialog dialog = answer(R.id.buy_percent_50_radioButton, R.id.dialog_buy_buy_button);

        assertEquals("% of Portfolio to Buy (available=100%)", shadowOf(dialog).getTitle());
        Portfolio portfolio = portfolio(activity);
        Position position = portfolio.getOpenPositions().get(0);
        // Half of the 25,000 starting equity buys whole shares only; at a price of 40.30, 12,500 /
        // 40.30 = 310.17, so 310 shares, leaving 25,000 - 12,493 = 12,507 in cash.
        int shares = (int) (12500 / price);
        assertTrue(position.isLong());
        assertEquals(shares, position.getShares());
        assertEquals(25000 - shares * price, portfolio.getCash(), 0.01f);
        assertEquals(dollars(shares * price), text(activity, R.id.position_value_amount_textView));
        assertEquals("Long", text(activity, R.id.buy_button));
        assertEquals("Sell", text(activity, R.id.sell_button));

        float cash = portfolio.getCash();
        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_25_radioButton, R.id.dialog_buy_buy_button);

        // The 25% is taken of equity, still 25,000 because no candle has passed since the first
        // buy; at 40.30 that is 6,250 / 40.30 = 155 shares.
        int added = (int) (6250 / price);
        assertEquals(1, portfolio.getOpenPositions().size());
        // The second buy adds to the same Position object, so the reference taken earlier sees the
        // new share count.
        assertEquals(shares + added, position.getShares());
        assertEquals(cash - added * price, portfolio.getCash(), 0.01f);
        // With no candle advanced the shares are still valued at their buying price, so equity
        // stays at exactly 25,000.
        assertEquals(25000, portfolio.getEquity(), 0.01f);
        assertEquals("$25,000", text(activity, R.id.portfolio_value_amount_textView));
    }

    @Test
    public void sellSellsPartOfTheLongThenClosesIt() {
        TrainerActivity activity = launchTrainer().get();
        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_100_radioButton, R.id.dialog_buy_buy_button);
        // One advance moves the price, so the equity read below differs from 25,000 and tests that
        // the sell uses current values.
        press(activity, R.id.auto_advance_button);
        Portfolio portfolio = portfolio(activity);
        Position position = portfolio.getOpenPositions().get(0);
        int shares = position.getShares();
        float price = chart(activity).getLastClose();
        float equity = portfolio.getEquity();

        press(activity, R.id.sell_button);
        Dialog dialog = answer(R.id.sell_percent_10_radioButton, R.id.dialog_sell_sell_button);

        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("% of Portfolio to Sell (available="));
        // The sell share count is 10% of current equity at the current close, rounded down; for
        // example, equity 25,100 at 50.00 gives 2,510 / 50 = 50 shares.
        int sold = (int) (0.1f * equity / price);
        assertEquals(shares - sold, position.getShares());
        // Selling at the current close turns shares into cash at market value, so equity does not
        // change.
        assertEquals(equity, portfolio.getEquity(), 0.01f);
        assertEquals("Sell", text(activity, R.id.sell_button));

        press(activity, R.id.sell_button);
        // Selling 100% closes the position, leaving only cash equal to the equity before the
        // sells.
        answer(R.id.sell_percent_100_radioButton, R.id.dialog_sell_sell_button);

        assertTrue(portfolio.getOpenPositions().isEmpty());
        assertEquals(equity, portfolio.getCash(), 0.01f);
        assertEquals("Short", text(activity, R.id.sell_button));
        // With no open position the position value and its percentage show as zero.
        assertEquals("$0", text(activity, R.id.position_value_amount_textView));
        assertEquals("0%", text(activity, R.id.position_value_pct_textView));
    }

    @Test
    public void shortOpensAShortThatGainsWhenThePriceFalls() {
        TrainerActivity activity = launchTrainer().get();
        float price = chart(activity).getLastClose();

        press(activity, R.id.sell_button);
        Dialog dialog = answer(R.id.sell_percent_25_radioButton, R.id.dialog_sell_sell_button);

        assertEquals("% of Portfolio to Short (available=100%)", shadowOf(dialog).getTitle());
        Portfolio portfolio = portfolio(activity);
        Position position = portfolio.getOpenPositions().get(0);
        // A quarter of 25,000 opened short at the shown close; at 50.00, 6,250 / 50 = 125 shares.
        int shares = (int) (6250 / price);
        assertTrue(!position.isLong());
        assertEquals(shares, position.getShares());
        // Opening the short takes its cost out of cash just as a long does.
        assertEquals(25000 - shares * price, portfolio.getCash(), 0.01f);
        assertEquals("Cover", text(activity, R.id.buy_button));
        assertEquals("Short", text(activity, R.id.sell_button));

        press(activity, R.id.auto_advance_button);

        float later = chart(activity).getLastClose();
        // The short gains shares times the fall in price; for example, 125 shares falling from
        // 50.00 to 48.00 raise equity to 25,250. The wider 0.05 tolerance allows for float
        // rounding across the two steps.
        assertEquals(25000 + shares * (price - later), portfolio.getEquity(), 0.05f);
        assertEquals(dollars(portfolio.getEquity()), text(activity, R.id.portfolio_value_amount_textView));
    }

    @Test
    public void coverBuysBackPartOfTheShortThenClosesIt() {
        TrainerActivity activity = launchTrainer().get();
        float price = chart(activity).getLastClose();
        press(activity, R.id.sell_button);
        answer(R.id.sell_percent_100_radioButton, R.id.dialog_sell_sell_button);
        // One advance moves the price away from the opening one, so the cover and the final cash
        // depend on the later close.
        press(activity, R.id.auto_advance_button);
        Portfolio portfolio = portfolio(activity);
        Position position = portfolio.getOpenPositions().get(0);
        int shares = position.getShares();
        float later = chart(activity).getLastClose();
        float equity = portfolio.getEquity();

        press(activity, R.id.buy_button);
        Dialog dialog = answer(R.id.buy_percent_10_radioButton, R.id.dialog_buy_buy_button);

        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("% of Portfolio to Cover (available="));
        // The cover count is 10% of current equity at the current close, rounded down, just as for
        // the sell of a long.
        int covered = (int) (0.1f * equity / later);
        assertEquals(shares - covered, position.getShares());
        assertEquals(equity, portfolio.getEquity(), 0.05f);
        assertEquals("Cover", text(activity, R.id.buy_button));

        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_100_radioButton, R.id.dialog_buy_buy_button);

        assertTrue(portfolio.getOpenPositions().isEmpty());
        // After covering every share, cash is the starting 25,000 plus the short's gain or loss
        // per share times the shares first shorted.
        assertEquals(25000 + shares * (price - later), portfolio.getCash(), 0.05f);
        assertEquals("Buy", text(activity, R.id.buy_button));
        assertEquals("$0", text(activity, R.id.position_value_amount_textView));
    }

    @Test
    public void advanceStepsOneCandleAtManualSpeedAndRunsUntilStopAtFastSpeed() {
        ActivityController<TrainerActivity> controller = launchTrainer();
        TrainerActivity activity = controller.get();
        CandlestickChartView chart = chart(activity);
        int start = chart.getRemainingCandleCount();

        // At the speed used by default each press steps exactly one candle and the button keeps
        // its Advance label.
        press(activity, R.id.auto_advance_button);
        press(activity, R.id.auto_advance_button);

        assertEquals(start - 2, chart.getRemainingCandleCount());
        assertEquals("Advance", text(activity, R.id.auto_advance_button));

        // Speed 0 runs the advance on a timer; pause then resume makes the activity read the new
        // preference.
        prefs().edit().putInt("Advance Speed", 0).commit();
        controller.pause().resume();
        press(activity, R.id.auto_advance_button);
        assertEquals("Stop", text(activity, R.id.auto_advance_button));
        // The press steps one candle at once and then one every 500 ms, so 1,000 ms gives two
        // more: from start - 2 to start - 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(start - 5, chart.getRemainingCandleCount());

        press(activity, R.id.auto_advance_button);
        // After Stop, two more seconds pass with no step, which shows the pending timed step was
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals("Advance", text(activity, R.id.auto_advance_button));
        assertEquals(start - 5, chart.getRemainingCandleCount());

        // Stopped and started again within one delay: one candle per 500 ms, not two.
        press(activity, R.id.auto_advance_button);
        // Press starts the run and steps at once to start - 6; 250 ms later Stop, then Start steps
        // again to start - 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        press(activity, R.id.auto_advance_button);
        press(activity, R.id.auto_advance_button);
        // In 900 ms only the new run's step at 500 ms comes, giving start - 8; a step still
        // pending from the stopped run would have added one more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(start - 8, chart.getRemainingCandleCount());
    }

    @Test
    public void summaryMarksTheLongToMarketAndShowsALossInParentheses() {
        TrainerActivity activity = launchTrainer().get();
        CandlestickChartView chart = chart(activity);
        // The rendered panel's series gives access to the candles ahead of the shown one.
        ChartPanel panel = Screens.renderPanel(activity);
        // Step to a candle that the next one closes below, so that a long loses.
        while (panel.series.get(chart.getRemainingCandleCount() - 1).close >= chart.getLastClose()) {
            press(activity, R.id.auto_advance_button);
        }
        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_100_radioButton, R.id.dialog_buy_buy_button);
        Portfolio portfolio = portfolio(activity);
        int shares = portfolio.getOpenPositions().get(0).getShares();
        float cash = portfolio.getCash();

        // This single advance reaches the lower close, so the long is marked at a loss.
        press(activity, R.id.auto_advance_button);

        float value = shares * chart.getLastClose();
        assertEquals(value, portfolio.getPositionsValue(), 0.01f);
        assertEquals(cash + value, portfolio.getEquity(), 0.01f);
        float loss = portfolio.getEquity() - 25000;
        assertTrue(loss < 0);
        assertEquals(dollars(portfolio.getEquity()), text(activity, R.id.portfolio_value_amount_textView));
        assertEquals(dollars(value), text(activity, R.id.position_value_amount_textView));
        // A loss shows in parentheses with its absolute dollar amount inside, so dollars of the
        // negative value is expected to print without a sign.
        assertEquals("(" + dollars(loss) + ")", text(activity, R.id.profit_amount_textView));
        // The percentage is a whole number with an optional minus sign.
        assertTrue(text(activity, R.id.profit_percent_textView).matches("-?\\d+%"));
    }

    @Test
    public void highScoresShowTheTopThreeAndTheLevelReached() {
        // Scores are stored as comma-separated doubles, best first; a top score of 60,000 gives
        // the Trader status with 100,000 as the next threshold.
        prefs().edit().putString("High Scores", "60000.0,40000.0,26000.0").commit();
        TrainerActivity activity = launchTrainer().get();

        shadowOf(activity).clickMenuItem(R.id.high_scores);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your status: Trader", shadowOf(dialog).getTitle());
        assertEquals("High Scores:\n\n          1. $60,000\n          2. $40,000\n          3. $26,000\n\n"
                + "Score $100,000\n          to become Senior Trader", shadowOf(dialog).getMessage());

        // The preference is read again each time the menu item is clicked, with no relaunch
        // needed.
        prefs().edit().putString("High Scores", "2000000.0,40000.0,26000.0").commit();
        shadowOf(activity).clickMenuItem(R.id.high_scores);

        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your status: Market Wizard", shadowOf(dialog).getTitle());
        // At the highest status the message ends after the third score, with no further target.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("3. $26,000\n\n"));
    }

    @Test
    public void drawingsArePlacedByTouchDraggedDeletedAndRestoredAfterPause() {
        ActivityController<TrainerActivity> controller = launchTrainer();
        TrainerActivity activity = controller.get();
        CandlestickChartView chart = chart(activity);
        // Drawing once first lays out the chart so that touch coordinates map to candles and
        // prices.
        Screens.draw(chart);

        shadowOf(activity).clickMenuItem(R.id.menu_draw);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_draw_listView);
        assertEquals("Trend Line", list.getAdapter().getItem(0));
        assertEquals("Horizontal Line", list.getAdapter().getItem(1));
        // Item 0 picks the trend line; the down, move and up gestures then place its two ends at
        // (60, 60) and (200, 200).
        shadowOf(list).performItemClick(0);
        touch(chart, MotionEvent.ACTION_DOWN, 60, 60);
        touch(chart, MotionEvent.ACTION_MOVE, 200, 200);
        touch(chart, MotionEvent.ACTION_UP, 200, 200);
        shadowOf(activity).clickMenuItem(R.id.menu_draw);
        // Item 1 picks the horizontal line, placed by a single tap at (120, 100).
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_draw_listView)).performItemClick(1);
        touch(chart, MotionEvent.ACTION_DOWN, 120, 100);
        touch(chart, MotionEvent.ACTION_UP, 120, 100);
        // Pausing writes the drawings to the preference; resuming right after keeps the activity
        // live for the next steps.
        controller.pause();
        String placed = prefs().getString("drawable strings", "");
        controller.resume();

        // Each drawing is saved as its type and comma-separated values ending in a slash; the
        // string is also the failure message.
        assertTrue(placed, placed.matches("Trendline,[^/]+/HorizontalLine,[^/]+/"));
        // Two trend line handles and one horizontal line handle.
        assertEquals(3, Screens.draw(chart).getCirclePaintHistoryCount());

        // Touching at (200, 200) grabs the trend line's second handle and drags it to (240, 150).
        touch(chart, MotionEvent.ACTION_DOWN, 200, 200);
        touch(chart, MotionEvent.ACTION_MOVE, 240, 150);
        touch(chart, MotionEvent.ACTION_UP, 240, 150);
        controller.pause();
        String dragged = prefs().getString("drawable strings", "");
        controller.resume();

        // Splitting on commas and slashes puts the type at index 0, the first end at 1 and 2 and
        // the second end at 3 and 4, so only the dragged end should change.
        String[] before = placed.split("[,/]");
        String[] after = dragged.split("[,/]");
        assertEquals(before[1] + before[2], after[1] + after[2]);
        assertNotEquals(before[3] + before[4], after[3] + after[4]);
        assertEquals(3, Screens.draw(chart).getCirclePaintHistoryCount());

        shadowOf(activity).clickMenuItem(R.id.menu_draw);
        // Delete clears every drawing and leaves an empty string in the preference, not a missing
        // key.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_draw_delete_button).performClick();

        assertEquals("", prefs().getString("drawable strings", null));
        assertEquals(0, Screens.draw(chart).getCirclePaintHistoryCount());
    }

    @Test
    public void horizontalDragNarrowsAndWidensTheChart() {
        TrainerActivity activity = launchTrainer().get();
        CandlestickChartView chart = chart(activity);
        // Screens.candles gives how many candles the chart currently shows.
        int shown = Screens.candles(chart);

        touch(chart, MotionEvent.ACTION_DOWN, 200, 100);
        // Two moves of 50 px to the left each narrow the chart, hence at least two candles fewer.
        touch(chart, MotionEvent.ACTION_MOVE, 150, 100);
        touch(chart, MotionEvent.ACTION_MOVE, 100, 100);
        touch(chart, MotionEvent.ACTION_UP, 100, 100);
        int narrowed = Screens.candles(chart);
        touch(chart, MotionEvent.ACTION_DOWN, 100, 100);
        // One move of 50 px to the right widens it again but never past the starting count.
        touch(chart, MotionEvent.ACTION_MOVE, 150, 100);
        touch(chart, MotionEvent.ACTION_UP, 150, 100);

        // Each move left drops at least one candle; a move right adds some back, up to the oldest.
        int widened = Screens.candles(chart);
        assertTrue(narrowed <= shown - 2);
        assertTrue(widened > narrowed && widened <= shown);
    }

    @Test
    public void stateCarriesOverARecreationAndANewStart() {
        ActivityController<TrainerActivity> controller = launchTrainer();
        TrainerActivity activity = controller.get();
        press(activity, R.id.buy_button);
        answer(R.id.buy_percent_50_radioButton, R.id.dialog_buy_buy_button);
        press(activity, R.id.auto_advance_button);
        float close = chart(activity).getLastClose();
        int remaining = chart(activity).getRemainingCandleCount();
        String value = text(activity, R.id.portfolio_value_amount_textView);

        controller.recreate();
        // Idling runs the work the recreated activity has posted, so its chart and texts are set
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TrainerActivity recreated = controller.get();
        assertEquals(close, chart(recreated).getLastClose(), 0f);
        assertEquals(remaining, chart(recreated).getRemainingCandleCount());
        assertEquals(value, text(recreated, R.id.portfolio_value_amount_textView));

        float equity = portfolio(recreated).getEquity();
        // Destroying ends the session; the next launch is expected to start with the earlier
        // equity as cash and no positions.
        controller.pause().stop().destroy();
        // The toast count is taken here because the second launch must show none, the ticker table
        // already existing.
        int toasts = ShadowToast.shownToastCount();
        TrainerActivity next = launchTrainer().get();

        assertEquals(equity, portfolio(next).getCash(), 0.01f);
        assertTrue(portfolio(next).getOpenPositions().isEmpty());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void ratePromptShowsOnceAfterFiftyLoadsAndOpensTheStore() {
        // The stored count of 49 is raised to 50 by the Next press below, which brings the rate
        // prompt.
        prefs().edit().putInt("number launches", 49).commit();
        TrainerActivity activity = launchTrainer().get();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // Registering the store activity with a launcher filter makes the package manager report
        // the store as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, launcher);
        // The dialogs shown so far are counted so that exactly one more is expected.
        int dialogs = ShadowDialog.getShownDialogs().size();

        press(activity, R.id.next_button);
        Screens.waitForChart(activity);

        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Rate this app", shadowOf(rate).getTitle());
        rate.findViewById(R.id.dialog_rate_ok_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // OK starts an activity inside the store package with a market URI for this app's id.
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", intent.getComponent().getClassName());
        assertEquals("market://details?id=net.example.tradertrainer", intent.getDataString());

        // A second load at count 51 shows no further dialog, so the prompt appears once only.
        press(activity, R.id.next_button);
        Screens.waitForChart(activity);

        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptWithoutTheStoreClosesAndOpensNothing() {
        // At 50 the prompt already shows during the launch itself; with no store registered, OK
        // starts no activity.
        prefs().edit().putInt("number launches", 50).commit();
        TrainerActivity activity = launchTrainer().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate_ok_button).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The interstitials shown: the app logs each one. */
    private static int adsShown() {
        // Counts log entries tagged "TAG" with the exact shown message; the log starts empty in
        // each test.
        return (int) ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.equals("The ad was shown.")).count();
    }

    /**
     * The Config line has Robolectric instrument the fragment class. Next presses at 61, 122 and
     * 182 s: an ad at 61 s, none at 122 s (61 s after it, under 120), and a second at 182 s (121 s
     * after it).
     */
    @Test
    @Config(instrumentedPackages = "net.quaranor.www.tradertrainer.TraderFragment")
    public void interstitialShowsOnceItsGrowingIntervalHasPassed() {
        TrainerActivity activity = launchTrainer().get();
        int[] shown = new int[3];
        int[] waits = {61, 61, 60};
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(waits[i]));
            press(activity, R.id.next_button);
            Screens.waitForChart(activity);
            shown[i] = adsShown();
        }

        // Shown after 60 s; then the interval is 120 s, so not 61 s later but 121 s later.
        assertEquals(List.of(1, 1, 2), List.of(shown[0], shown[1], shown[2]));
    }

    @Test
    @Config(instrumentedPackages = "net.quaranor.www.tradertrainer.TraderFragment")
    public void interstitialTimerRunsOnAcrossAVisitToTheSettings() {
        // 40 s before the settings visit plus 21 s after it add up to 61 s, past the first
        // 60-second interval, only if the timer keeps running while settings are open.
        ActivityController<TrainerActivity> trainer = launchTrainer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        Screens.closeSettings(Screens.openSettings(trainer), trainer);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));

        press(trainer.get(), R.id.next_button);
        Screens.waitForChart(trainer.get());

        assertEquals(1, adsShown());
    }

    @Test
    public void nextWithoutANetworkKeepsTheChartAndSaysSo() {
        TrainerActivity activity = launchTrainer().get();
        CandlestickChartView chart = chart(activity);
        float close = chart.getLastClose();
        int remaining = chart.getRemainingCandleCount();
        // A null active network makes the app report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        press(activity, R.id.next_button);
        // One idle lets the toast show; the chart's close and remaining count stay as they were,
        // so no new chart was loaded.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Unable to connect to internet", ShadowToast.getTextOfLatestToast());
        assertEquals(close, chart.getLastClose(), 0f);
        assertEquals(remaining, chart.getRemainingCandleCount());
    }
}
