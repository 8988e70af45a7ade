/*
 * Lets the user edit chart overlays and trainer options, and writes them to the default shared
 * preferences when the screen pauses. onCreate reads the overlay list and the options into fields,
 * onCreateView binds those fields to widgets whose listeners update them, and onPause serializes
 * them back in the same "name,parameters,color;" format the loader parses. Overlays are edited in
 * dialogs: the add dialog picks a type and builds a default overlay, then the settings dialog
 * changes that object and adds it to the list only when Finished is pressed. The list view is
 * backed directly by the overlays list, so after each change the adapter must be rebuilt or
 * notified.
 */
package net.quaranor.www.tradertrainer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import trading.overlays.Overlay;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class OverlaySettingsFragment extends Fragment {
	
	private ListView overlayListView;
	private OverlayListAdapter overlayAdapter;
	private SharedPreferences prefs;
	private NumberFormat numberFormat;
	
	/**
	 * Single list shared by the list adapter, the dialogs and onPause. It is filled in onCreate,
	 * so onCreateView depends on onCreate having run first.
	 */
	private ArrayList<Overlay> overlays;
	
	/**
	 * Stored as the display string of the chosen oscillator, one of "MACD", "Wilder's RSI" or
	 * "Stochastics", set by the radio buttons.
	 */
	private String oscillator;
	private boolean showOscillator;
	private boolean volumeSetting;
	private int initialBars;
	/**
	 * Codes set by the radio buttons: 0 fast, 1 slow, 2 manual.
	 */
	private int advanceSpeed;
	
	/**
	 * Labels for the add dialog. Their index order must match the switch in showAddOverlayDialog,
	 * whose stored names differ ("Avg" instead of "Average").
	 */
	private final String[] overlayNames = new String[] {"Simple Moving Average", "Exponential Moving Average", "Donchian High", "Donchian Low", "Bollinger Bands \u2122"};
	/**
	 * Palette for the color list. A row's position indexes this array both when the row is drawn
	 * and when it is picked.
	 */
	private final Integer[] colors = new Integer[] {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE};
	
	/**
	 * Appends to the shared list and rebuilds the adapter over that same list, so the view shows
	 * the new row.
	 */
	private void addOverlay(Overlay newOverlay) {
		overlays.add(newOverlay);
		overlayAdapter = null;
		overlayAdapter = new OverlayListAdapter(overlays);
		overlayListView.setAdapter(overlayAdapter);
	}
	
	/**
	 * The index comes from the long-pressed row, which matches the list because the adapter is
	 * backed by it.
	 */
	private void removeOverlay(int index) {
		overlays.remove(index);
		overlayAdapter = null;
		overlayAdapter = new OverlayListAdapter(overlays);
		overlayListView.setAdapter(overlayAdapter);
	}
	
	/**
	 * Rebuilds the list from preferences. Each ';'-separated entry must hold three comma-separated
	 * fields, and the third must be an integer color. The default applies only when the key is
	 * absent, so a stored empty string yields no overlays.
	 */
	private void loadOverlays() {
		overlays = new ArrayList<Overlay>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Stored as "name,parameters,color" entries separated by ';'
		String overlayString = prefs.getString("Overlay Settings", "Simple Moving Avg,Length: 10,-1;Simple Moving Avg,Length: 50,-256;");
		if ( (overlayString != null) && (!overlayString.equals("")) ) {
			// split drops trailing empty pieces, so a final ';', as in the default, adds no extra
			// entry.
			String[] overlayStrings = overlayString.split(";");
			for (String st : overlayStrings) {
				String[] params = st.split(",");
				String name = params[0];
				String length = params[1];
				String color = params[2];
				// The middle field is the whole parameters string, such as "Length: 10", not just
				// a number.
				overlays.add( new Overlay(Integer.parseInt(color), name, length) );
			}
		}
	}
	
	/**
	 * Lists the overlay types. Picking one builds a white overlay with "Length: 20" and opens the
	 * settings dialog in add mode.
	 */
	private void showAddOverlayDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_overlay_add);
		dialog.setTitle("Select Overlay to Add");
		
		ListView dialogListView = (ListView) dialog.findViewById(R.id.overlay_dialogListView);
		dialogListView.setAdapter( new OverlayNameAdapter() );
		
		dialogListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
				// Closed first so that the settings dialog takes its place.
				dialog.dismiss();
				
				String name = "";
				switch(which) {
				case 0:
					name = "Simple Moving Avg";
					break;
				case 1:
					name = "Exponential Moving Avg";
					break;
				case 2:
					name = "Donchian High";
					break;
				case 3:
					name = "Donchian Low";
					break;
				case 4:
					name = "Bollinger Bands \u2122";
					break;
				}
				Overlay newOverlay = new Overlay(Color.WHITE, name, "Length: 20");
				// Bollinger Bands take two values, so the single-length default is replaced with a
				// period and a std dev.
				if (name.equals("Bollinger Bands \u2122")) {
					newOverlay.setParameters("SMA: 20 & Std Dev: 2");
				}
				showOverlaySettings(newOverlay, true);
			}
			
		});
		
		dialog.show();
	}
	
	/**
	 * Edits the given overlay in place, with each text or color change written straight into the
	 * object. For an existing entry the edits therefore stick even if the dialog is closed without
	 * Finished. addNewEntry decides whether Finished appends the overlay or only refreshes the
	 * list.
	 */
	private void showOverlaySettings(final Overlay overlay, final boolean addNewEntry) {
		final Dialog dialog = new Dialog(getActivity());
		
		// Only the Bollinger layout has the std dev field that is looked up further down.
		int layoutId = overlay.getName().equals("Bollinger Bands \u2122") ? R.layout.dialog_overlay_settings_bb : R.layout.dialog_overlay_settings;
		dialog.setContentView(layoutId);
		dialog.setTitle(overlay.getName());
		
		EditText lengthEditText = (EditText) dialog.findViewById(R.id.length_editText);
		lengthEditText.setText(overlay.getLength());
		
		lengthEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				// An empty field leaves the parameters unchanged; the field takes at most three
				// digits, so parseInt always has a number to read.
				if (e.length() > 0) {
					int length = Integer.parseInt( e.toString() );
					// Clamped to 1–300, so for example "450" is stored as "Length: 300", while the
					// field itself still shows 450.
					length = Math.max(1, Math.min(300, length));
					if (overlay.getName().equals("Bollinger Bands \u2122")) {
						// Editing the length rewrites the whole string and keeps the std dev.
						overlay.setParameters("SMA: " + length + " & Std Dev: " + overlay.getStdDev());
					} else {
						overlay.setParameters("Length: "+length);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// The std dev field is wired only for Bollinger Bands, matching the layout choice above.
		if (overlay.getName().equals("Bollinger Bands \u2122")) {
			EditText stdDevEditText = (EditText) dialog.findViewById(R.id.std_dev_editText);
			stdDevEditText.setText( overlay.getStdDev() );
			
			stdDevEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable e) {
					if (e.length() > 0) {
						int stdDev = Integer.parseInt( e.toString() );
						// Clamped to 1–5, so it is always a single digit, which the suffix
						// replacement below relies on.
						stdDev = Math.max(1, Math.min(5, stdDev));
						// Replace the trailing std dev digit of the parameters
						String params = overlay.getParameters();
						// Example: with "SMA: 20 & Std Dev: 2" and input 7, the value is clamped
						// to 5, giving "SMA: 20 & Std Dev: 5".
						params = params.substring(0, params.length()-1) + stdDev;
						overlay.setParameters(params);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
			});
		}
		
		final ImageView selectedColorView = (ImageView) dialog.findViewById(R.id.overlay_settings_color_selected);
		selectedColorView.setBackgroundColor(overlay.getColor());
		
		ListView colorsListView = (ListView) dialog.findViewById(R.id.overlay_colorsListView);
		colorsListView.setAdapter( new ColorAdapter() );
		
		colorsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which,
					long arg3) {
				// Updates the preview swatch and the overlay together. The list row shows the new
				// color only after Finished refreshes it.
				selectedColorView.setBackgroundColor( colors[which] );
				overlay.setColor( colors[which] );
			}
		});
		
		Button finishedButton = (Button) dialog.findViewById(R.id.finished_button);
		finishedButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new overlay enters the list only here. An existing one is already in the list
				// and only needs its row redrawn.
				if (addNewEntry == true) {
					addOverlay(overlay);
				} else {
					overlayAdapter.notifyDataSetChanged();
				}
				
				dialog.dismiss();
			}
			
		});
		
		dialog.show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row of overlayListView, which was registered for
		// context menus in onCreateView.
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		int listItemIndex = info.position;
		switch (item.getItemId()) {
		case R.id.menu_overlay_item_delete:
			removeOverlay(listItemIndex);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A retained instance keeps the edited fields across configuration changes instead of
		// rereading preferences.
		setRetainInstance(true);
		setHasOptionsMenu(false);
		
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setCurrency( Currency.getInstance(Locale.US) );
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumFractionDigits(0);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		setHasOptionsMenu(true);
		
		// Must run before onCreateView, which builds the list adapter from overlays.
		loadOverlays();
		
		// Defaults used when the keys are absent: MACD, volume on, oscillator hidden, 60 bars,
		// advance speed 2 (manual).
		oscillator = prefs.getString("Oscillator Settings", "MACD");
		volumeSetting = prefs.getBoolean("Volume Setting", true);
		showOscillator = prefs.getBoolean("Show Oscillator", false);
		initialBars = prefs.getInt("Default Bars Setting", 60);
		advanceSpeed = prefs.getInt("Advance Speed", 2);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Supplies the delete item for long-pressed overlay rows.
		getActivity().getMenuInflater().inflate(R.menu.menu_context_overlay_list_item, menu);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_settings_fragment, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		
		// The action bar may be absent, so the title and up navigation are set only when one
		// exists.
		ActionBar ab = getActivity().getActionBar();
		if (ab != null) {
			ab.setTitle(R.string.settings_action_bar_title);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		overlayListView = (ListView) v.findViewById(R.id.overlayListView);
		overlayListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				showOverlaySettings( overlays.get(position), false );
			}
			
		});
		overlayAdapter = new OverlayListAdapter( overlays );
		registerForContextMenu(overlayListView);
		overlayListView.setAdapter( overlayAdapter );
		
		RadioGroup oscGroup = (RadioGroup) v.findViewById(R.id.oscillator_radioGroup);
		if (oscGroup != null) {
			// A stored value other than these three leaves no button checked, while the field
			// keeps that value.
			if (oscillator.equals("MACD")) {
				oscGroup.check(R.id.oscillator_macd_radioButton);
			} else if (oscillator.equals("Wilder's RSI") ) {
				oscGroup.check(R.id.oscillator_rsi_radioButton);
			} else if (oscillator.equals("Stochastics") ) {
				oscGroup.check(R.id.oscillator_stochastics_radioButton);
			}
			
			// Each button writes the field on click. The group's checked state is never read back.
			RadioButton macdButton = (RadioButton) v.findViewById(R.id.oscillator_macd_radioButton);
			macdButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					oscillator = "MACD";
				}
			});
			RadioButton rsiButton = (RadioButton) v.findViewById(R.id.oscillator_rsi_radioButton);
			rsiButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					oscillator = "Wilder's RSI";
				}
			});
			RadioButton stoButton = (RadioButton) v.findViewById(R.id.oscillator_stochastics_radioButton);
			stoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					oscillator = "Stochastics";
				}
			});
		}
		
		RadioGroup advanceGroup = (RadioGroup) v.findViewById(R.id.advance_speed_radioGroup);
		// A stored value outside 0–2 leaves no advance button checked.
		switch(advanceSpeed) {
		case 0:
			advanceGroup.check(R.id.advance_fast_radioButton);
			break;
		case 1:
			advanceGroup.check(R.id.advance_slow_radioButton);
			break;
		case 2:
			advanceGroup.check(R.id.advance_manual_radioButton);
			break;
		}
		RadioButton fastButton = (RadioButton) v.findViewById(R.id.advance_fast_radioButton);
		fastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				advanceSpeed = 0;
			}
		});
		RadioButton slowButton = (RadioButton) v.findViewById(R.id.advance_slow_radioButton);
		slowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				advanceSpeed = 1;
			}
		});
		RadioButton manualButton = (RadioButton) v.findViewById(R.id.advance_manual_radioButton);
		manualButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				advanceSpeed = 2;
			}
		});
		
		final CheckBox oscillatorCheckBox = (CheckBox) v.findViewById(R.id.show_oscillatorCheckBox);
		oscillatorCheckBox.setChecked(showOscillator);
		oscillatorCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the field and forces the box to match it, so the field stays the value
				// onPause saves.
				showOscillator = !showOscillator;
				oscillatorCheckBox.setChecked(showOscillator);
			}
		});
		
		final EditText initialBarsEditText = (EditText) v.findViewById(R.id.initial_barsEditText);
		if (initialBarsEditText != null) {
			// The text is set before the watcher is attached, so loading the initial value does
			// not go through the clamp.
			initialBarsEditText.setText(initialBars+"");
		}
		initialBarsEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				// An empty field counts as 2, and values are clamped to 2–400, so "1" gives 2 and
				// "999" gives 400.
				int initialBarValue = Integer.parseInt( (e.length() > 0) ? e.toString() : "2" );
				initialBars = Math.max(2, Math.min(initialBarValue,  400));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		Button addOverlayButton = (Button) v.findViewById(R.id.add_overlayButton);
		addOverlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showAddOverlayDialog();
			}
			
		});
		
		return v;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only sets a flag in preferences; the portfolio itself is not touched here.
		case R.id.action_reset_portfolio:
			new AlertDialog.Builder(getActivity())
				.setTitle("Confirm Reset")
				.setMessage("Are you sure you want to reset portfolio value?")
				.setPositiveButton("Reset", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// apply queues the write in the background and returns at once.
						prefs.edit().putBoolean("Reset Portfolio", true).apply();
					}
					
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				})
				.show();
			return true;
		case android.R.id.home:
			// Finishing the activity pauses this fragment, so onPause saves the settings on the
			// way out.
			getActivity().finish();
			return true;
		default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Builds the format loadOverlays parses. For example, one overlay gives "Donchian
		// High,Length: 20," followed by its color int, with no trailing ';'.
		StringBuilder overlayString = new StringBuilder("");
		
		// An empty list leaves the string empty, which loadOverlays reads as no overlays rather
		// than falling back to the default.
		if (overlays.size() > 0) {
			for (Overlay overlay : overlays) {
				overlayString.append(overlay.getName());
				overlayString.append(",");
				overlayString.append(overlay.getParameters());
				overlayString.append(",");
				overlayString.append(overlay.getColor());
				overlayString.append(";");
			}
			// Drops the final ';' so the string ends on the last color.
			overlayString.delete(overlayString.length()-1, overlayString.length());
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously, so every value is stored by the time onPause returns.
		// volumeSetting is written back as it was read, since nothing on this screen changes it.
		prefs.edit()
			.putString("Overlay Settings", overlayString.toString())
			.putString("Oscillator Settings", oscillator)
			.putBoolean("Volume Setting", volumeSetting)
			.putBoolean("Show Oscillator", showOscillator)
			.putInt("Default Bars Setting", initialBars)
			.putInt("Advance Speed", advanceSpeed)
			// The trainer resumes before this screen is destroyed, so the flag goes in here.
			.putBoolean("returning from settings", true)
			.commit();
	}
	
	/**
	 * Shows each palette color as a swatch and a label. getView inflates its own row layout rather
	 * than the 0 resource passed to super.
	 */
	private class ColorAdapter extends ArrayAdapter<Integer> {
		
		public ColorAdapter() {
			super(getActivity(), 0, colors);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is offered for reuse, and every
			// field is reset below.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.overlay_settings_color_item, parent, false);
			}
			
			ImageView colorImageView = (ImageView) convertView.findViewById(R.id.overlay_settings_color_choiceImageView);
			colorImageView.setBackgroundColor( colors[position] );
			
			String color = "";
			// The Integer is unboxed, and the Color constants are compile-time ints, so each case
			// label matches one palette entry.
			switch(colors[position]) {
			case Color.RED:
				color = "Red";
				break;
			case Color.YELLOW:
				color = "Yellow";
				break;
			case Color.GREEN:
				color = "Green";
				break;
			case Color.BLUE:
				color = "Blue";
				break;
			case Color.CYAN:
				color = "Cyan";
				break;
			case Color.MAGENTA:
				color = "Magenta";
				break;
			case Color.DKGRAY:
				color = "Dark Gray";
				break;
			case Color.GRAY:
				color = "Gray";
				break;
			case Color.LTGRAY:
				color = "Light Gray";
				break;
			case Color.WHITE:
				color = "White";
				break;
			}
			TextView colorTextView = (TextView) convertView.findViewById(R.id.overlay_settings_color_choiceTextView);
			colorTextView.setText( color );
			
			return convertView;
		}
		
	}
	
	/**
	 * Rows for the add dialog, one per entry of overlayNames, in the order the click switch
	 * expects.
	 */
	private class OverlayNameAdapter extends ArrayAdapter<String> {
		
		public OverlayNameAdapter() {
			super(getActivity(), 0, overlayNames);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.overlay_dialog_item, parent, false);
			}
			
			TextView titleTextView = (TextView) convertView.findViewById(R.id.overlay_item_titleTextView);
			titleTextView.setText( overlayNames[position] );
			
			return convertView;
		}
		
	}
	
	/**
	 * Keeps its own reference to the list passed to super, the fragment's overlays, so
	 * get(position) reads the same items the adapter counts.
	 */
	private class OverlayListAdapter extends ArrayAdapter<Overlay> {
		
		private ArrayList<Overlay> overlays;
		
		public OverlayListAdapter(ArrayList<Overlay> overlays) {
			super(getActivity(), 0, overlays);
			this.overlays = overlays;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.overlay_list_item, parent, false);
			}
			
			Overlay overlay = overlays.get(position);
			
			ImageView colorImageView = (ImageView) convertView.findViewById(R.id.overlay_colorImageView);
			colorImageView.setBackgroundColor( overlay.getColor() );
			
			TextView nameTextView = (TextView) convertView.findViewById(R.id.overlay_nameTextView);
			nameTextView.setText( overlay.getName() );
			
			TextView paramsTextView = (TextView) convertView.findViewById(R.id.overlay_parametersTextView);
			paramsTextView.setText( overlay.getParameters() );
			
			return convertView;
		}
		
	}
	
}
