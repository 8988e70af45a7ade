/*
 * Tracks cash, open and closed positions, and equity for a simulated account. Buying, selling,
 * opening and closing adjust cash at once. markToMarket then revalues every open position at one
 * price and sets equity to cash plus position value, plus twice the running profit of short
 * positions. Equity and positionsValue change only in markToMarket and reset, so after
 * openPosition they lag until the next mark.
 */
package trading.portfolio;

import trading.indicators.Bar;

import java.util.ArrayList;

public class Portfolio {

    private float positionsValue;

    private float cash;

    private float equity;

    private ArrayList<Position> closedPositions;

    private ArrayList<Position> openPositions;

    public Portfolio (float seedWealth) {
        this.cash = seedWealth;
        this.equity = this.cash;
        this.closedPositions = new ArrayList<Position>();
        this.openPositions = new ArrayList<Position>();
    }

    /**
     * Positions are matched by UUID, so adding the same position twice returns false and leaves
     * cash unchanged. A new position is charged its current value whether it is long or short.
     */
    public boolean openPosition(Position position) {
        boolean isNewPosition = true;
        for (int i = 0; i < openPositions.size(); i++) {
            if (position.getUuid().equals(openPositions.get(i).getUuid())) {
                isNewPosition = false;
            }
        }
        if (isNewPosition) {
            this.cash = cash - position.getValue();
            this.openPositions.add(position);
            return true;
        } else {
            return false;
        }
    }

    public void closePosition (Position position, Bar bar) {
        // Read before closeAll, which sets the position's shares to 0.
        int numSharesToSell = position.getShares();
        position.closeAll(bar.date, bar.close);
        this.cash += numSharesToSell * bar.close;
        // A short was charged its value at entry, so cash gets back the shares at the close plus
        // twice the profit. Shorting 10 at 50 and closing at 40 returns 400 + 2*100 = 600, a net
        // gain of 100.
        if (!position.isLong()) {
            this.cash += position.computeProfit(bar.close)*2;
        }
        this.openPositions.remove(position);
        this.closedPositions.add(position);
        markToMarket(bar.close);
    }

    /** ******************************************************************************** ***
     * **                        GETTERS
     * *** ********************************************************************************* */

    public float getCash() {
        return this.cash;
    }

    /**
     * Returns the live list, so changes the caller makes change this portfolio.
     */
    public ArrayList<Position> getOpenPositions() {
        return this.openPositions;
    }

    public float getEquity() {
        return this.equity;
    }

    public float getPositionsValue () {
        return this.positionsValue;
    }

    /** ******************************************************************************** ***
     * **                        ACTION METHODS
     * *** ********************************************************************************* */

    public void buy(Position position, int shares, float price) {
        float cashSnapshot = cash;

        // Caps the order at what cash can buy. For example, cash of 1000 at price 30 with 50
        // shares asked gives 33 shares and 10 left over.
        if (shares*price >= cashSnapshot) {
            shares = (int) (cashSnapshot / price);
        }

        this.cash = cashSnapshot - (shares * price);
        position.buy(shares, price);
        markToMarket(price);
    }

    public void sell(Position position, int shares, float price) {
        if(shares > position.getShares()) { shares = position.getShares(); }
        position.sell(shares, price);
        cash += shares * price;
        markToMarket(price);
    }

    public void reset() {
        // Resetting uses a fixed 25000, not the seed wealth given to the constructor: the seed is
        // the equity carried over from the last session, and a reset starts the portfolio afresh.
        this.cash = 25000f;
        this.equity = 25000f;
        this.positionsValue = 0;
        this.closedPositions.clear();
        this.openPositions.clear();
    }

    public void markToMarket(float price) {
        positionsValue = 0;
        Float profit = 0f;
        // Every open position is revalued at the one given price.
        for (Position position: this.openPositions) {
            position.updateValue(price);
            positionsValue += position.getValue();
            if (!position.isLong()) {
               profit += position.computeProfit(price)*2;
            }
        }
        equity = this.cash + positionsValue + profit;
    }

}
