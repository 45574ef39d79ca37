/*
 * The coupon total and count of a request.
 */
package internal;

public class CouponStateInfo {
    public String amount;
    public int couponCount;
}
