/*
 * The product that a sign answer names.
 */
package app.pay.internal;

import org.json.JSONObject;

public class ProductInfo {
    public String productNo;
    public String localePrice;
    public String currency;
    public String country;
    public String productName;
    public String productDesc;
    public long price;
    public long microPrice;

    /**
     * A missing productInfo object yields null rather than an empty product. Absent strings become
     * "" and absent numbers 0 through the opt getters, so a present but empty object gives a
     * product with price 0 and empty names.
     */
    static ProductInfo from(JSONObject o) {
        if (o == null) {
            return null;
        }
        ProductInfo p = new ProductInfo();
        p.productNo = o.optString("productNo");
        p.localePrice = o.optString("localePrice");
        p.currency = o.optString("currency");
        p.country = o.optString("country");
        p.productName = o.optString("productName");
        p.productDesc = o.optString("productDesc");
        p.price = o.optLong("price");
        p.microPrice = o.optLong("microPrice");
        return p;
    }
}
