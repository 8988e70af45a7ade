/*
 * Runs a trading practice screen: it loads a random price history on a worker thread, shows it as
 * a candlestick chart with overlay and oscillator indicators chosen in preferences, and lets the
 * user open, add to, reduce and close one long or short position in a simulated portfolio. The
 * auto-advance button reveals candles one by one, and each step marks the portfolio to market
 * through updateSummary, which refreshes the value, position and profit texts. Moving to the next
 * ticker closes any open position, records high scores and may show an interstitial ad whose
 * interval grows after each showing. Shared preferences hold settings, portfolio value, high
 * scores, chart position and database state. On first run or with an old database version, a
 * background task fills the ticker database before any chart can load, and because the instance is
 * retained, onResume either redraws the kept series or fetches a new one.
 */
package net.quaranor.www.tradertrainer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import trading.indicators.Bar;
import trading.indicators.BollingerLower;
import trading.indicators.BollingerUpper;
import trading.indicators.DonchianHigh;
import trading.indicators.DonchianLow;
import trading.indicators.EMA;
import trading.indicators.Indicator;
import trading.indicators.LineIndicator;
import trading.indicators.MACD;
import trading.indicators.RSI;
import trading.indicators.SMA;
import trading.indicators.Stochastics;
import app.ticker.history.PriceHistoryFetcher;
import trading.portfolio.Portfolio;
import trading.portfolio.Position;
import app.ticker.data.Ticker;
import app.ticker.data.TickersDbHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

import net.quaranor.www.finance.Views.CandlestickChartView;
import net.quaranor.www.finance.Views.ChartPanel;

public class TraderFragment extends Fragment{

    /**
     * Whether the oscillator pane is shown; read from preferences on every resume and applied
     * whenever the chart is drawn.
     */
    private boolean oscillatorVisible;
    MenuItem drawMenuItem;
    /**
     * Equity that profit is measured against. It is reset to current equity when a position is
     * opened from flat, when one is fully closed and when the portfolio is reset; zero means
     * unset, and updateSummary then takes the current equity.
     */
    private float baseValue;

    // Model
    private Portfolio portfolio;

    // VIEWS
    private Button buyButton;
    private Button sellButton;
    private Button nextButton;
    private Button autoAdvanceButton;
    private TextView profitText;
    private TextView portfolioValueText;
    private TextView positionValueText;
    private TextView positionPctText;
    private TextView profitPercentText;
    /**
     * Equity minus baseValue as of the last updateSummary call; only that method writes it.
     */
    private float profit;

    private CandlestickChartView chartView;

    private ProgressBar chartProgressBar;

    /**
     * Shared format for every dollar and percent text. Fraction digits are zero, so 25431.6 prints
     * as 25432, with grouping marks from the device locale.
     */
    private NumberFormat formatter;

    /**
     * Holds the current price series, the overlay list and the oscillator. Because the fragment
     * instance is retained, this outlives the view and lets onResume redraw without fetching
     * again.
     */
    private ChartPanel renderPanel;
    private SharedPreferences preferences;

    private TickersDbHelper tickerDb;

    private Resources resources;

    /**
     * Mirrors the stored ready flag; loadNextTicker does nothing until the ticker load task sets
     * it to true.
     */
    private boolean databaseReady;

    /**
     * Stored schema version of the ticker database; anything below 2 makes onResume rebuild the
     * database.
     */
    private int databaseVersion;
    private Random random;
    /**
     * Posts work to the UI thread; created in onResume, so it is null before the first resume.
     */
    private Handler mainHandler;
    /**
     * Runs fetches on a HandlerThread that onResume starts and onPause quits, so each resumed
     * period gets a new thread and handler.
     */
    private Handler workerHandler;

    private boolean autoAdvancing;
    /**
     * The pending self-rescheduling tick, kept so stopAutoAdvance can remove it from mainHandler.
     */
    private Runnable autoAdvanceTick;
    /**
     * Tick period in milliseconds, set from the speed preference in onResume.
     */
    private long advanceDelay;
    private int advanceSpeed;
    /**
     * Chart position that onPause saves and that is handed back to setCandlesAt when the view is
     * rebuilt.
     */
    private int chartIndex;

    /**
     * The loaded interstitial, or null while loading, after a failed load and once it has been
     * shown.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Ad timing uses wall-clock milliseconds. An ad may show once adIntervalSeconds have passed
     * since lastAdTime, a reload is tried at most every adRetryIntervalSeconds since
     * lastAdAttemptTime, and nextAdIntervalSeconds is the wait used after the next showing.
     */
    private long lastAdTime = System.currentTimeMillis();
    private long lastAdAttemptTime = System.currentTimeMillis();
    private int adIntervalSeconds = 60;
    private int nextAdIntervalSeconds = 120;
    private int adRetryIntervalSeconds = 60;



    public TraderFragment() {
        // Required empty public constructor
    }


    /**
     * Runs once per retained instance. It sets up preferences, the database helper, the formatter,
     * the portfolio and the chart panel, then starts the ad SDK and the first ad load. The
     * portfolio starts from the equity saved by onStop, or from 25000 on first run, which matches
     * the default high scores.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(getActivity());

        // Keeping the instance keeps portfolio and renderPanel alive across rotation; only the
        // views are rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().getActionBar();
        tickerDb = new TickersDbHelper(getActivity());
        databaseReady = preferences.getBoolean("Database Ready", false);
        databaseVersion = preferences.getInt("Database Version", 1);

        random = new Random();

        resources = getResources();

        formatter = NumberFormat.getNumberInstance();
        formatter.setCurrency(Currency.getInstance(Locale.US));
        formatter.setMaximumFractionDigits(0);
        formatter.setMinimumFractionDigits(0);
        float startingCash = preferences.getFloat("Portfolio Value", 25000.0f);
        portfolio = new Portfolio(startingCash);
        renderPanel = new ChartPanel();


        // Initialize the Mobile Ads SDK with an empty completion listener
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        // The load is asynchronous. maybeShowAd does nothing with the ad until the load callback
        // has set mInterstitialAd.
        loadAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_trainer_fragment, menu);
        drawMenuItem = menu.findItem(R.id.menu_draw);
    }

    /**
     * Binds the chart, progress bar and summary texts and wires the four main buttons. The trade
     * buttons choose their dialog from the direction of the first open position, so the left
     * button buys or covers and the right one sells or shorts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trainer_fragment, container, false);
        chartView = (CandlestickChartView) v.findViewById(R.id.candlestick_chartview);
        // The chart reads its own settings from the same preference store the fragment uses.
        chartView.setPreferences(preferences);

        chartProgressBar = (ProgressBar) v.findViewById(R.id.chart_progressBar);

        portfolioValueText = (TextView) v.findViewById(R.id.portfolio_value_amount_textView);
        positionValueText = (TextView) v.findViewById(R.id.position_value_amount_textView);
        positionPctText = (TextView) v.findViewById(R.id.position_value_pct_textView);
        profitText = (TextView) v.findViewById(R.id.profit_amount_textView);
        profitPercentText = (TextView) v.findViewById(R.id.profit_percent_textView);

        // All the buy stuff

        buyButton = (Button) v.findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every trade stops auto-advance first, so the price cannot move while the dialog
                // is open.
                stopAutoAdvance();
                // When flat or long, the left button buys, which opens a long or adds to one; with
                // a short open it covers instead.
                if (portfolio.getOpenPositions().size() == 0 || portfolio.getOpenPositions().get(0).isLong() == true) {

                    showBuyDialog();
                }
                else {

                    showCoverDialog();
                }
            }
        });

        sellButton = (Button) v.findViewById(R.id.sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stopAutoAdvance();
                // Only a long position offers a sell. When flat or short the right button shorts,
                // which adds to a short that is already open.
                if (portfolio.getOpenPositions().size() != 0 && portfolio.getOpenPositions().get(0).isLong() == true) {

                    showSellDialog();
                }
                else {

                    showShortDialog();
                }
            }
        });

        autoAdvanceButton = (Button) v.findViewById(R.id.auto_advance_button);
        autoAdvanceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each press while idle steps one candle at once. With speed setting 2 that single
                // step is all; any other speed also starts the timed loop and turns the button
                // into a stop button.
                if (!autoAdvancing) {
                    chartView.scrollBy(1);
                    // chartIndex follows the chart after every step, so onPause saves the current
                    // position.
                    chartIndex = chartView.getRemainingCandleCount();
                    updateSummary();

                    if (advanceSpeed != 2) {
                        autoAdvancing = true;
                        autoAdvanceButton.setText(R.string.stop_advance);
                        scheduleAutoAdvance();
                    }
                }
                else {
                    stopAutoAdvance();
                }
            }
        });

        nextButton = (Button) v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Loading starts before the ad check; maybeShowAd shows an ad only if its interval
                // has passed, and otherwise it may start a reload.
                loadNextTicker();
                maybeShowAd();
            }
        });

        return v;
    }

    /**
     * With a retained instance this runs when the fragment is really destroyed, not on rotation.
     * It closes the ticker database helper and clears the chart's drawings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        tickerDb.close();
        chartView.clearDrawings();
    }


    // Handle the Action Bar.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // Settings opens a separate activity. Auto-advance stops so no ticks run while that
            // activity is in front.
            case R.id.action_settings:
                stopAutoAdvance();
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;

            case R.id.high_scores:
                showHighScores();
                return true;

            // Drawing needs a still chart, so the tick loop stops before the draw-mode dialog
            // opens.
            case R.id.menu_draw:
                stopAutoAdvance();
                showDrawDialog();
                return true;

            default:
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Stops the tick loop, commits chart drawings, ends the worker thread and saves the ticker
     * title and chart index.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopAutoAdvance();
        chartView.commitDrawings();
        // Quitting the looper ends the HandlerThread and drops any messages still queued on it.
        // onResume starts a new thread and handler.
        workerHandler.getLooper().quit();

        // Save current state
        preferences.edit().putString("Current Ticker", renderPanel.title)
                     .putInt("Current Index", chartIndex).apply();
    }


    /**
     * Reapplies settings, starts a database rebuild when needed, creates the handlers, then either
     * fetches a first ticker or redraws the retained series into the new view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // On an ordinary resume the ad timer restarts, so no ad shows right away. If the flag says
        // the user came back from settings, the timer carries on and the flag is cleared so it
        // covers only that one return.
        if (!preferences.getBoolean("returning from settings", false)) {

            lastAdTime = System.currentTimeMillis();
            adIntervalSeconds = 60;
        } else {

            preferences.edit().putBoolean("returning from settings", false).apply();
        }

        // A reset asked for in settings takes effect here; baseValue moves to the reset cash so
        // profit starts again from zero.
        if (preferences.getBoolean("Reset Portfolio", false)) {
            portfolio.reset();
            baseValue = portfolio.getCash();
            preferences.edit().putBoolean("Reset Portfolio", false).apply();
        }

        oscillatorVisible = preferences.getBoolean("Show Oscillator", false);

        // Speed 0 ticks every 500 ms and speed 1 every 1000 ms. Speed 2, the default, leaves
        // advanceDelay as it was, and the auto button then only steps once; other values also keep
        // the old delay.
        advanceSpeed = preferences.getInt("Advance Speed", 2);
        switch (advanceSpeed) {

            case 0:
                advanceDelay = 500;
                break;

            case 1:
                advanceDelay = 1000;
                break;
        }

        updateSummary();

        // Re-create database in the background if it is not ready or outdated
        boolean forceUpdate = databaseVersion < 2;
        // Version below 2 forces a rebuild even when the database is marked ready. databaseReady
        // is cleared first so loadNextTicker stays idle until the task reports success; the task
        // upgrades from the stored version to 2.
        if (!databaseReady || forceUpdate) {

            databaseReady = false;
            Toast.makeText(getActivity(), R.string.loading_stocks, Toast.LENGTH_LONG).show();
            new TickerLoadTask(getResources(), forceUpdate, databaseVersion, 2).execute();
        }

        // The handlers are made here, before loadNextTicker, which needs workerHandler to post the
        // fetch.
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread networkHandlerThread = new HandlerThread("Networking Thread");
        networkHandlerThread.start();
        workerHandler = new Handler(networkHandlerThread.getLooper());
        // Overlays and oscillator are rebuilt from preferences on every resume, so changes made in
        // settings apply to the next draw.
        applyChartSettings();
        // An empty series means nothing has been fetched yet. Otherwise the retained series is
        // drawn into the new view at the saved chartIndex, with no network fetch.
        if (renderPanel.series.size() == 0) {
            loadNextTicker();
        }
        else {

            // Draw chart
            if (chartView != null) {

                chartProgressBar.setVisibility(View.INVISIBLE);

                chartView.clearChart();
                renderPanel.redraw();
                // A new list holding the same Bar objects is passed, so the chart does not keep
                // renderPanel's own list.
                ArrayList<Bar> newList = new ArrayList<Bar>();
                for (int i = 0; i <= renderPanel.series.size() - 1; i++) {

                    newList.add(renderPanel.series.get(i));
                }
                chartView.setCandlesAt(newList, chartIndex);
                // Add indicators to chart
                for (final LineIndicator overlay : renderPanel.indicators) {

                    chartView.addOverlay(overlay.getLabel(), overlay.getValues(), overlay.getPaint());
                }
                // renderer was rebuilt by applyChartSettings above, so it reflects the current
                // oscillator setting.
                final Indicator oscillator = renderPanel.renderer;
                chartView.setOscillatorData(oscillator.getLabel(), oscillator.getValues(), oscillator.getPaints());
                chartView.setOscillatorVisible(oscillatorVisible);

                // Restore drawings on the chart
                chartView.loadDrawings();
                // A recreated view had no candles when the summary above marked to market.
                updateSummary();
            }
        }
    }

    /**
     * The saved equity becomes the starting cash the next time onCreate builds the portfolio.
     */
    @Override
    public void onStop() {
        super.onStop();

        preferences.edit().putFloat("Portfolio Value", portfolio.getEquity()).apply();
    }


    /**
     * Rebuilds the ticker table off the UI thread from raw resources. It parses the files, runs
     * the helper's upgrade from oldVersion to newVersion, inserts the tickers, and on success
     * stores the ready flag and version and loads the first chart.
     */
    private class TickerLoadTask extends AsyncTask<Void, Integer, Boolean> {
        int oldVersion;
        int newVersion;
        Resources resources;
        int[] rawResourceIds;

        public TickerLoadTask (Resources resources, boolean forceUpdate, int oldVersion, int newVersion) {

            this.oldVersion = oldVersion;
            this.newVersion = newVersion;

            this.resources = resources;
            // readTickers reads each raw resource listed here, in order.
            rawResourceIds = new int[]{ R.raw.finviz };
        }


        /**
         * The first comma field of each line becomes a ticker symbol with an empty name; for
         * example the line "ABC,Some Name" yields symbol "ABC", and an empty line yields an empty
         * symbol. Any exception in any file returns null and drops the tickers already read, so
         * doInBackground then leaves the database untouched.
         */
        private ArrayList<Ticker> readTickers() {

            ArrayList<Ticker> tickers = new ArrayList<Ticker>();

            for (int r : rawResourceIds) {

                try {

                    InputStream is = resources.openRawResource(r);
                    InputStreamReader isReader = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isReader);
                    String line = null;
                    String symbol;
                    String name;
                    String[] tokens;
                    while ((line = br.readLine()) != null) {

                        tokens = line.split(",");
                        symbol = tokens[0];
                        name = "";
                        Ticker ticker = new Ticker(symbol, name);
                        tickers.add(ticker);
                    }

                    is.close();
                    isReader.close();
                    br.close();

                } catch (Exception e) {
                    tickers = null;
                    break;
                }
            }

            return tickers;
        }


        /**
         * Reports progress as a step out of three: parse done, upgrade run, tickers inserted. A
         * failed parse returns false before any database call, so the stored ready flag stays
         * unset.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<Ticker> tickers = readTickers();
            publishProgress(1, 3);
            if (tickers == null) {

                return false;
            } else {

                tickerDb.onUpgrade(tickerDb.getWritableDatabase(), oldVersion, newVersion);
                publishProgress(2, 3);
                tickerDb.insertTickers(tickers);
                publishProgress(3, 3);
                return true;
            }

        }


        /**
         * Runs on the UI thread. If the fragment has detached in the meantime nothing is saved and
         * databaseReady stays false, so the next resume starts the task again. commit writes at
         * once, so the ready flag is stored before the first chart is requested; on failure
         * nothing changes.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (getActivity() == null) {

                return;
            }

            if (success) {

                // Save current date in preferences
                preferences.edit().putLong("tickers db date of last update", System.currentTimeMillis())
                        .putBoolean("Database Ready", true)
                        .putInt("Database Version", newVersion).commit();
                databaseReady = true;
                databaseVersion = newVersion;
                loadNextTicker();
            }
        }


        /**
         * Only logs the step; the user sees no progress beyond the earlier toast.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            Log.i("Trainer Fragment", "DB Upgrade step " + progress[0] + " of " + progress[1]);
        }
    }


    /**
     * Pushes the volume and bar-count preferences to the chart, then rebuilds renderPanel's
     * overlays and oscillator. The year display is always off here.
     */
    private void applyChartSettings() {

        boolean showVolume = preferences.getBoolean("Volume Setting", true);
        boolean showYear = false;
        int defaultBars = preferences.getInt("Default Bars Setting", 60);
        chartView.setShowVolume(showVolume);
        chartView.setShowYear(showYear);
        chartView.setDefaultBars(defaultBars);
        loadOverlays();

        applyOscillator();
    }


    /**
     * Parses the overlay preference, a list of "type,parameters,color" entries each ended by ";".
     * The default "Simple Moving Avg,Length: 10,-1" splits into the type, "Length: 10" and "-1",
     * which becomes SMA(10, -1); its second entry gives SMA(50, -256). Unknown types are skipped,
     * and an entry with fewer than three fields or with non-integer numbers throws.
     */
    private void loadOverlays() {
        String prefString = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("Overlay Settings", "Simple Moving Avg,Length: 10,-1;Simple Moving Avg,Length: 50,-256;");

        ArrayList<LineIndicator> indicators = new ArrayList<LineIndicator>();
        // An empty setting leaves the list empty, so no overlays are drawn.
        if (prefString != null && !prefString.equals("")) {
            String[] overlays = prefString.split(";");
            String length;
            int color;
            for (String overlay : overlays) {
                String[] tokens = overlay.split(",");
                String type, parameters, sColor;
                type = tokens[0];
                parameters = tokens[1];
                sColor = tokens[2];
                LineIndicator indicator;
                if (type.equals("Simple Moving Avg")) {
                    length = parameters.replace("Length:", "").trim();
                    color = Integer.parseInt(sColor);
                    indicator = new SMA(Integer.parseInt(length), color);
                } else if (type.equals("Exponential Moving Avg")) {
                    length = parameters.replace("Length:", "").trim();
                    color = Integer.parseInt(sColor);
                    indicator = new EMA(Integer.parseInt(length), color);
                } else if (type.equals("Donchian High")) {
                    length = parameters.replace("Length:", "").trim();
                    color = Integer.parseInt(sColor);
                    indicator = new DonchianHigh(Integer.parseInt(length), color);
                } else if (type.equals("Donchian Low")) {
                    length = parameters.replace("Length:", "").trim();
                    color = Integer.parseInt(sColor);
                    indicator = new DonchianLow(Integer.parseInt(length), color);
                } else if (type.equals("Bollinger Bands \u2122")) {
                    // Parameters look like "SMA: 20&Std Dev: 2"; splitting at "&" and stripping
                    // the labels gives 20 and 2.
                    String[] subTokens = parameters.split("&");
                    String smaLength = subTokens[0].replace("SMA:", "").trim();
                    String stdDevLength = subTokens[1].replace("Std Dev:", "").trim();
                    color = Integer.parseInt(sColor);

                    // Bollinger Bands add an upper and a lower line
                    indicators.add(new BollingerUpper(Integer.parseInt(smaLength), Integer.parseInt(stdDevLength), color));
                    indicator = new BollingerLower(Integer.parseInt(smaLength), Integer.parseInt(stdDevLength), color);
                } else {
                    continue;
                }
                indicators.add(indicator);
            }
        }

        // The new list replaces the old one completely, so removed overlays vanish on the next
        // draw.
        renderPanel.indicators = indicators;
    }


    /**
     * Maps the oscillator preference to a new indicator. Any name not recognised falls back to
     * MACD, so renderer is never null once this has run.
     */
    private void applyOscillator() {
        String oscillatorSetting = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("Oscillator Settings", "MACD");
        Indicator activeIndicator = null;

        if (oscillatorSetting.equals("MACD")) {
            activeIndicator = new MACD();
        } else if (oscillatorSetting.equals("Wilder's RSI")) {
            activeIndicator = new RSI();
        } else if (oscillatorSetting.equals("Stochastics")) {

            activeIndicator = new Stochastics();
        } else {
            activeIndicator = new MACD();
        }
        renderPanel.renderer = activeIndicator;
    }


    /**
     * List positions 0 to 2 map to the trendline, horizontal line and Fibonacci retracement modes,
     * so the order of getDrawablesList must match; any other position only closes the dialog. The
     * delete button wipes all drawings.
     */
    private void showDrawDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_draw);
        dialog.setTitle(R.string.dialog_draw_title);

        String[] items = chartView.getDrawablesList();

        ListView itemList = (ListView) dialog.findViewById(R.id.dialog_draw_listView);
        itemList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position) {

                    case 0:
                        chartView.setDrawMode(CandlestickChartView.DrawMode.Trendline);
                        break;

                    case 1:
                        chartView.setDrawMode(CandlestickChartView.DrawMode.HorizontalLine);
                        break;

                    case 2:
                        chartView.setDrawMode(CandlestickChartView.DrawMode.FibonacciRetracement);
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        Button deleteButton = (Button) dialog.findViewById(R.id.dialog_draw_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                chartView.resetDrawings();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reads the three stored scores, which updateHighScores keeps in descending order, and shows
     * them with the user's level and next target.
     */
    private void showHighScores() {
        String hiScorePref = preferences.getString("High Scores", "25000.0,25000.0,25000.0");

        String[] scores = hiScorePref.split(",");
        float first = Float.parseFloat(scores[0]);
        float second = Float.parseFloat(scores[1]);
        float third = Float.parseFloat(scores[2]);

        StringBuilder sb = new StringBuilder();
        sb.append("High Scores:\n\n");
        sb.append("          1. $");
        sb.append(formatter.format(first));
        sb.append("\n");

        sb.append("          2. $");
        sb.append(formatter.format(second));
        sb.append("\n");

        sb.append("          3. $");
        sb.append(formatter.format(third));
        sb.append("\n\n");

        // Show user where they're at
        String currentLevel = resources.getString(R.string.level_0_name);
        String nextLevel = resources.getString(R.string.level_1_name);
        int nextAmount = resources.getInteger(R.integer.level_1_amount);

        // Each threshold test overwrites the one before, so the last threshold the best score
        // exceeds sets the current level and the next target. The test is strict: a score equal to
        // a threshold stays at the lower level.
        if (first > resources.getInteger(R.integer.level_1_amount)) {
            currentLevel = resources.getString(R.string.level_1_name);
            nextLevel = resources.getString(R.string.level_2_name);
            nextAmount = resources.getInteger(R.integer.level_2_amount);
        }

        if (first > resources.getInteger(R.integer.level_2_amount)) {
            currentLevel = resources.getString(R.string.level_2_name);
            nextLevel = resources.getString(R.string.level_3_name);
            nextAmount = resources.getInteger(R.integer.level_3_amount);
        }

        if (first > resources.getInteger(R.integer.level_3_amount)) {

            currentLevel = resources.getString(R.string.level_3_name);
            nextLevel = resources.getString(R.string.level_4_name);
            nextAmount = resources.getInteger(R.integer.level_4_amount);
        }

        if (first > resources.getInteger(R.integer.level_4_amount)) {

            currentLevel = resources.getString(R.string.level_4_name);
            nextLevel = resources.getString(R.string.level_5_name);
            nextAmount = resources.getInteger(R.integer.level_5_amount);
        }

        if (first > resources.getInteger(R.integer.level_5_amount)) {

            currentLevel = resources.getString(R.string.level_5_name);
        }

        // The top level has no next target, so no "to become" line is added.
        if (!currentLevel.equals(resources.getString(R.string.level_5_name))) {

            sb.append("Score ");
            sb.append("$");
            sb.append(formatter.format(nextAmount));
            sb.append("\n          to become ");
            sb.append(nextLevel);
        }

        new AlertDialog.Builder(getActivity()).setTitle("Your status: " + currentLevel).setMessage(sb.toString())
            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }).show();
    }


    /**
     * The title shows cash as a share of equity, rounded; cash 10000 of equity 25000 gives 40%.
     * The percent chosen is of equity, and buyPercent caps the dollar size at cash.
     */
    private void showBuyDialog() {

        int availablePct = Math.round(portfolio.getCash() / portfolio.getEquity() * 100);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_buy);
        dialog.setTitle("% of Portfolio to Buy (available=" + availablePct + "%)");

        final RadioButton b100 = (RadioButton) dialog.findViewById(R.id.buy_percent_100_radioButton);
        final RadioButton b50 = (RadioButton) dialog.findViewById(R.id.buy_percent_50_radioButton);
        final RadioButton b25 = (RadioButton) dialog.findViewById(R.id.buy_percent_25_radioButton);
        final RadioButton b10 = (RadioButton) dialog.findViewById(R.id.buy_percent_10_radioButton);
        final RadioButton b5 = (RadioButton) dialog.findViewById(R.id.buy_percent_5_radioButton);
        b100.setChecked(true);
        Button buyButton = (Button) dialog.findViewById(R.id.dialog_buy_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last checked option wins
                int pct = 0;

                if (b100.isChecked()) {
                    pct = 100;
                }
                if (b50.isChecked()) {

                    pct = 50;
                }
                if (b25.isChecked()) {

                    pct = 25;
                }
                if (b10.isChecked()) {

                    pct = 10;
                }
                if (b5.isChecked()) {

                    pct = 5;
                }

                // Buy some shares
                buyPercent(pct);
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_buy_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reuses the sell layout and its ids. The available figure uses cash, as for buying, and
     * shortPercent caps the size at cash in the same way.
     */
    private void showShortDialog() {

        int availablePct = Math.round(portfolio.getCash() / portfolio.getEquity() * 100);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_sell);
        dialog.setTitle("% of Portfolio to Short (available=" + availablePct + "%)");

        final RadioButton b100 = (RadioButton) dialog.findViewById(R.id.sell_percent_100_radioButton);
        b100.setChecked(true);
        final RadioButton b50 = (RadioButton) dialog.findViewById(R.id.sell_percent_50_radioButton);
        final RadioButton b25 = (RadioButton) dialog.findViewById(R.id.sell_percent_25_radioButton);
        final RadioButton b10 = (RadioButton) dialog.findViewById(R.id.sell_percent_10_radioButton);
        final RadioButton b5 = (RadioButton) dialog.findViewById(R.id.sell_percent_5_radioButton);
        Button sellButton = (Button) dialog.findViewById(R.id.dialog_sell_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last checked option wins
                int pct = 0;

                if (b100.isChecked()) {
                    pct = 100;
                }
                if (b50.isChecked()) {

                    pct = 50;
                }
                if (b25.isChecked()) {

                    pct = 25;
                }
                if (b10.isChecked()) {

                    pct = 10;
                }
                if (b5.isChecked()) {

                    pct = 5;
                }

                // Short some shares
                shortPercent(pct);
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_sell_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reuses the buy layout. The available figure is the positions value as a share of equity, the
     * same measure coverPercent compares the chosen percent with.
     */
    private void showCoverDialog() {

        int availablePct = Math.round(portfolio.getPositionsValue() / portfolio.getEquity() * 100);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_buy);
        dialog.setTitle("% of Portfolio to Cover (available=" + availablePct + "%)");

        final RadioButton b100 = (RadioButton) dialog.findViewById(R.id.buy_percent_100_radioButton);
        final RadioButton b50 = (RadioButton) dialog.findViewById(R.id.buy_percent_50_radioButton);
        final RadioButton b25 = (RadioButton) dialog.findViewById(R.id.buy_percent_25_radioButton);
        final RadioButton b10 = (RadioButton) dialog.findViewById(R.id.buy_percent_10_radioButton);
        final RadioButton b5 = (RadioButton) dialog.findViewById(R.id.buy_percent_5_radioButton);
        b100.setChecked(true);
        Button coverButton = (Button) dialog.findViewById(R.id.dialog_buy_buy_button);
        coverButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last checked option wins
                int pct = 0;

                if (b100.isChecked()) {
                    pct = 100;
                }
                if (b50.isChecked()) {

                    pct = 50;
                }
                if (b25.isChecked()) {

                    pct = 25;
                }
                if (b10.isChecked()) {

                    pct = 10;
                }
                if (b5.isChecked()) {

                    pct = 5;
                }

                // Buy back some shares
                coverPercent(pct);
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_buy_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Available is positions value over equity; 15000 of 25000 gives 60%, the figure sellPercent
     * compares with to choose between a partial sale and a full close.
     */
    private void showSellDialog() {

        int availablePct = Math.round(portfolio.getPositionsValue() / portfolio.getEquity() * 100);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_sell);
        dialog.setTitle("% of Portfolio to Sell (available=" + availablePct + "%)");

        final RadioButton b100 = (RadioButton) dialog.findViewById(R.id.sell_percent_100_radioButton);
        b100.setChecked(true);
        final RadioButton b50 = (RadioButton) dialog.findViewById(R.id.sell_percent_50_radioButton);
        final RadioButton b25 = (RadioButton) dialog.findViewById(R.id.sell_percent_25_radioButton);
        final RadioButton b10 = (RadioButton) dialog.findViewById(R.id.sell_percent_10_radioButton);
        final RadioButton b5 = (RadioButton) dialog.findViewById(R.id.sell_percent_5_radioButton);
        Button sellButton = (Button) dialog.findViewById(R.id.dialog_sell_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last checked option wins
                int pct = 0;

                if (b100.isChecked()) {
                    pct = 100;
                }
                if (b50.isChecked()) {

                    pct = 50;
                }
                if (b25.isChecked()) {

                    pct = 25;
                }
                if (b10.isChecked()) {

                    pct = 10;
                }
                if (b5.isChecked()) {

                    pct = 5;
                }

                // Sell some shares
                sellPercent(pct);
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_sell_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Switches to a new price history. It closes any open position at the last candle, locks the
     * trade and next buttons, fetches and recomputes on the worker thread, then hands back to
     * refreshChart on the UI thread, which unlocks the buttons.
     */
    private void loadNextTicker() {

        // Until the ticker database is ready the call is ignored; the load task calls this again
        // once it succeeds.
        if (!databaseReady) {
            return;
        }

        if (autoAdvancing) {
            stopAutoAdvance();
        }

        // Without an active network nothing changes: the old chart and any open position stay as
        // they are.
        if (!isNetworkAvailable()) {

            Toast.makeText(getActivity(), "Unable to connect to internet", Toast.LENGTH_LONG).show();
            return;
        }

        // Leaving a ticker settles the position at its last visible candle. The resulting equity
        // is offered as a high score and becomes the new baseValue.
        if (portfolio.getOpenPositions().size() > 0) {

            portfolio.closePosition(portfolio.getOpenPositions().get(0), chartView.getLastCandle());
            updateHighScores(baseValue = portfolio.getEquity());
        }

        // Disable buttons
        buyButton.setText(R.string.long_button);
        sellButton.setText(R.string.short_button);
        // The buttons are made unclickable rather than hidden; refreshChart turns them back on.
        nextButton.setClickable(false);
        buyButton.setClickable(false);
        sellButton.setClickable(false);

        // Show Progress
        chartProgressBar.setVisibility(View.VISIBLE);

        // Clear the chart
        chartView.clearChart();

        // Runs on the networking thread, so fetching and recomputing the panel stay off the UI
        // thread.
        workerHandler.post(new Runnable() {

            @Override
            public void run() {

                renderPanel.series.clear();

                // Load a new list of candles
                PriceHistoryFetcher retriever = new PriceHistoryFetcher(resources);
                // The returned series replaces the old list entirely.
                renderPanel.series = retriever.fetchPriceHistory("", true, 20);

                // Recalculate the panel
                renderPanel.redraw();

                // Go back to main thread
                if (mainHandler != null) {

                    // Chart views may only be touched on the UI thread, so drawing is posted back
                    // through mainHandler.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            refreshChart();
                        }
                    });
                }
            }
        });

        // Prompt users to leave a rating
        if (preferences.getBoolean("need to rate", true)) {
            // The counter rises once per ticker load. At 50 the rating dialog appears instead, and
            // that dialog clears the flag, so the prompt comes only once.
            int nLaunches = preferences.getInt("number launches", 0);
            if (nLaunches < 50) {
                preferences.edit().putInt("number launches", nLaunches + 1).apply();
            } else {
                showRateDialog();
            }
        }
    }


    /**
     * The flag is cleared as soon as the dialog is built, so OK and cancel both end the prompting.
     */
    private void showRateDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setTitle("Rate this app");

        Button okButton = (Button) dialog.findViewById(R.id.dialog_rate_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

                // Call Google Play
                Intent rateIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                // Without the store app there is nothing to open.
                if (rateIntent != null) {
                    // Targets the store app's URL handler activity directly and passes it a market
                    // details URI.
                    rateIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    rateIntent.setData(Uri.parse("market://details?id=net.example.tradertrainer"));
                    startActivity(rateIntent);
                }
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_rate_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });

        preferences.edit().putBoolean("need to rate", false).apply();

        dialog.show();
    }

    /**
     * Dollar size is pct of equity capped at cash, then whole shares at the last close, rounded
     * down. With pct 50, equity 25000, cash 10000 and close 37: min(12500, 10000) is 10000, and
     * 10000 / 37 = 270.27 gives 270 shares. A zero price or a size below one share changes nothing
     * but still refreshes the summary.
     */
    private void buyPercent(int pct) {

        float equity;
        Bar bar;
        float sizeInDollars, price;
        int shares;

        // Get equity
        equity = portfolio.getEquity();

        // Get the size of our position in dollars and shares
        sizeInDollars = Math.min(pct / 100f * equity, portfolio.getCash());
        bar = chartView.getLastCandle();
        price = bar.close;

        // Calculate the number of shares
        if (price > 0) {

            shares = (int) (sizeInDollars / price);

            if (shares > 0) {

                if (portfolio.getOpenPositions().size() == 0) {

                    Position newPosition = new Position(bar.date, price, shares, true);
                    portfolio.openPosition(newPosition);
                    // Opening from flat resets baseValue, so profit counts from the entry.
                    baseValue = portfolio.getEquity();
                }
                else {

                    // Add to the existing position
                    portfolio.buy(portfolio.getOpenPositions().get(0), shares, price);
                }

                // With a long now open, the right button becomes a sell.
                sellButton.setText(R.string.sell);
            }
        }

        updateSummary();
    }

    /**
     * Inserts equity into the stored top three and shifts lower scores down; stored
     * 30000,28000,26000 with equity 29000 gives 30000,29000,28000. Comparisons are strict, so a
     * tie does not count, and when no score is beaten nothing is written. Scores are kept as float
     * strings separated by commas.
     */
    private void updateHighScores(float equity) {
        float first, second, third;

        String hiScorePref = preferences.getString("High Scores", "25000.0,25000.0,25000.0");
        String[] scores = hiScorePref.split(",");
        first = Float.parseFloat(scores[0]);
        second = Float.parseFloat(scores[1]);
        third = Float.parseFloat(scores[2]);

        if (equity > first) {
            third = second;
            second = first;
            first = equity;
        } else if (equity > second) {

            third = second;
            second = equity;
        } else if (equity > third) {

            third = equity;
        } else {

            return;
        }

        hiScorePref = first + "," + second + "," + third;
        preferences.edit().putString("High Scores", hiScorePref).apply();
    }

    /**
     * Same sizing as buyPercent, but a new position is opened with the long flag false. When a
     * short is already open, the extra shares go through portfolio.buy on it, as buyPercent does
     * for a long.
     */
    private void shortPercent(int pct) {

        float equity;
        Bar bar;
        float sizeInDollars, price;
        int shares;

        // Get equity
        equity = portfolio.getEquity();

        // Get the size of our position in dollars and shares
        sizeInDollars = Math.min(pct / 100f * equity, portfolio.getCash());
        bar = chartView.getLastCandle();
        price = bar.close;

        // Calculate the number of shares
        if (price > 0) {

            shares = (int) (sizeInDollars / price);

            if (shares > 0) {

                if (portfolio.getOpenPositions().size() == 0) {

                    Position newPosition = new Position(bar.date, price, shares, false);
                    portfolio.openPosition(newPosition);
                    baseValue = portfolio.getEquity();
                }
                else {

                    // Add to the existing position
                    portfolio.buy(portfolio.getOpenPositions().get(0), shares, price);
                }

                // With a short open, the left button becomes a cover.
                buyButton.setText(R.string.cover);
            }
        }

        updateSummary();
    }

    /**
     * presentValue is the position's share of equity, cut to a whole percent. A pct at or above it
     * closes everything at the last candle; below it, shares worth pct of equity are sold. With a
     * position of 15000 in equity of 25000 it is 60: choosing 100 closes, and choosing 50 at a
     * close of 40 sells 12500 / 40 = 312 shares.
     */
    private void sellPercent(int pct) {
        float equity;
        int shares;
        Bar bar;
        float sizeInDollars, price;

        // Get the size of our position in dollars and shares
        int presentValue = (int) (portfolio.getPositionsValue()/portfolio.getEquity() * 100);

        bar = chartView.getLastCandle();
        price = bar.close;

        if (pct >= presentValue) {
            // Sell all the shares to close the position

            portfolio.closePosition(portfolio.getOpenPositions().get(0), bar);
            updateHighScores(baseValue = portfolio.getEquity());
            sellButton.setText(R.string.short_button);
            // A full close ends a trade, so it is a point where an ad may be shown.
            maybeShowAd();
        }
        else {
            // Sell partial position

            // Get equity
            equity = portfolio.getEquity();

            sizeInDollars = pct / 100f * equity;
            shares = (int) (sizeInDollars / price);

            // Shares are whole and cut down at the last close, so a pct worth less than one share
            // sells zero.
            portfolio.sell(portfolio.getOpenPositions().get(0), shares, price);
        }

        updateSummary();
    }

    /**
     * Mirror of sellPercent for a short. A pct below the position's share of equity buys back that
     * many dollars' worth through portfolio.sell, while 100 or any pct at or above the share
     * closes the position, records the score and may show an ad.
     */
    private void coverPercent(int pct) {

        int shares;
        float sizeInDollars ;
        Bar bar;
        float price;

        // Get the size of our position in dollars and shares
        int presentValue = (int) ((portfolio.getPositionsValue() / portfolio.getEquity()) * 100);

        bar = chartView.getLastCandle();
        price = bar.close;

        if (pct < presentValue && pct != 100) {
            sizeInDollars = pct / 100f * portfolio.getEquity();
            shares = (int) (sizeInDollars / price);
            portfolio.sell(portfolio.getOpenPositions().get(0), shares, price);
        }
        else {

            // Buy back all the shares to close the position
            portfolio.closePosition(portfolio.getOpenPositions().get(0), bar);
            updateHighScores(baseValue = portfolio.getEquity());
            // Once flat, the left button goes back to the buy label.
            buyButton.setText(R.string.dialog_buy_buy_button);
            maybeShowAd();
        }

        updateSummary();
    }

    /**
     * Posts one tick after advanceDelay ms while autoAdvancing holds. The flag is checked only
     * when scheduling, so a tick already running still finishes its step and then schedules
     * nothing.
     */
    private void scheduleAutoAdvance() {

        if (getActivity() == null) {

            return;
        }

        if (autoAdvancing) {

            autoAdvanceTick = new Runnable() {

                @Override
                public void run() {

                    chartView.scrollBy(1);
                    chartIndex = chartView.getRemainingCandleCount();

                    updateSummary();
                    // Re-posts itself every advanceDelay ms. The loop ends when stopAutoAdvance
                    // removes the pending tick or the fragment is detached.
                    scheduleAutoAdvance();
                }
            };
            mainHandler.postDelayed(autoAdvanceTick, advanceDelay);
        }
    }

    /**
     * Called before trades, settings, drawing, the next ticker and pause; when no loop is running
     * it only resets the button label.
     */
    private void stopAutoAdvance() {

        autoAdvancing = false;
        // The pending tick goes too, so a quick restart does not run two loops.
        mainHandler.removeCallbacks(autoAdvanceTick);
        autoAdvanceButton.setText(R.string.auto_advance);
    }

    /**
     * Runs on the UI thread after a fetch. It hides the progress bar, places the new series at a
     * random start, adds the overlays and oscillator, then updates the summary and unlocks the
     * buttons.
     */
    private void refreshChart() {

        if (getActivity() == null) {

            return;
        }

        // Stop progress
        chartProgressBar.setVisibility(View.INVISIBLE);

        // Draw chart
        if (chartView != null) {

            if (renderPanel.indicators != null) {

                int start;
                int base = renderPanel.series.size();
                // Long series start at a random index from 250 to base minus 11; base 300 gives
                // nextInt(40) + 250, so 250 to 289. Shorter series start ten from the end, or at 0
                // when there are fewer than ten candles.
                if (base > 260) {

                    // Start at a random point past the first 250 candles
                    int max = base - 10;
                    start = random.nextInt(max - 250) + 250;
                }
                else {

                    start = Math.max(0, base - 10);
                }

                chartIndex = start;
                
                ArrayList<Bar> newList = new ArrayList<Bar>();
                for (int i = 0; i <= renderPanel.series.size() - 1; i++) {

                    newList.add(renderPanel.series.get(i));
                }
                
                chartView.setDefaultBars(preferences.getInt("Default Bars Setting", 60));
                // chartIndex is stored before drawing, so a pause right after a load saves this
                // starting point.
                chartView.setCandlesAt(newList, chartIndex);
                
                // Add indicators to chart
                for (final LineIndicator overlay : renderPanel.indicators) {

                    chartView.addOverlay(overlay.getLabel(), overlay.getValues(), overlay.getPaint());
                }
                chartView.setOscillatorVisible(oscillatorVisible);
            }
        }

        final Indicator oscillator = renderPanel.renderer;
        // The oscillator data is set whenever a renderer exists, even if the overlay list was
        // null.
        if (chartView != null && oscillator != null) {
            chartView.setOscillatorData(oscillator.getLabel(), oscillator.getValues(), oscillator.getPaints());
        }

        // Enable buttons
        updateSummary();
        // Buttons locked by loadNextTicker become usable again only here.
        nextButton.setClickable(true);
        buyButton.setClickable(true);
        sellButton.setClickable(true);
    }


    // Update info right panel with current portfolio state
    private void updateSummary() {

        // Mark to market every time we draw
        portfolio.markToMarket(chartView.getLastClose());
        // Equity, positions value and their ratio show as whole numbers; positions 15000 of equity
        // 25000 show as 60%.
        portfolioValueText.setText("$" + formatter.format(portfolio.getEquity()));

        positionPctText.setText(formatter.format(portfolio.getPositionsValue() / portfolio.getEquity() * 100) + "%");
        positionValueText.setText("$" + formatter.format(portfolio.getPositionsValue()));

        // Update profit
        if (baseValue == 0) {

            // A zero baseValue counts as unset, so the first summary makes current equity the
            // reference and profit starts at zero.
            baseValue = portfolio.getEquity();
        }

        // Equity 26000 against a base of 25000 gives a profit of 1000 and "+4%"; equity 24000
        // gives a loss shown in parentheses and -4%.
        profit = portfolio.getEquity() - baseValue;
        String profitFormat1 = "";
        String profitFormat2 = "";
        if (profit < 0) {

            // Make parentheses part of the text
            profitFormat1 = "(";
            profitFormat2 = ")";
        }

        profitText.setText(profitFormat1 + "$" + formatter.format(profit) + profitFormat2);
        String plus = "";
        // The plus sign goes only on a strictly positive profit; zero shows with no sign.
        if (profit != 0 && profit >= 0) {

            plus = "+";
        }

        profitPercentText.setText(plus + formatter.format(profit / baseValue * 100) + "%");
    }

    // Shows the interstitial once the interval has passed, or reloads it when none is loaded
    public void maybeShowAd() {

        long currentTime = System.currentTimeMillis();
        if (mInterstitialAd != null) {

            // The wait grows by 60 s with each ad shown: after the first ad it becomes 120 s with
            // 180 next, then 180 with 240, and so on. onResume puts it back to 60 unless the user
            // is returning from settings.
            if (currentTime > lastAdTime + adIntervalSeconds * 1000) {

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Called when the ad is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        // Called when the ad failed to show full screen content.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null;

                        Log.d("TAG", "The ad was shown.");
                    }
                });

                // show needs the hosting activity. lastAdTime is set when show is called, not when
                // the ad is dismissed.
                mInterstitialAd.show(getActivity());
                lastAdTime = currentTime;

                // Increase the interval
                adIntervalSeconds = nextAdIntervalSeconds;
                nextAdIntervalSeconds = adIntervalSeconds + 60;
            }
        } else if (currentTime > lastAdAttemptTime + adRetryIntervalSeconds * 1000) {

            // With no ad loaded, a new load is tried at most once per adRetryIntervalSeconds,
            // counted from the last attempt.
            loadAd();
            lastAdAttemptTime = currentTime;
        }
    }

    /**
     * Returns true whenever an active network is reported; it does not check that the network is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Asynchronous. The callback either stores the new ad or clears the reference, and until it
     * fires maybeShowAd sees the previous value.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad( LoadAdError loadAdError) {
                // Handle the error
                Log.i("Trainer Fragment", loadAdError.getMessage());
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded( InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("Trainer Fragment", "onAdLoaded");
            }
        });
    }
}
