/*
 * A special offer that the sign answer names.
 */
package app.pay.internal;

public class SpecialOffer {
    public String offerId;
    public String desc;
}
