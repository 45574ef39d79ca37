/*
 * Where the merchant wants the trade result sent.
 */
package app.pay.internal;

public class TradeCallback {
    public String url;
}
