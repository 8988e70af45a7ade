/*
 * Loads a daily price history from a randomly chosen bundled CSV resource and returns it as a list
 * of Bar objects. fetchPriceHistory picks a raw resource at random, parses each data row into an
 * AdjustedBar in entries, then copies those into Bar objects in history. Both lists are fields
 * reused across calls, so each call clears them first, and the returned list is the same object
 * every time. If a file fails to parse or holds no rows, another file is picked until one gives at
 * least one bar.
 */
package app.ticker.history;

import android.content.res.Resources;
import android.util.Log;

import trading.indicators.AdjustedBar;
import trading.indicators.Bar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.quaranor.www.tradertrainer.R;

public class PriceHistoryFetcher {
	private Resources resources;
	/**
	 * Rows parsed from the current file, kept only until they are copied into history.
	 */
	private ArrayList<AdjustedBar> entries;
	/**
	 * The list handed back to callers; the next call clears and refills it in place.
	 */
	private ArrayList<Bar> history;
	
    public PriceHistoryFetcher(Resources resources) {
    	this.entries = new ArrayList<AdjustedBar>();
    	this.history = new ArrayList<Bar>();
        this.resources = resources;
    }
    
    private void logMessage(String message) {
		Log.i("PriceHistoryFetcher", message);
	}
    
    public ArrayList<Bar> fetchPriceHistory(String symbol, boolean newStock, int indicator) {
    	// These are the candidate raw resources; each attempt picks one index uniformly, so their
    	// order here does not change the odds.
    	int[] stockDataFiles = {R.raw.s000, R.raw.s001, R.raw.s002, R.raw.s003, R.raw.s004, R.raw.s005, R.raw.s099, R.raw.s006, R.raw.s007, R.raw.s008, R.raw.s009, R.raw.s010, R.raw.s011, R.raw.s012, R.raw.s013, R.raw.s014, R.raw.s015, R.raw.s016, R.raw.s017, R.raw.s018, R.raw.s019, R.raw.s020, R.raw.s021, R.raw.s022, R.raw.s023, R.raw.s024, R.raw.s025, R.raw.s026, R.raw.s027, R.raw.s028, R.raw.s029, R.raw.s030, R.raw.s031, R.raw.s032, R.raw.s033, R.raw.s034, R.raw.s035, R.raw.s036, R.raw.s037, R.raw.s038, R.raw.s039, R.raw.s040, R.raw.s041, R.raw.s042, R.raw.s043, R.raw.s044, R.raw.s045, R.raw.s046, R.raw.s047, R.raw.s048, R.raw.s049, R.raw.s050, R.raw.s051, R.raw.s052, R.raw.s053, R.raw.s054, R.raw.s055, R.raw.s056, R.raw.s057, R.raw.s058, R.raw.s059, R.raw.s060, R.raw.s061, R.raw.s062, R.raw.s063, R.raw.s064, R.raw.s065, R.raw.s066, R.raw.s067, R.raw.s068, R.raw.s069, R.raw.s070, R.raw.s071, R.raw.s072, R.raw.s073, R.raw.s074, R.raw.s075, R.raw.s076, R.raw.s077, R.raw.s078, R.raw.s079, R.raw.s080, R.raw.s081, R.raw.s082, R.raw.s083, R.raw.s084, R.raw.s085, R.raw.s086, R.raw.s087, R.raw.s088, R.raw.s089, R.raw.s090, R.raw.s091, R.raw.s092, R.raw.s093, R.raw.s094, R.raw.s095, R.raw.s096, R.raw.s097, R.raw.s098, R.raw.s100, R.raw.s101, R.raw.s102, R.raw.s103, R.raw.s104, R.raw.s105, R.raw.s199, R.raw.s106, R.raw.s107, R.raw.s108, R.raw.s109, R.raw.s110, R.raw.s111, R.raw.s112, R.raw.s113, R.raw.s114, R.raw.s115, R.raw.s116, R.raw.s117, R.raw.s118, R.raw.s119, R.raw.s120, R.raw.s121, R.raw.s122, R.raw.s123, R.raw.s124, R.raw.s125, R.raw.s126, R.raw.s127, R.raw.s128, R.raw.s129, R.raw.s130, R.raw.s131, R.raw.s132, R.raw.s133, R.raw.s134, R.raw.s135, R.raw.s136, R.raw.s137, R.raw.s138, R.raw.s139, R.raw.s140, R.raw.s141, R.raw.s142, R.raw.s143, R.raw.s144, R.raw.s145, R.raw.s146, R.raw.s147, R.raw.s148, R.raw.s149, R.raw.s150, R.raw.s151, R.raw.s152, R.raw.s153, R.raw.s154, R.raw.s155, R.raw.s156, R.raw.s157, R.raw.s158, R.raw.s159, R.raw.s160, R.raw.s161, R.raw.s162, R.raw.s163, R.raw.s164, R.raw.s165, R.raw.s166, R.raw.s167, R.raw.s168, R.raw.s169, R.raw.s170, R.raw.s171, R.raw.s172, R.raw.s173, R.raw.s174, R.raw.s175, R.raw.s176, R.raw.s177, R.raw.s178, R.raw.s179, R.raw.s180, R.raw.s181, R.raw.s182, R.raw.s183, R.raw.s184, R.raw.s185, R.raw.s186, R.raw.s187, R.raw.s188, R.raw.s189, R.raw.s190, R.raw.s191, R.raw.s192, R.raw.s193, R.raw.s194, R.raw.s195, R.raw.s196, R.raw.s197, R.raw.s198, R.raw.s200, R.raw.s201, R.raw.s202, R.raw.s203, R.raw.s204, R.raw.s205, R.raw.s299, R.raw.s206, R.raw.s207, R.raw.s208, R.raw.s209, R.raw.s210, R.raw.s211, R.raw.s212, R.raw.s213, R.raw.s214, R.raw.s215, R.raw.s216, R.raw.s217, R.raw.s218, R.raw.s219, R.raw.s220, R.raw.s221, R.raw.s222, R.raw.s223, R.raw.s224, R.raw.s225, R.raw.s226, R.raw.s227, R.raw.s228, R.raw.s229, R.raw.s230, R.raw.s231, R.raw.s232, R.raw.s233, R.raw.s234, R.raw.s235, R.raw.s236, R.raw.s237, R.raw.s238, R.raw.s239, R.raw.s240, R.raw.s241, R.raw.s242, R.raw.s243, R.raw.s244, R.raw.s245, R.raw.s246, R.raw.s247, R.raw.s248, R.raw.s249, R.raw.s250, R.raw.s251, R.raw.s252, R.raw.s253, R.raw.s254, R.raw.s255, R.raw.s256, R.raw.s257, R.raw.s258, R.raw.s259, R.raw.s260, R.raw.s261, R.raw.s262, R.raw.s263, R.raw.s264, R.raw.s265, R.raw.s266, R.raw.s267, R.raw.s268, R.raw.s269, R.raw.s270, R.raw.s271, R.raw.s272, R.raw.s273, R.raw.s274, R.raw.s275, R.raw.s276, R.raw.s277, R.raw.s278, R.raw.s279, R.raw.s280, R.raw.s281, R.raw.s282, R.raw.s283, R.raw.s284, R.raw.s285, R.raw.s286, R.raw.s287, R.raw.s288, R.raw.s289, R.raw.s290, R.raw.s291, R.raw.s292, R.raw.s293, R.raw.s294, R.raw.s295, R.raw.s296, R.raw.s297, R.raw.s298};
    	
    	this.history.clear();
    	
    	// A parse error anywhere in a file leaves history empty, because rows reach history only
    	// after the whole file has been read, so the loop tries another file.
    	while (this.history.size() == 0) {
    		// Drop bars left over from an earlier call or a failed file
    		this.entries.clear();
    		// Math.random returns a value in [0, 1), so the index stays inside the array; with 10
    		// ids, 0.37 gives index 3 and 0.999 gives 9.
    		int chosenFile = (int)(Math.random() * stockDataFiles.length);
        	int resourceId = stockDataFiles[chosenFile];
	    	
	    	// The stream is closed however the file ends, a bad row included.
	    	try (InputStream inputStream = this.resources.openRawResource(resourceId)) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
			    String line;
			    
			    // Skip headers row
			    line = reader.readLine();
			    
				for (line = reader.readLine(); line != null; line = reader.readLine()) {
				    String[] values = line.split(",");
				    
				    // Dates are month/day/year, and Calendar months start at 0, so "3/15/2010"
				    // sets MONTH 2, DAY_OF_MONTH 15 and YEAR 2010. Hour, minute and second keep
				    // the current clock time from the new calendar.
				    String[] yahooDate = values[0].split("/");
				    GregorianCalendar gc = new GregorianCalendar();
				    gc.set(Calendar.MONTH, Integer.parseInt(yahooDate[0]) - 1);
				    gc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yahooDate[1]));
				    gc.set(Calendar.YEAR, Integer.parseInt(yahooDate[2]));
				    
				    // values[1] to values[4] and values[6] are parsed as floats and values[5] as a
				    // long; a row with fewer than seven fields or a bad number throws, which ends
				    // this attempt.
				    this.entries.add(new AdjustedBar(gc, Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]), Float.parseFloat(values[4]), Long.parseLong(values[5]), Float.parseFloat(values[6])));
				}
    		    
				for (int i = 0; i < this.entries.size(); i++) {
					// Copies date, open, high, low, close and volume in file order, leaving out
					// the seventh column.
					this.history.add(new Bar(this.entries.get(i).date, this.entries.get(i).open, this.entries.get(i).high, this.entries.get(i).low, this.entries.get(i).close, this.entries.get(i).volume));
				}
	    	}
	    	catch(Exception e) {
	    		// Only the message is logged; the while loop then retries with a new random file.
	    		logMessage(e.getMessage());
	    	}
    	}
    	
    	// Returns the field itself, so a later call clears and overwrites what this caller holds.
    	return this.history;
    }
}
