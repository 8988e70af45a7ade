/*
 * Holds one chart overlay as a colour, a kind name and a parameter text, and parses the length and
 * standard deviation back out of that text, with a separate format for Bollinger Bands.
 */
package trading.overlays;

public class Overlay {
    private int color;
    private String name;
    private String parameters;

    public Overlay(int color, String name, String parameters) {
        this.color = color;
        this.name = name;
        this.parameters = parameters;
    }

    public int getColor() {
        return this.color;
    }

    public String getLength() {
        // The name must match exactly, trademark sign included. "SMA: 20 & Std Dev: 3" strips to
        // "203", so dropping the last character gives "20"; "Length: 10" gives "10".
        if (this.name.equals("Bollinger Bands ™")) {
            String str = this.parameters.replace("SMA: ", "").replace(" & Std Dev: ", "");
            return str.substring(0, str.length() - 1);
        }
        return this.parameters.replace("Length: ", "");
    }

    public String getParameters() {
        return this.parameters;
    }

    public String getStdDev() {
        String stdDev;
        if (this.name.equals("Bollinger Bands ™")) {
            String str = this.parameters.replace("SMA: ", "").replace(" & Std Dev: ", "");
            // The std dev is the single last character of the stripped text, "3" in the example
            // above; every other kind gets "".
            stdDev = str.substring(str.length() - 1, str.length());
        }
        else {
            stdDev = "";
        }
        return stdDev;
    }

    public String getName() {
        return this.name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
