/*
 * Random ids for transactions.
 */
package app.pay.internal;

import java.security.SecureRandom;

public final class IdUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdUtil() {
    }

    public static String generateId() {
        // nextInt(900000) gives 0 to 899999, so each id has six digits, from 100000 to 999999.
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
