package app.ticker.data;

public class Indicator {
    private int id;
    private String type;
    private String settings;

    public Indicator(int id, String type, String settings) {
        this.id = id;
        this.type = type;
        this.settings = settings;
    }

    public int getId() {
        return this.id;
    }

    public String getPeriod() {
        if (this.type.equals("Bollinger Bands ™")) {
            // Bollinger settings like "SMA: 20 & Std Dev: 2" shrink to "202". The last character
            // is taken as the std dev, so the std dev must be exactly one character.
            String str = this.settings.replace("SMA: ", "").replace(" & Std Dev: ", "");
            return str.substring(0, str.length() - 1);
        }
        // Other settings look like "Length: 14", which gives "14".
        return this.settings.replace("Length: ", "");
    }

    public String getSettings() {
        return this.settings;
    }

    public String getStdDev() {
        String stdDev;
        if (this.type.equals("Bollinger Bands ™")) {
            String str = this.settings.replace("SMA: ", "").replace(" & Std Dev: ", "");
            // The last character of "202" gives "2".
            stdDev = str.substring(str.length() - 1, str.length());
        }
        else {
            stdDev = "";
        }
        return stdDev;
    }

    public String getType() {
        return this.type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }
}
