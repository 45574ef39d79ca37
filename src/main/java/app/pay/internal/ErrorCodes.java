/*
 * Holds two fixed sets of payment error-code strings and a check for two specific client error
 * codes. Every code in defaultErrorCodes is also added to ignorableErrorCodes, in the same order,
 * at the end of that set. isIgnorableClientError compares against its own two literals and uses
 * neither set. Both sets are filled once, at class load, through anonymous HashSet subclasses with
 * instance-initializer blocks.
 */
package app.pay.internal;

import java.util.HashSet;

/**
 * Error code constants for payment operations
 */
public final class ErrorCodes {
    
    /**
     * Known error codes, including all codes of the second set
     */
    static final HashSet<String> ignorableErrorCodes = new HashSet<String>() {
        {
            // Lookups are exact string matches, so "411201" and "4112011" are separate entries,
            // and a code with padding or leading zeros would not match.
            add("900231");
            add("900237");
            add("900234");
            add("900235");
            add("900236");
            add("900233");
            add("900009");
            add("900010");
            add("900218");
            add("600020");
            add("600041");
            add("600043");
            add("600045");
            add("600046");
            add("600047");
            add("600048");
            add("600049");
            add("600051");
            add("600053");
            add("600073");
            add("600074");
            add("600076");
            add("600090");
            add("600091");
            add("600092");
            add("600093");
            add("600094");
            add("600095");
            add("600096");
            add("600097");
            add("600098");
            add("600099");
            add("600100");
            add("600101");
            add("600102");
            add("600103");
            add("600104");
            add("600105");
            add("600106");
            add("600107");
            add("600108");
            add("600109");
            add("600110");
            add("600111");
            add("600112");
            add("600114");
            add("600115");
            add("600116");
            add("600117");
            add("600118");
            add("600119");
            add("80001");
            add("80002");
            add("80005");
            add("411104");
            add("411201");
            add("4112011");
            add("411202");
            add("411203");
            add("411205");
            add("411208");
            add("411210");
            add("411211");
            add("411212");
            add("411213");
            add("411214");
            add("411219");
            add("411222");
            add("411221");
            add("411223");
            add("411913");
            add("411915");
            // From this entry to the end of the set, each code repeats defaultErrorCodes one for
            // one, which keeps that set a subset of this one. A code added there must also be
            // added here to keep that true.
            add("910101");
            add("910201");
            add("910202");
            add("910203");
            add("910204");
            add("910205");
            add("910206");
            add("910207");
            add("910208");
            add("910209");
            add("910210");
            add("910211");
            add("910299");
            add("80007");
            add("80008");
            add("911001");
            add("911002");
            add("911205");
            add("911301");
            add("911103");
            add("900032");
            add("910212");
        }
    };
    
    /**
     * Second set of error codes
     */
    private static final HashSet<String> defaultErrorCodes = new HashSet<String>() {
        {
            // Every entry here also appears in ignorableErrorCodes, and adding a duplicate string
            // to a HashSet leaves its size unchanged.
            add("910101");
            add("910201");
            add("910202");
            add("910203");
            add("910204");
            add("910205");
            add("910206");
            add("910207");
            add("910208");
            add("910209");
            add("910210");
            add("910211");
            add("910299");
            add("80007");
            add("80008");
            add("911001");
            add("911002");
            add("911205");
            add("911301");
            add("911103");
            add("900032");
            add("910212");
        }
    };
    
    /**
     * Checks if an error code is client10005 or client10010
     * @param errorCode The error code to check
     * @return true if it is one of these client codes
     */
    public static boolean isIgnorableClientError(final String errorCode) {
        // Calling equals on the constant returns false for a null code instead of throwing.
        // Neither of these two codes is in either set.
        return "client10005".equals(errorCode) || "client10010".equals(errorCode);
    }
}
