/*
 * Handles the server reply to a developer-sign request. A return code other than "0" reports
 * failure to the SignCallback and logs it. On "0", the method looks up the RequestInfo cached
 * under requestKey. It then rewrites that object's amount, phone-bill, trade-type and product
 * fields, stores the trade list and special offers in shared stores, and finally calls
 * onSignSuccess. A null response, a null callback, or a missing RequestInfo all end the call with
 * neither callback fired.
 */
package app.pay.internal;

import android.text.TextUtils;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.utils.ClassCastUtil;
import com.huawei.wallet.utils.log.LogC;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Response callback for developer signature operations
 */
public final class SignResponseCallback implements ResponseCallback {
	/** Developer sign helper instance */
	final DeveloperSignHelper helper;
	/** Request parameters */
	final SignRequestParams requestParams;
	/** Request key */
	final String requestKey;
	/** Sign callback */
	final DeveloperSignHelper.SignCallback callback;
	
	/**
	 * Constructor
	 * @param helper DeveloperSignHelper instance
	 * @param requestParams Request parameters
	 * @param requestKey Request key
	 * @param callback Sign callback
	 */
	public SignResponseCallback(final DeveloperSignHelper helper, final SignRequestParams requestParams,
			final String requestKey, final DeveloperSignHelper.SignCallback callback) {
		this.helper = helper;
		this.requestParams = requestParams;
		this.requestKey = requestKey;
		this.callback = callback;
	}
	
	@Override
	public void onResponse(final BaseResponse baseResponse) {
		// The cast throws ClassCastException if any other BaseResponse type is passed in.
		DeveloperSignResponse response = (DeveloperSignResponse) baseResponse;
		LogC.i("DeveloperSignHelper", "developerSign onRequestResponse", false);
		SignRequestParams params = this.requestParams;
		String key = this.requestKey;
		DeveloperSignHelper.SignCallback signCallback = this.callback;
		
		// With a null response, neither onSignFailed nor onSignSuccess is called, so the caller
		// gets no result.
		if(response == null) {
			return;
		}
		
		// The failure callback fires before logging. "client10005" is left out of the debug log
		// only and is still written to the error log.
		if(!"0".equals(response.getReturnCode())) {
			if(signCallback != null) {
				signCallback.onSignFailed(response.getReturnCode());
			}
			if(!"client10005".equals(response.getReturnCode())) {
				LogC.d("DeveloperSignHelper",
					"developerSign fail. " + ("code:" + response.getReturnCode()), false);
			}
			LogC.e("DeveloperSignHelper",
				"developerSign fail.returnCode: " + response.getReturnCode()
					+ "returnDes:" + response.getReturnDesc(), false);
			return;
		}
		
		if(signCallback != null) {
			RequestInfo requestInfo = InitCache.findRequestInfo(key);
			if(requestInfo != null) {
				// Deduct the gift amount from the amount
				if(requestInfo.getInGftAmt() > 0) {
					// Example: an amount of 1000 with a gift of 250 gives 750, which divides to
					// 7.5 and is formatted as "7.50". If the gift exceeds the amount, the result
					// is clamped to 0 and gives "0.00".
					long amountInPenny = requestInfo.getLongAmount() - requestInfo.getInGftAmt();
					if(0 > amountInPenny) {
						amountInPenny = 0;
					}
					DecimalFormat decimalFormat = (DecimalFormat) 
						DecimalFormat.getInstance(Locale.US);
					// The US locale keeps the decimal separator a dot whatever the device locale
					// is.
					decimalFormat.applyPattern("0.00");
					BigDecimal bigDecimal = new BigDecimal(amountInPenny);
					bigDecimal = bigDecimal.divide(new BigDecimal(100.0));
					requestInfo.setAmount(decimalFormat.format(bigDecimal.doubleValue()));
				}
				
				// These three fields are copied even when the response leaves them null, which
				// overwrites earlier values.
				requestInfo.setPhoneBillAmount(response.phoneBillAmount);
				requestInfo.setCallfeeFLag(response.callfeeFLag);
				requestInfo.setCallFeeRouterDicStr(response.callFeeRouterDicStr);
				
				// submitSign is static, so this forwards the key and trade callback straight to
				// CallbackDispatcher.
				if(response.getTradeCallback() != null && !TextUtils.isEmpty(key)) {
					PayCache cache = PayCache.getInstance();
					cache.submitSign(key, response.getTradeCallback());
				}
				
				// The shared "TradeType" entry always mirrors the latest response, and an empty
				// value removes it so an older trade type does not linger.
				if(!TextUtils.isEmpty(response.tradeType)) {
					requestInfo.setTradeType(response.tradeType);
					TradeStateStore.put("TradeType", response.tradeType);
				} else {
					TradeStateStore.remove("TradeType");
				}
				
				// Handle product information
				ProductInfo productInfo = response.productInfo;
				if(productInfo != null) {
					requestInfo.setProductNo(productInfo.productNo);
					// When product info is present, this amount replaces the gift-adjusted one set
					// above. Example: 1990 becomes 19.9, whose single decimal digit gets a "0" to
					// give "19.90". 2000 becomes "20.0" and then "20.00", while 1999 stays
					// "19.99".
					double price = ClassCastUtil.stringToDouble(
						String.valueOf(Math.max(0, productInfo.price - requestInfo.getInGftAmt()))) / 100.0;
					String amountStr = String.valueOf(price);
					String[] amountParts = amountStr.split("\\.");
					if(1 < amountParts.length && amountParts[1].length() == 1) {
						amountStr = String.valueOf(price) + "0";
					}
					requestInfo.setAmount(amountStr);
					requestInfo.setMicroPrice(productInfo.microPrice);
					requestInfo.setLocalePrice(productInfo.localePrice);
					requestInfo.setCurrency(productInfo.currency);
					requestInfo.setCountry(productInfo.country);
					requestInfo.setRequestInfoProductName(productInfo.productName);
					requestInfo.setProductDesc(productInfo.productDesc);
				}
				
				// The list is keyed by the request's applicationID, not requestKey. An empty list
				// or a missing ID leaves any earlier entry for that application in place.
				if(!(response.tradeList == null)) {
					PayCache cache = PayCache.getInstance();
					String applicationID = params.applicationID;
					List<Integer> list = response.tradeList;
					if(!TextUtils.isEmpty(applicationID) && 
						list != null && list.size() > 0) {
						cache.tradeListMap.put(applicationID, list);
					}
				}
				
				HashMap<String, SpecialOffer> specialOffers = response.specialOffers;
				// Null or empty offers leave whatever special offers were saved before unchanged.
				if(specialOffers != null && specialOffers.size() > 0) {
					TradeStateStore.saveSpecialOffers(specialOffers);
				} else {
					LogC.i("no special offer", false);
				}
				
				// Success is signalled only after all state above has been written, so the
				// listener sees the updated RequestInfo and stores.
				signCallback.onSignSuccess();
				LogC.i("developerSign success.", false);
			}
		}
	}
}
