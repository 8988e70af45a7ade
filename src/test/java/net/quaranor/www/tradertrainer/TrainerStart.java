package net.quaranor.www.tradertrainer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.quaranor.www.finance.Views.CandlestickChartView;
import net.quaranor.www.finance.Views.ChartPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what the screen shows
 * once the first chart is drawn. Not a test: run it with
 * mvn test -Dtest=TrainerStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerStart {

    @Test
    public void start() throws Exception {
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class).setup().get();
        CandlestickChartView chart = activity.findViewById(R.id.candlestick_chartview);
        // The ticker database is built and the chart loaded on background threads.
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (chart.getLastClose() == 0 && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Field panel = TraderFragment.class.getDeclaredField("renderPanel");
        panel.setAccessible(true);
        ChartPanel renderPanel = (ChartPanel) panel.get(activity.getFragmentManager().findFragmentById(R.id.fragment_framelayout));

        System.out.println("Trader Trainer");
        System.out.println("Portfolio value: " + text(activity, R.id.portfolio_value_amount_textView));
        System.out.println("Position value:  " + text(activity, R.id.position_value_amount_textView)
                + " (" + text(activity, R.id.position_value_pct_textView) + ")");
        System.out.println("Profit:          " + text(activity, R.id.profit_amount_textView)
                + " (" + text(activity, R.id.profit_percent_textView) + ")");
        System.out.println("Buttons: " + text(activity, R.id.buy_button) + " | " + text(activity, R.id.sell_button)
                + " | " + text(activity, R.id.auto_advance_button) + " | " + text(activity, R.id.next_button));
        System.out.println("Candles loaded: " + renderPanel.series.size()
                + ", shown candle's close: " + chart.getLastClose());
    }

    private static CharSequence text(TrainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
