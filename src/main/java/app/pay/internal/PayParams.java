/*
 * What a payment submission carries.
 */
package app.pay.internal;

public class PayParams extends BasePayInfo {
    public String payPassword;
    public boolean passwordFree;
}
