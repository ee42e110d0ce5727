package app.ads2;

/**
 * Prices are doubles, so arithmetic on them may carry binary rounding.
 */
public final class PriceInfo {
    public int discount;
    public boolean free;
    public double originalPrice;
    public String unit;
    public String symbol;
    public String currency;
    public double price;
}
