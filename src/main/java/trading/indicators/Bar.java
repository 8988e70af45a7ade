/*
 * Holds one price bar: its date, its open, high, low and close prices, and its traded volume. Each
 * indicator's compute method reads a list of these, mostly through the close, high and low fields.
 */
package trading.indicators;

import java.util.GregorianCalendar;

public class Bar {
    public GregorianCalendar date;
    public float open, high, low, close;
    public long volume;

    public Bar(GregorianCalendar date, float open, float high, float low, float close, long volume) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public String toString() {
        // MONTH is zero-based, so January prints as month 0.
        return this.date.get(GregorianCalendar.MONTH) + "/" + this.date.get(GregorianCalendar.DAY_OF_MONTH) + "/"
                + this.date.get(GregorianCalendar.YEAR) + " " + this.open + " " + this.high + " " + this.low
                + " " + this.close + " " + this.volume;
    }
}
