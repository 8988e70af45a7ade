/*
 * Drives the settings screen the way a person would, from the trainer's menu, and checks what it
 * lists, what it saves to shared preferences and what the trainer shows once it comes back.
 * Screens does the launching, the wait for the first chart, and the switching between the two
 * activities. Each test opens the settings itself, so it can put preferences in place first.
 * Overlays are read back two ways: as list rows of colour and texts, and as the legend text the
 * trainer's chart draws.
 */
package net.quaranor.www.tradertrainer;

import static net.quaranor.www.tradertrainer.Screens.chart;
import static net.quaranor.www.tradertrainer.Screens.closeSettings;
import static net.quaranor.www.tradertrainer.Screens.launchTrainer;
import static net.quaranor.www.tradertrainer.Screens.openSettings;
import static net.quaranor.www.tradertrainer.Screens.prefs;
import static net.quaranor.www.tradertrainer.Screens.press;
import static net.quaranor.www.tradertrainer.Screens.row;
import static net.quaranor.www.tradertrainer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Set by openSettings; closing and reopening the settings need both.
     */
    private ActivityController<TrainerActivity> trainer;
    private ActivityController<SettingsActivity> settings;

    private void openSettings() {
        // The trainer comes up first, since the settings are started from its menu.
        trainer = launchTrainer();
        settings = Screens.openSettings(trainer);
    }

    private ListView overlays() {
        return settings.get().findViewById(R.id.overlayListView);
    }

    /** Sets the overlay dialog on screen: its fields, then a colour, then Finished. */
    private static void finishOverlay(String length, String stdDev, int colour) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.length_editText)).setText(length);
        // Pass null for kinds with no std dev field; in these tests only Bollinger Bands get one.
        if (stdDev != null) {
            ((EditText) dialog.findViewById(R.id.std_dev_editText)).setText(stdDev);
        }
        // Colours are picked by list position: 0 is red ff0000, 1 yellow, 2 green, 3 blue and 4
        // cyan, as the added rows show.
        shadowOf((ListView) dialog.findViewById(R.id.overlay_colorsListView)).performItemClick(colour);
        dialog.findViewById(R.id.finished_button).performClick();
    }

    /** The overlay legend of the trainer's chart. */
    private List<String> legend() {
        // Draws the chart at its on-screen size and keeps only the texts drawn.
        return Screens.texts(Screens.draw(chart(trainer.get())));
    }

    @Test
    public void overlayListShowsTheSavedOverlays() {
        openSettings();

        // With nothing saved, the list starts with two simple moving averages: 10 in white and 50
        // in yellow.
        assertEquals(2, overlays().getAdapter().getCount());
        assertEquals("ffffffff|Simple Moving Avg|Length: 10|", row(overlays(), 0));
        assertEquals("ffffff00|Simple Moving Avg|Length: 50|", row(overlays(), 1));
    }

    @Test
    public void addedOverlaysOfEachKindAreListedAndDrawnByTheTrainer() {
        openSettings();

        // Kinds are picked by position 0 to 4, and the same number picks the colour; only kind 4,
        // Bollinger Bands, takes a std dev.
        for (int kind = 0; kind < 5; kind++) {
            press(settings.get(), R.id.add_overlayButton);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.overlay_dialogListView)).performItemClick(kind);
            finishOverlay("30", kind == 4 ? "3" : null, kind);
        }

        // New rows follow the two saved ones, so the first one added is row 2.
        assertEquals("ffff0000|Simple Moving Avg|Length: 30|", row(overlays(), 2));
        assertEquals("ffffff00|Exponential Moving Avg|Length: 30|", row(overlays(), 3));
        assertEquals("ff00ff00|Donchian High|Length: 30|", row(overlays(), 4));
        assertEquals("ff0000ff|Donchian Low|Length: 30|", row(overlays(), 5));
        assertEquals("ff00ffff|Bollinger Bands \u2122|SMA: 30 & Std Dev: 3|", row(overlays(), 6));
        closeSettings(settings, trainer);
        // The legend shortens each kind's name, and Bollinger Bands show both of their parameters.
        assertTrue(legend().containsAll(List.of("SMA(10)", "SMA(50)", "SMA(30)", "EMA(30)", "DHigh(30)", "DLow(30)", "BB(30,3)")));
    }

    @Test
    public void tappingARowEditsThatOverlay() {
        openSettings();

        shadowOf(overlays()).performItemClick(0);
        // The edit dialog opens holding the row's current length.
        assertEquals("10", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.length_editText)).getText().toString());
        finishOverlay("15", null, 0);

        // Colour 0 replaces the old white with red.
        assertEquals("ffff0000|Simple Moving Avg|Length: 15|", row(overlays(), 0));
        closeSettings(settings, trainer);
        assertTrue(legend().contains("SMA(15)"));
        assertFalse(legend().contains("SMA(10)"));
    }

    @Test
    public void longPressDeletesARow() {
        openSettings();

        // A long press opens a menu whose first item is Delete.
        overlays().getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);

        // Only the row at position 1, the SMA of 50, is gone.
        assertEquals(1, overlays().getAdapter().getCount());
        closeSettings(settings, trainer);
        assertTrue(legend().contains("SMA(10)"));
        assertFalse(legend().contains("SMA(50)"));
    }

    @Test
    public void chosenOscillatorIsDrawnUnderTheTrainersChart() {
        openSettings();

        press(settings.get(), R.id.oscillator_stochastics_radioButton);
        press(settings.get(), R.id.show_oscillatorCheckBox);
        closeSettings(settings, trainer);

        // Auto advance is pressed until fewer than 250 candles remain, and only then are the
        // chart's paths read.
        while (chart(trainer.get()).getRemainingCandleCount() >= 250) {
            press(trainer.get(), R.id.auto_advance_button);
        }
        List<String> paths = Screens.paths(Screens.draw(chart(trainer.get())));
        // The %K line is cyan; MACD's yellow line of width 3 is not drawn.
        assertTrue(paths.contains("ff00ffff/2.0"));
        assertFalse(paths.contains("ffffff00/3.0"));
    }

    @Test
    public void initialBarsAndAdvanceSpeedApplyToTheTrainer() {
        openSettings();

        ((EditText) settings.get().findViewById(R.id.initial_barsEditText)).setText("5");
        press(settings.get(), R.id.advance_fast_radioButton);
        closeSettings(settings, trainer);

        // Volume bars are counted, one per candle, so five candles are on screen.
        assertEquals(5, Screens.candles(chart(trainer.get())));
        press(trainer.get(), R.id.auto_advance_button);
        // Pressing auto advance starts it, and the button turns to Stop.
        assertEquals("Stop", text(trainer.get(), R.id.auto_advance_button));
    }

    @Test
    public void settingsAreSavedOnPauseAndTheUpArrowClosesTheScreen() {
        openSettings();
        press(settings.get(), R.id.oscillator_rsi_radioButton);
        press(settings.get(), R.id.show_oscillatorCheckBox);
        ((EditText) settings.get().findViewById(R.id.initial_barsEditText)).setText("40");
        press(settings.get(), R.id.advance_slow_radioButton);

        closeSettings(settings, trainer);

        // The up arrow finishes the settings activity.
        assertTrue(settings.get().isFinishing());
        // A fresh settings activity must load every choice saved when the last one paused.
        settings = Screens.openSettings(trainer);
        SettingsActivity reopened = settings.get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.oscillator_rsi_radioButton)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.show_oscillatorCheckBox)).isChecked());
        assertEquals("40", text(reopened, R.id.initial_barsEditText));
        assertTrue(((RadioButton) reopened.findViewById(R.id.advance_slow_radioButton)).isChecked());
    }

    @Test
    public void resetPortfolioTakesTheTrainerBackTo25000() {
        // Set before launch, so the trainer starts at 30000, shown whole and grouped.
        prefs().edit().putFloat("Portfolio Value", 30000).commit();
        openSettings();
        assertEquals("$30,000", text(trainer.get(), R.id.portfolio_value_amount_textView));

        shadowOf(settings.get()).clickMenuItem(R.id.action_reset_portfolio);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Reset", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the reset posted to the main looper before the trainer comes back.
        shadowOf(Looper.getMainLooper()).idle();
        closeSettings(settings, trainer);

        assertEquals("$25,000", text(trainer.get(), R.id.portfolio_value_amount_textView));
    }

    @Test
    public void bollingerStringGivesBothParametersAndAnUnknownKindIsSkipped() {
        // Entries are split by ";" and fields by ","; colour -1 is 0xffffffff, which the row shows
        // as white ffffffff. Ribbon is not one of the kinds the add dialog offers.
        prefs().edit().putString("Overlay Settings", "Bollinger Bands \u2122,SMA: 20 & Std Dev: 3,-1;Ribbon,Length: 5,-1").commit();
        openSettings();

        shadowOf(overlays()).performItemClick(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // "SMA: 20 & Std Dev: 3" strips to "203": all but the last character is the length, and
        // the last character is the std dev.
        assertEquals("20", ((EditText) dialog.findViewById(R.id.length_editText)).getText().toString());
        assertEquals("3", ((EditText) dialog.findViewById(R.id.std_dev_editText)).getText().toString());
        // A new length keeps the std dev.
        ((EditText) dialog.findViewById(R.id.length_editText)).setText("25");
        dialog.findViewById(R.id.finished_button).performClick();
        // No colour was picked this time, so the white from the saved string stays.
        assertEquals("ffffffff|Bollinger Bands \u2122|SMA: 25 & Std Dev: 3|", row(overlays(), 0));
        assertEquals("ffffffff|Ribbon|Length: 5|", row(overlays(), 1));
        closeSettings(settings, trainer);
        assertTrue(legend().contains("BB(25,3)"));
        // The unknown kind is listed but not drawn, not even as an SMA of its length.
        assertFalse(legend().contains("SMA(5)"));
    }

    @Test
    public void lengthIsHeldTo1To300AndStdDevTo1To5() {
        prefs().edit().putString("Overlay Settings", "Bollinger Bands \u2122,SMA: 20 & Std Dev: 2,-1;Simple Moving Avg,Length: 10,-1").commit();
        openSettings();

        shadowOf(overlays()).performItemClick(0);
        // Out-of-range input is clamped, not refused: 999 becomes 300 and 9 becomes 5.
        finishOverlay("999", "9", 0);
        assertEquals("ffff0000|Bollinger Bands \u2122|SMA: 300 & Std Dev: 5|", row(overlays(), 0));
        shadowOf(overlays()).performItemClick(0);
        // 0 rises to the lower bound, 1 for both fields.
        finishOverlay("0", "0", 0);
        assertEquals("ffff0000|Bollinger Bands \u2122|SMA: 1 & Std Dev: 1|", row(overlays(), 0));
        shadowOf(overlays()).performItemClick(1);
        finishOverlay("0", null, 0);
        assertEquals("ffff0000|Simple Moving Avg|Length: 1|", row(overlays(), 1));
        shadowOf(overlays()).performItemClick(1);
        finishOverlay("301", null, 0);
        assertEquals("ffff0000|Simple Moving Avg|Length: 300|", row(overlays(), 1));
    }

    @Test
    public void initialBarsAreHeldTo2To400AndAnEmptyFieldCountsAs2() {
        openSettings();
        EditText bars = settings.get().findViewById(R.id.initial_barsEditText);
        // Each pause saves the typed field, so one pause and resume stores one value per pass: 1
        // becomes 2, 999 becomes 400 and an empty field becomes 2.
        int[] saved = new int[3];
        String[] typed = {"1", "999", ""};
        for (int i = 0; i < 3; i++) {
            bars.setText(typed[i]);
            settings.pause().resume();
            saved[i] = prefs().getInt("Default Bars Setting", 0);
        }

        assertEquals(List.of(2, 400, 2), List.of(saved[0], saved[1], saved[2]));
    }
}
