/*
 * ACTION_REPORT_BI: {eventId, data} goes to AnalyticsReporter; while BI is allowed but not yet
 * ready, a maintenance record of it waits in HiAnalyticsUtil's cache.
 */
package internal;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

import app.pay.internal.AnalyticsReporter;
import app.pay.internal.MaintEvents;

public final class ReportBiData extends BridgeCommand {
    public static final class Holder {
        public static BridgeCommand create() {
            return new ReportBiData();
        }
    }

    @Override
    public String executeCommandSync(String key, String args) {
        // json() turns null, empty or malformed args into an empty object, so each of those
        // answers "-1" for lack of an eventId.
        JSONObject in = json(args);
        String eventId = in.optString("eventId");
        if (eventId.isEmpty()) {
            return "-1";
        }
        JSONObject data = in.optJSONObject("data");
        // Missing or non-object data becomes an empty object, so the event is still reported, with
        // "{}" as its data.
        data = data == null ? new JSONObject() : data;
        AnalyticsReporter.onEvent(context(), eventId, data.toString());
        // The LinkedHashMap keeps eventId first, then the data keys in iteration order. A data key
        // named eventId replaces the value but keeps the first position.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("eventId", eventId);
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            String name = it.next();
            // optString turns nested objects and arrays into their JSON text, so the maintenance
            // record holds only strings.
            map.put(name, data.optString(name));
        }
        MaintEvents.add(map);
        return "0";
    }
}
