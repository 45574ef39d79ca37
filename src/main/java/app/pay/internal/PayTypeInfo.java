/*
 * The pay types the wallet offers for a request.
 */
package app.pay.internal;

import java.util.ArrayList;
import java.util.List;

public class PayTypeInfo {
    public final List<String> payTypes = new ArrayList<>();
}
