package weldatro.com.view.charts.Data;

/**
 * One bar of a weekly bar chart: its value, its height as a percentage of the biggest bar, and
 * the label drawn under it.
 */
public class BarData {

    double value;
    double percentage;
    String date;

    public BarData(double value, double percentage, String date) {
        this.value = value;
        this.percentage = percentage;
        this.date = date;
    }

    public double getValue() {
        return value;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
