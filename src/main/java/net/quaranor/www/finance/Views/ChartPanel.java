/*
 * Holds a bar series with one renderer and a list of line indicators. redraw has the renderer
 * compute over the series first, then each non-null indicator in list order, so renderer must be
 * set before it is called.
 */
package net.quaranor.www.finance.Views;

import trading.indicators.Bar;
import trading.indicators.Indicator;
import trading.indicators.LineIndicator;

import java.util.ArrayList;

public class ChartPanel {
	
	// Main Chart Information
	public ArrayList<Bar> series = new ArrayList<>();
	public ArrayList<LineIndicator> indicators = new ArrayList<>();
	public Indicator renderer;
	public String title;
	
	public void redraw() {
		renderer.compute(series);
		for (LineIndicator indicator : indicators) {
			if (indicator != null) {
				indicator.compute(series);
			}
		}
	}
	
}
