/*
 * Phone-bill payment details of a request.
 */
package internal;

public class CallFeeInfo {
}
