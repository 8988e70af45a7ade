/*
 * Holds a ticker symbol and its company name, both set once by the constructor and read back
 * through the two getters.
 */
package app.ticker.data;

public class Ticker {
	private String ticker;
	private String companyName;
	
    public Ticker(String ticker, String companyName) {
        this.ticker = ticker;
        this.companyName = companyName;
    }
    
    public String getCompanyName() {
        return this.companyName;
    }
    
    public String getTicker() {
        return this.ticker;
    }
}
