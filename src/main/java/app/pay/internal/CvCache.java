/*
 * Per-request cache of card verification state.
 */
package app.pay.internal;

public class CvCache {
}
