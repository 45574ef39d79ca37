/*
 * A coupon the user picked; face amount in cents.
 */
package internal;

public class CouponInfo {
    public int faceAmount;
}
