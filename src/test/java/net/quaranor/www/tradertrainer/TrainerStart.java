package net.quaranor.www.tradertrainer;

import static net.quaranor.www.tradertrainer.Screens.text;

import net.quaranor.www.finance.Views.CandlestickChartView;
import net.quaranor.www.finance.Views.ChartPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what the screen shows
 * once the first chart is drawn. Not a test: run it with
 * mvn test -Dtest=TrainerStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerStart {

    /**
     * Prints the state of a fresh first launch: 25,000 in cash and no position yet.
     */
    @Test
    public void start() {
        // The first launch builds the ticker database, then loads the first chart, on other threads.
        TrainerActivity activity = Screens.launchTrainer().get();
        CandlestickChartView chart = Screens.chart(activity);
        ChartPanel panel = Screens.renderPanel(activity);

        System.out.println("Trader Trainer");
        System.out.println("Portfolio value: " + text(activity, R.id.portfolio_value_amount_textView));
        System.out.println("Position value:  " + text(activity, R.id.position_value_amount_textView)
                + " (" + text(activity, R.id.position_value_pct_textView) + ")");
        System.out.println("Profit:          " + text(activity, R.id.profit_amount_textView)
                + " (" + text(activity, R.id.profit_percent_textView) + ")");
        System.out.println("Buttons: " + text(activity, R.id.buy_button) + " | " + text(activity, R.id.sell_button)
                + " | " + text(activity, R.id.auto_advance_button) + " | " + text(activity, R.id.next_button));
        // The series holds every candle loaded for the ticker, including those ahead of the shown
        // one.
        System.out.println("Candles loaded: " + panel.series.size() + ", shown candle's close: " + chart.getLastClose());
    }
}
