/*
 * The pay server's answer to a merchant sign check.
 */
package app.pay.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DeveloperSignResponse extends BaseResponse {
    public String phoneBillAmount;
    public boolean callfeeFLag;
    public String callFeeRouterDicStr;
    public String tradeType;
    public ProductInfo productInfo;
    public List<Integer> tradeList;
    public HashMap<String, SpecialOffer> specialOffers;
    private TradeCallback tradeCallback;

    public TradeCallback getTradeCallback() {
        return tradeCallback;
    }

    @Override
    void parse(JSONObject body) {
        // Base fields go first, so getReturnCode is set even when none of the fields below are
        // present.
        super.parse(body);
        // The explicit null fallback makes an absent string key null here, not "".
        phoneBillAmount = body.optString("phoneBillAmount", null);
        callfeeFLag = body.optBoolean("callfeeFLag", false);
        callFeeRouterDicStr = body.optString("callFeeRouterDicStr", null);
        tradeType = body.optString("tradeType", null);
        productInfo = ProductInfo.from(body.optJSONObject("productInfo"));
        JSONArray trades = body.optJSONArray("tradeList");
        // tradeList stays null rather than empty when the array is absent; a non-numeric entry
        // reads as 0 through optInt.
        if (trades != null) {
            tradeList = new ArrayList<>();
            for (int i = 0; i < trades.length(); i++) {
                tradeList.add(trades.optInt(i));
            }
        }
        JSONObject offers = body.optJSONObject("specialOffers");
        if (offers != null) {
            specialOffers = new HashMap<>();
            // Each key of the specialOffers object becomes one offer, with the key as offerId and
            // its string value as desc; for example {"A1":"10% off"} maps A1 to an offer with that
            // desc.
            for (Iterator<String> it = offers.keys(); it.hasNext();) {
                String id = it.next();
                SpecialOffer offer = new SpecialOffer();
                offer.offerId = id;
                offer.desc = offers.optString(id);
                specialOffers.put(id, offer);
            }
        }
        JSONObject callback = body.optJSONObject("tradeCallback");
        // Without a tradeCallback object getTradeCallback returns null; a present object without
        // url gives an empty url.
        if (callback != null) {
            tradeCallback = new TradeCallback();
            tradeCallback.url = callback.optString("url");
        }
    }
}
