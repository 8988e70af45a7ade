/*
 * Holds one position's direction, share count and fill history, each fill recorded as a quantity
 * and a price. buys records fills that add shares and sells records fills that remove them, for
 * long and short positions alike. computeProfit nets the two lists and values the remaining shares
 * at a given price. value is the shares times the latest price seen, refreshed by buy, sell,
 * closeAll and updateValue.
 */
package trading.portfolio;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.UUID;

public class Position {

    private boolean isLong;

    private float price;

    private int shares;

    private float value;

    private float profit;

    /**
     * Each instance gets its own random UUID, which Portfolio uses to tell positions apart.
     */
    private UUID uuid = UUID.randomUUID();

    private ArrayList<Fill> buys;

    private ArrayList<Fill> sells;

    public Position (GregorianCalendar date, float price, int shares, boolean isLong) {
        this.buys = new ArrayList<Fill>();
        this.sells = new ArrayList<Fill>();
        initialize(date, price, shares, isLong);
    }

    /**
     * Calling this again appends another entry fill and replaces the share count instead of adding
     * to it.
     */
    public void initialize(GregorianCalendar date, float price, int shares, boolean isLong) {
        this.isLong = isLong;
        this.price = price;
        this.shares = shares;
        this.buys.add(new Fill(shares, price));
        this.value = this.shares * this.price;
    }

    public void closeAll(GregorianCalendar date, float price) {
        // The value is taken before shares go to 0, so it keeps the shares times the closing
        // price.
        updateValue(price);
        this.sells.add(new Fill(this.shares, price));
        this.shares -= this.shares;
    }

    private class Fill{

        int quantity;

        float price;

        private Fill(int quantity, float price) {
            this.quantity = quantity;
            this.price = price;
        }
    }

    /** ******************************************************************************** ***
     * **                        GETTERS
     * *** ********************************************************************************* */

    public float getValue() {
        return this.value;
    }

    public float computeProfit(float price) {

        float valueOfBuys = 0;
        float valueOfSells = 0;

        for (int i = 0; i < buys.size(); i++) {
            valueOfBuys += buys.get(i).quantity * buys.get(i).price;
        }

        // Shares still held are counted as if sold at price. Buying 10 at 20 and selling 4 at 25,
        // with a price of 22, gives 100 + 132 - 200 = 32 for a long.
        if (this.shares > 0) {
            valueOfSells += this.shares * price;
        }

        for (int i = 0; i < sells.size(); i++) {
            valueOfSells += sells.get(i).quantity * sells.get(i).price;
        }

        if (this.isLong) {
            this.profit = valueOfSells - valueOfBuys;
        } else {
            this.profit = valueOfBuys - valueOfSells;
        }

        return this.profit;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public int getShares() {
        return this.shares;
    }

    public boolean isLong() {
        return this.isLong;
    }

    /** ******************************************************************************** ***
     * **                        ACTION METHODS
     * *** ********************************************************************************* */

    public void buy(int quantity, float price) {
        this.shares += quantity;
        this.buys.add(new Fill(quantity, price));
        updateValue(price);
    }

    public void sell(int quantity, float price) {
        this.shares -= quantity;
        this.sells.add(new Fill(quantity, price));
        updateValue(price);
    }

    public void updateValue(float price) {
        this.value = this.shares * price;
    }

}
