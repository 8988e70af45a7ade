package net.quaranor.www.tradertrainer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.quaranor.www.finance.Views.CandlestickChartView;

import org.robolectric.Robolectric;

/** Drives the app's screens as Android does: the trainer's loads run on their own threads. */
final class Screens {

    private Screens() {
    }

    /** Launches the trainer and waits until its first chart is drawn. */
    static TrainerActivity launchTrainer() {
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class).setup().get();
        waitForChart(activity);
        return activity;
    }

    static void waitForChart(Activity activity) {
        CandlestickChartView chart = activity.findViewById(R.id.candlestick_chartview);
        waitUntil(() -> chart.getLastClose() > 0 && activity.findViewById(R.id.next_button).isClickable());
    }

    /** Runs the main looper until the condition holds, while the app's other threads work. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
