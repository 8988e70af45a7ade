package net.quaranor.www.tradertrainer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.quaranor.www.finance.Views.CandlestickChartView;
import net.quaranor.www.finance.Views.ChartPanel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import trading.portfolio.Portfolio;

/** Drives the app's screens as a person does; the trainer's loads run on their own threads. */
public final class Screens {

    private Screens() {
    }

    /** Launches the trainer and waits until its first chart is drawn. */
    static ActivityController<TrainerActivity> launchTrainer() {
        ActivityController<TrainerActivity> controller = Robolectric.buildActivity(TrainerActivity.class).setup();
        waitForChart(controller.get());
        return controller;
    }

    static void waitForChart(Activity activity) {
        CandlestickChartView chart = chart(activity);
        // A close above 0 means bars are loaded; a clickable Next button means the trainer takes
        // input again.
        waitUntil(() -> chart.getLastClose() > 0 && activity.findViewById(R.id.next_button).isClickable());
    }

    /** Runs the main looper until the condition holds, while the app's other threads work. */
    static void waitUntil(BooleanSupplier condition) {
        // 6000 tries of at least 5 ms each give about 30 seconds before failing.
        for (int tries = 0; tries < 6000; tries++) {
            // Posted results of the worker threads only run on the main thread when its looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives the worker threads time between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Opens the settings from the trainer's menu, as the trainer goes to the background. */
    static ActivityController<SettingsActivity> openSettings(ActivityController<TrainerActivity> trainer) {
        shadowOf(trainer.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(trainer.get()).getNextStartedActivity();
        // Paused before the new activity is made and stopped after it, as Android orders a launch.
        trainer.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        trainer.stop();
        return settings;
    }

    /** Leaves the settings by the up arrow; the trainer comes back before the settings are gone. */
    static void closeSettings(ActivityController<SettingsActivity> settings, ActivityController<TrainerActivity> trainer) {
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        settings.pause();
        // The trainer resumes before the settings stop, as Android orders a return.
        trainer.restart().resume();
        settings.stop().destroy();
        // Runs what the trainer posted while resuming.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of a settings list as the screen shows it: its swatch's colour and its texts. */
    static String row(ListView list, int position) {
        // With no view to reuse, the adapter builds a fresh row.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // A child that is not text must have a ColorDrawable background; opaque white shows as
            // "ffffffff".
            shown.append(child instanceof TextView ? ((TextView) child).getText()
                    : Integer.toHexString(((ColorDrawable) child.getBackground()).getColor())).append('|');
        }
        return shown.toString();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static CandlestickChartView chart(Activity activity) {
        return activity.findViewById(R.id.candlestick_chartview);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Picks a radio button in the dialog on screen and presses one of its buttons. */
    static Dialog answer(int radioButton, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioButton).performClick();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times of 0, and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the view at its size on screen, as a frame would, and gives what was drawn. */
    static ShadowLegacyCanvas draw(View view) {
        // The view must be laid out, since createBitmap throws on a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    public static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The paths drawn, each as its paint's colour and stroke width. */
    static List<String> paths(ShadowLegacyCanvas canvas) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            paths.add(Integer.toHexString(canvas.getDrawnPathPaint(i).getColor()) + "/" + canvas.getDrawnPathPaint(i).getStrokeWidth());
        }
        return paths;
    }

    /** The candles shown: one volume bar is drawn under each. */
    static int candles(View chart) {
        ShadowLegacyCanvas canvas = draw(chart);
        int volumeGreen = chart.getContext().getColor(R.color.volume_green);
        int volumeRed = chart.getContext().getColor(R.color.volume_red);
        int count = 0;
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            int color = canvas.getDrawnRect(i).paint.getColor();
            // Only volume bars use these colours, so each match counts one candle.
            if (color == volumeGreen || color == volumeRed) {
                count++;
            }
        }
        return count;
    }

    static Portfolio portfolio(Activity activity) {
        // A private field read by name; renaming it in the fragment breaks this.
        return (Portfolio) field(activity.getFragmentManager().findFragmentById(R.id.fragment_framelayout), "portfolio");
    }

    static ChartPanel renderPanel(Activity activity) {
        return (ChartPanel) field(activity.getFragmentManager().findFragmentById(R.id.fragment_framelayout), "renderPanel");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Dollars as the summary shows them, whole and grouped. */
    static String dollars(float amount) {
        // Default locale, rounded half-even: 30000 gives "$30,000" and 25000.5 gives "$25,000"
        // under a US locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(0);
        return "$" + format.format(amount);
    }
}
