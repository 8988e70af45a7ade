/*
 * Stores ticker symbols in a local SQLite table named tickers, which the helper creates on first
 * open and rebuilds when the version changes. Callers pass a list of Ticker objects to
 * insertTickers, which turns each one into a row and writes them all inside one transaction.
 */
package app.ticker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class TickersDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "tickers.sqlite";
	
	public TickersDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	private void logMessage(String message) {
		Log.i("TickersDbHelper", message);
	}
	
	private ContentValues toContentValues(Ticker ticker) {
        ContentValues values = new ContentValues();
        values.put("ticker", ticker.getTicker());
        values.put("company_name", ticker.getCompanyName());
        // The symbol and the name are joined with one space, so one column can be matched on
        // either; for example, ticker "ABC" with name "Abc Corp" gives "ABC Abc Corp".
        values.put("search_value", ticker.getTicker() + " " + ticker.getCompanyName());
		return values;
	}
	
	public void insertTickers(ArrayList<Ticker> tickers) {
		int numberOfValues = tickers.size();
		ContentValues[] valuesList = new ContentValues[numberOfValues];
		
		// Store the tickers in valuesList
		int i = 0;
		for (Ticker ticker : tickers) {
			valuesList[i] = toContentValues(ticker);
			i++;
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		try {
			db.beginTransaction();
			for (int j = 0; j < numberOfValues; j++) {
				ContentValues values = valuesList[j];
				if (values != null) {
					db.insert("tickers", null, values);
				}
				else {
					throw new SQLException("Error in bulk insert");
				}
			}
			// Without this call, endTransaction rolls back every insert in the batch, so a caught
			// exception leaves the table as it was.
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			logMessage(e.getMessage());
		}
		finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite accepts string as a declared column type, and _id is filled in automatically for
		// each row.
		db.execSQL("create table tickers ( _id integer primary key autoincrement,"
						+ "ticker string,"
						+ "company_name string, "
						+ "search_value string)");
        
		logMessage("created database");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logMessage("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Dropping and recreating the table discards every stored ticker, so they must be inserted
		// again after an upgrade.
		db.execSQL("DROP TABLE IF EXISTS tickers");
		this.onCreate(db);
	}
}
