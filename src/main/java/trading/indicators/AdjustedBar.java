/*
 * Holds one price bar with its date, open, high, low, close and volume, plus an adjusted close,
 * and prints them all on one space-separated line. The indicator compute methods in this package
 * take Bar rather than this type.
 */
package trading.indicators;

import java.util.GregorianCalendar;

public class AdjustedBar {
    public GregorianCalendar date;
    public float open, high, low, close;
    public float adjustedClose;
    public long volume;

    public AdjustedBar(GregorianCalendar date, float open, float high, float low, float close,
                       long volume, float adjustedClose) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.adjustedClose = adjustedClose;
    }

    public String toString() {
        // GregorianCalendar.MONTH is zero-based, so January prints as month 0 and December as 11.
        return this.date.get(GregorianCalendar.MONTH) + "/" + this.date.get(GregorianCalendar.DAY_OF_MONTH) + "/"
                + this.date.get(GregorianCalendar.YEAR) + " " + this.open + " " + this.high + " " + this.low
                + " " + this.close + " " + this.volume + " " + this.adjustedClose;
    }
}
