/*
 * Tests the cash and share accounting of Portfolio and Position on their own, with no Android
 * classes. Each test builds a portfolio with starting cash, opens positions given a price, share
 * count and long or short flag, then marks to market, buys, sells, closes or resets, and checks
 * cash, positions value and equity against numbers worked by hand.
 */
package trading.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import trading.indicators.Bar;

public class PortfolioTest {

    private static Bar closingAt(float close) {
        // The bar has open, high, low and close all at one price, so closing at it uses that price
        // whatever field is read.
        return new Bar(new GregorianCalendar(), close, close, close, close, 1000);
    }

    @Test
    public void longPositionGainsAsThePriceRisesAndClosesIntoCash() {
        Portfolio portfolio = new Portfolio(25000);
        // The arguments are price 50 and 100 shares, so opening costs 5,000 and leaves 20,000 in
        // cash.
        Position position = new Position(new GregorianCalendar(), 50, 100, true);

        assertTrue(portfolio.openPosition(position));
        assertEquals(20000, portfolio.getCash(), 0);
        portfolio.markToMarket(55);
        assertEquals(5500, portfolio.getPositionsValue(), 0);
        assertEquals(25500, portfolio.getEquity(), 0);

        portfolio.closePosition(position, closingAt(55));

        assertEquals(25500, portfolio.getCash(), 0);
        assertEquals(25500, portfolio.getEquity(), 0);
        assertTrue(portfolio.getOpenPositions().isEmpty());
        // Closing also brings the Position's own share count to zero.
        assertEquals(0, position.getShares());
    }

    @Test
    public void shortPositionGainsAsThePriceFallsAndClosesIntoCash() {
        Portfolio portfolio = new Portfolio(25000);
        Position position = new Position(new GregorianCalendar(), 50, 100, false);
        portfolio.openPosition(position);

        // At 45, positions value is 4,500 yet equity is 25,500: the short's 500 gain, 100 shares
        // times the fall of 5, counts toward equity on top of the 5,000 it cost.
        portfolio.markToMarket(45);

        assertEquals(20000, portfolio.getCash(), 0);
        assertEquals(4500, portfolio.getPositionsValue(), 0);
        assertEquals(25500, portfolio.getEquity(), 0);

        portfolio.closePosition(position, closingAt(45));

        assertEquals(25500, portfolio.getCash(), 0);
        assertEquals(25500, portfolio.getEquity(), 0);
    }

    @Test
    public void aPositionIsOpenedOnceOnly() {
        Portfolio portfolio = new Portfolio(25000);
        Position position = new Position(new GregorianCalendar(), 50, 100, true);
        portfolio.openPosition(position);

        // A repeat open returns false and neither charges cash again nor adds a second entry.
        assertFalse(portfolio.openPosition(position));
        assertEquals(20000, portfolio.getCash(), 0);
        assertEquals(1, portfolio.getOpenPositions().size());
    }

    @Test
    public void closingAPositionLeavesTheOthersOpen() {
        Portfolio portfolio = new Portfolio(25000);
        Position first = new Position(new GregorianCalendar(), 50, 100, true);
        Position second = new Position(new GregorianCalendar(), 50, 100, true);
        portfolio.openPosition(first);
        portfolio.openPosition(second);

        // After both opens cash is 15,000; closing the second at 55 adds 5,500, giving 20,500, and
        // equity 26,000 counts the first's 100 shares at 55 too.
        portfolio.closePosition(second, closingAt(55));

        assertEquals(List.of(first), portfolio.getOpenPositions());
        assertEquals(20500, portfolio.getCash(), 0);
        assertEquals(26000, portfolio.getEquity(), 0);
    }

    @Test
    public void buysAreCappedAtTheCashAndSellsAtTheShares() {
        Portfolio portfolio = new Portfolio(1000);
        Position position = new Position(new GregorianCalendar(), 50, 10, true);
        portfolio.openPosition(position);

        // The open left 500 in cash, so the buy of 20 at 30 is cut to 16 shares (480), giving 26
        // shares and 20 in cash.
        portfolio.buy(position, 20, 30);

        assertEquals(26, position.getShares());
        assertEquals(20, portfolio.getCash(), 0.001f);

        // A sell of 100 shares is cut to the 26 held, adding 26 × 60 = 1,560 to cash.
        portfolio.sell(position, 100, 60);

        assertEquals(0, position.getShares());
        assertEquals(20 + 26 * 60, portfolio.getCash(), 0.001f);
    }

    @Test
    public void profitCountsSellsAndTheOpenSharesAtThePrice() {
        Position position = new Position(new GregorianCalendar(), 5, 10, true);
        position.sell(6, 7);
        Position shortPosition = new Position(new GregorianCalendar(), 5, 10, false);
        shortPosition.sell(6, 7);

        // 6 sold at 7 and 4 still held at 6, against 10 bought at 5.
        assertEquals(16, position.computeProfit(6), 0.001f);
        // A short's profit is the long's with its sign flipped: the same trades give -16.
        assertEquals(-16, shortPosition.computeProfit(6), 0.001f);
    }

    @Test
    public void resetRestoresTheStartingCashAndDropsThePositions() {
        Portfolio portfolio = new Portfolio(40000);
        portfolio.openPosition(new Position(new GregorianCalendar(), 50, 100, true));
        portfolio.markToMarket(50);

        // Reset goes back to 25,000, not to the 40,000 the portfolio was built with.
        portfolio.reset();

        assertEquals(25000, portfolio.getCash(), 0);
        assertEquals(25000, portfolio.getEquity(), 0);
        assertEquals(0, portfolio.getPositionsValue(), 0);
        assertTrue(portfolio.getOpenPositions().isEmpty());
    }
}
