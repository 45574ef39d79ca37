/*
 * A resolved GRS address.
 */
package app.pay.internal;

public class GrsResult {
    public String url;
}
