/*
 * Fields shared by the pay parameter beans.
 */
package app.pay.internal;

public class BasePayInfo {
    public String amount;
    public String serviceCatalog;
    public String limitKey;

    public String getAmount() {
        return amount;
    }
}
