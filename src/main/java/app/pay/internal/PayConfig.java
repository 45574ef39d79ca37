/*
 * Pay configuration of a request.
 */
package app.pay.internal;

public class PayConfig {
}
