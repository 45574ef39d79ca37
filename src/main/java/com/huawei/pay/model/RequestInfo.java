/*
 * Carries one payment request's parameters together with the state the payment flow attaches to it
 * as it goes on, such as the pay stage, return code and description, selected pay type and
 * coupons. Most members are plain accessors over mutable fields, with no synchronisation. The
 * logic sits in a few methods. getCallFeeRouterInfoList builds routing entries from the stored
 * JSON string. isParamsIlleagleForPmsPay checks required fields and writes the first failure into
 * a PayResp. getLongAmount scales the decimal amount by 100. setCouponStateInfo totals the coupons
 * stored earlier by putSelectCouponListInfo into the shared CouponStateInfo, capped by a product
 * amount.
 */
package com.huawei.pay.model;

import android.text.TextUtils;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayResp;
import com.huawei.wallet.utils.ClassCastUtil;
import com.huawei.wallet.utils.log.LogC;
import com.huawei.wallet.utils.log.LogErrorConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import internal.CallFeeInfo;
import internal.CallFeeRouterInfo;
import internal.CouponInfo;
import internal.CouponStateInfo;
import app.pay.internal.PayTypeInfo;
import internal.PriceFormatter;
import app.pay.internal.TextBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfo {
    public static final int CLIENT_RESULT_CALLBACK_VERSION_PAY = 2;
    public static final int CLIENT_RESULT_CALLBACK_VERSION_PMS_PAY = 3;
    /**
     * Stage labels stored through setPayStage; a new request starts at PAY_STAGE_AIDL, and nothing
     * in this class moves it forward by itself.
     */
    public static final String PAY_STAGE_AIDL = "PAY_STAGE_AIDL";
    public static final String PAY_STAGE_LICENCE = "PAY_STAGE_LICENCE";
    public static final String PAY_STAGE_LOGIN = "PAY_STAGE_LOGIN";
    public static final String PAY_STAGE_PAYAFTER = "PAY_STAGE_PAYAFTER";
    public static final String PAY_STAGE_PAYCONFIRM = "PAY_STAGE_PAYCONFIRM";
    public static final String PAY_STAGE_PAYREADY = "PAY_STAGE_PAYREADY";
    public static final String PAY_STAGE_SIGN = "PAY_STAGE_SIGN";
    /**
     * Initial value of priceType until setPriceType is called.
     */
    public static final int PRICE_TYPE_DEFAULT = -1;
    private static final int PAY_CASE_DEFAULT = 0;
    public static final String SIGN_TYPE_RSA = "RSA";
    public static final String SIGN_TYPE_RSA256 = "RSA256";
    private static final String TAG = "RequestInfo";
    /**
     * isPmsZeroPay compares against this as an exact string, so an amount written as "0" or "0.0"
     * does not match.
     */
    private static final String ZERO_PRICE = "0.00";
    /**
     * Decimal amount kept as text; getLongAmount parses and scales it on every call rather than
     * caching a number.
     */
    private String amount;
    private String appPid;
    private String applicationID;
    private String billSiteUrl;
    protected CallFeeInfo callFeeInfo;
    private String country;
    long confirmTime = 0;
    /**
     * Holds the JSON array text built by setsCs; it stays null until that setter runs.
     */
    private String sCs = null;
    private String currency;
    private String expireTime;
    private String extReserved;
    private String extServiceCatalog;
    private String extUserName;
    private long inGftAmt;
    private String inSign;
    private boolean isCouponFlag = false;
    private boolean isOldPayApi = false;
    /**
     * Starts true and changes only through setRequestValid; no method here validates fields to
     * update it.
     */
    private boolean isRequestValid = true;
    private String localePrice;
    private String notifyUrl;
    private long orderCreateTime;
    private String packageName;
    private String partnerIDs;
    private int payCase = PAY_CASE_DEFAULT;
    private int payRequestValidTime;
    private String paySiteUrl;
    private String phoneBillAmount;
    private String productDesc;
    private String productNo;
    private String requestInfoAccountID;
    private String requestInfoProductName;
    private String requestInfoRequestID;
    private String requestInfoUrlver;
    private String requestInfoUserID;
    /**
     * Default channel value of 1 until setSdkChannel overrides it.
     */
    private int sdkChannel = 1;
    private int sdkPayVersion;
    private String serviceCatalog;
    private String sign;
    private String signMode;
    /**
     * Starts as RSA, and setSignType only ever replaces it with RSA or RSA256.
     */
    private String signType = SIGN_TYPE_RSA;
    private String tradeType;
    private String transactionId;
    private String userName;
    private String userPayCert;
    private String userPayCertSN;
    private String payStage = PAY_STAGE_AIDL;

    /** 宿主(生活层)需要传递的订单信息 */
    private TextBuffer biContextEntity = new TextBuffer();
    /**
     * Read by getCallfeeFlag and written by setCallfeeFLag; defaults to true.
     */
    private boolean callfeeFLag = true;
    private long microPrice = 0;

    /** 标识查询本地表的优先级 */
    private String qStates = "10|20";

    /** 来源渠道号 */
    private String distChannel;
    private PayTypeInfo myPayType = null;
    /** 标邀自定义传入参数 */
    private String reservedInfor;
    /**
     * No work on construction; every field takes its initialiser value until a setter changes it.
     */
    public RequestInfo(){

    }
    public String getUserPayCert() {
        return userPayCert;
    }

    public String getUserPayCertSN() {
        return userPayCertSN;
    }

    public void setUserPayCertSN(String userPayCertSN) {
        this.userPayCertSN = userPayCertSN;
    }

    public void setUserPayCert(String userPayCert) {
        this.userPayCert = userPayCert;
    }

    /**
     * 获取distChannel，来源渠道号
     * @return String
     */
    public String getDistChannel() {
        return distChannel;
    }

    /**
     * 设置distChannel，来源渠道号
     * @param distChannel distChannel
     */
    public void setDistChannel(String distChannel) {
        this.distChannel = distChannel;
    }
    public boolean isCouponFlag() {
        return isCouponFlag;
    }

    public void setCouponFlag(boolean value) {
        this.isCouponFlag = value;
    }

    public boolean getCallfeeFlag() {
        return callfeeFLag;
    }

    public void setCallfeeFLag(boolean callfeeFlag) {
        this.callfeeFLag = callfeeFlag;
    }

    public void setOrderCreateTime(long time) {
        this.orderCreateTime = time;
    }

    public long getOrderCreateTime() {
        return this.orderCreateTime;
    }

    /**
     * 标邀自定义传入参数 设置
     * @param reservedInfor 参数
     */
    public void setReservedInfor(String reservedInfor) {
        this.reservedInfor = reservedInfor;
    }

    /**
     * 标邀自定义传入参数 获取
     * @return reservedInfor 参数
     */
    public String getReservedInfor() {
        return this.reservedInfor;
    }

    /**
     * 获取选中支付类型信息
     *
     * @return
     */
    public PayTypeInfo getMyPayType() {
        return myPayType;
    }

    /**
     * 设置支付类型信息
     *
     * @param myPayType 支付类型信息
     */
    public void setMyPayType(PayTypeInfo myPayType) {
        this.myPayType = myPayType;
    }

    /**
     * 获取支付阶段
     * @return
     */
    public String getPayStage() {
        return payStage;
    }

    /**
     * 设置支付阶段
     * @param payStage 支付阶段
     */
    public void setPayStage(String payStage) {
        this.payStage = payStage;
    }

    /**
     * Empty rather than null before setPayReturnCode is called, as is payReturnDes.
     */
    private String payReturnCode = "";

    /**
     * 获取支付返回码
     * @return
     */
    public String getPayReturnCode() {
        return payReturnCode;
    }

    /**
     * 设置支付返回码
     * @param payReturnCode 支付返回码
     */
    public void setPayReturnCode(String payReturnCode) {
        this.payReturnCode = payReturnCode;
    }

    private String payReturnDes = "";

    /**
     * 获取支付描述
     * @return
     */
    public String getPayReturnDes() {
        return payReturnDes;
    }

    /**
     * 设置支付描述
     * @param payReturnDes 支付描述
     */
    public void setPayReturnDes(String payReturnDes) {
        this.payReturnDes = payReturnDes;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirmTime = confirmTime;
    }

    /**
     * 获取宿主Bi透传参数信息
     * @return TextBuffer
     */
    public TextBuffer getBiContextEntity() {
        return biContextEntity;
    }

    /**
     * 设置宿主Bi透传参数信息
     * @param biContextEntity 差透传参数信息
     */
    public void setBiContextEntity(TextBuffer biContextEntity) {
        this.biContextEntity = biContextEntity;
    }

    /**
     * Bounded to five entries by addNoise; getNoiseList hands out this same list, so anything
     * added through that reference bypasses the cap.
     */
    private ArrayList<String> noiseList = new ArrayList<String>();
    /**
     * 添加透传参数，最多保留5个，超出时移除最早的一个
     */
    public void addNoise(String noise) {
        // Null or empty values are dropped without touching the list.
        if (!TextUtils.isEmpty(noise)) {
            if (noiseList.size() < 5) {
                noiseList.add(noise);
            } else {
                // Evicts the oldest entry first: with [a, b, c, d, e] stored, adding f leaves [b,
                // c, d, e, f].
                noiseList.remove(0);
                noiseList.add(noise);
            }
        }
    }

    /**
     * 获取透传参数
     */
    public ArrayList<String> getNoiseList() {
        return noiseList;
    }

    /**
     * 判断是否老的支付接口，true是，false否
     *
     * @return boolean
     */
    public boolean isOldPayApi() {
        return isOldPayApi;
    }

    /** 话费渠道路由信息的JSON字串 */
    private String callFeeRouterDicStr;

    /**
     * 判断是否是新商品支付
     *
     * @return boolean
     */
    public boolean isPmsPay() {
        // A request counts as a new-product payment exactly when productNo is non-empty; the
        // amount and other fields are not consulted.
        return (!TextUtils.isEmpty(productNo)) ? true : false;
    }

    public String getCallFeeRouterDicStr() {
        return callFeeRouterDicStr;
    }

    public void setCallFeeRouterDicStr(String callFeeRouterDicStr) {
        this.callFeeRouterDicStr = callFeeRouterDicStr;
    }

    public CallFeeInfo getCallFeeInfo() {
        return callFeeInfo;
    }

    public void setCallFeeInfo(CallFeeInfo callFeeInfo) {
        this.callFeeInfo = callFeeInfo;
    }

    /**
     * 设置老的支付接口，true是，false否
     *
     * @param isOldPayApi 按老的支付接口
     */
    public void setOldPayApi(boolean isOldPayApi) {
        this.isOldPayApi = isOldPayApi;
    }

    /**
     * 根据order参数的路由信息，调用对应渠道的支付
     *
     * @param orderRouterInfoName order参数的道路信息名称
     * @return List<CallFeeRouterInfo> 返回按照渠道类型，构造order参数的路由信息
     */
    public List<CallFeeRouterInfo> getCallFeeRouterInfoList(String orderRouterInfoName) {
        // The result is never null: a missing JSON string, a missing key or a parse error all
        // yield an empty list, or whatever was collected before the error.
        List<CallFeeRouterInfo> callFeeRouterInfoList = new ArrayList<CallFeeRouterInfo>();
        try {
            if (!TextUtils.isEmpty(callFeeRouterDicStr)) {
                JSONObject dicJson = new JSONObject(callFeeRouterDicStr);
                // optJSONObject gives null when the key is absent or its value is not a JSON
                // object, and both cases return the empty list.
                JSONObject receivedJsonObj = dicJson.optJSONObject(orderRouterInfoName);
                if (receivedJsonObj == null) {
                    return callFeeRouterInfoList;
                }
                // Each key is an operator code, and its value is a pipe-separated string. For
                // example, "BOKU|x" becomes CallFeeRouterInfo(key, "x", "BOKU"), and "DOCOMO|x|y"
                // adds "y" as a fourth argument.
                Iterator<String> jsonKeyIterator = receivedJsonObj.keys();
                while (jsonKeyIterator.hasNext()) {
                    String operatorKey = jsonKeyIterator.next();
                    // A JSONException thrown here ends the loop through the outer catch, but
                    // entries already added are still returned.
                    String operatorInfoStr = receivedJsonObj.getString(operatorKey);
                    // The pipe is escaped because split takes a regex. Trailing empty segments are
                    // discarded, so "BOKU|" splits to one element and is skipped below.
                    String[] operatorInfoArrays = operatorInfoStr.split("\\|");
                    if (operatorInfoArrays.length < 2) {
                        LogC.i(TAG, "parse operatorInfo error,operatorCode:" + operatorKey, false);
                        continue;
                    }
                    // Names are compared case-sensitively; entries naming any other channel are
                    // skipped without logging.
                    boolean isCheckPaySite = operatorInfoArrays[0].equals("BOKU")
                        || operatorInfoArrays[0].equals("DOCOMO")
                        || operatorInfoArrays[0].equals("HWDR");
                    // 仅处理BOKU、DOCOMO、HWDR渠道
                    if (isCheckPaySite) {
                        // 如果不需要对应的渠道号信息，则直接构造CallFeeRouterInfo
                        if (operatorInfoArrays.length == 2) {
                            callFeeRouterInfoList.add(new CallFeeRouterInfo(operatorKey, operatorInfoArrays[1], operatorInfoArrays[0]));
                            // 如果有三段信息，则需要用到控费渠道号，构造CallFeeRouterInfo
                        } else if (operatorInfoArrays.length > 2) {
                            // Only the third segment is used; any segments after it are ignored.
                            callFeeRouterInfoList.add(new CallFeeRouterInfo(operatorKey, operatorInfoArrays[1], operatorInfoArrays[0],
                                operatorInfoArrays[2]));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parse failures are reported through the analytics error log rather than rethrown, so
            // callers only ever see a shorter list.
            LogC.e4HiAnalyticUploadErrLog("parse callFeeRouter error", 907118110,
                LogErrorConstant.getLocalAndErrMap("SystemInfoUtil.initCallFeeRouterInfo", e.getMessage()), false);
        }
        return callFeeRouterInfoList;
    }

    /**
     * 新商品支付调用，添加对应的校验
     *
     * @param payRes 校验结果返回代码
     * @return boolean 返回结果
     */
    public boolean isParamsIlleagleForPmsPay(PayResp payRes) {
        // requestID不能为空
        if (TextUtils.isEmpty(getRequestInfoRequestID())) {
            // Returns true when a check fails, following the method's name. Checks run in a fixed
            // order (requestID, userName, userID, applicationID, sign, signType), and only the
            // first failure writes its message into payRes. payRes is dereferenced only on
            // failure, so it must be non-null whenever a check can fail.
            setStatusMessage(payRes, "the requestID is null or empty.");
            LogC.e(TAG, "the requestID is null or empty.", false);
            return true;
        }
        // userName不能为空
        String userNameStr = getUserName();
        if (TextUtils.isEmpty(userNameStr)) {
            setStatusMessage(payRes, "the userName is null or empty.");
            LogC.e(TAG, "the userName is null or empty.", false);
            return true;
        }
        // userID不能为空
        if (TextUtils.isEmpty(getRequestInfoUserID())) {
            setStatusMessage(payRes, "the userID is null or empty.");
            LogC.e(TAG, "the userID is null or empty.", false);
            return true;
        }
        // applicationID不能为空
        if (TextUtils.isEmpty(getApplicationID())) {
            setStatusMessage(payRes, "the applicationID is null or empty.");
            LogC.e(TAG, "the applicationID is null or empty.", false);
            return true;
        }
        // sign不能为空
        if (TextUtils.isEmpty(getSign())) {
            setStatusMessage(payRes, "the sign is null or empty.");
            LogC.e(TAG, "the sign is null or empty.", false);
            return true;
        }
        // signType为空或为RSA、RSA256时合法，否则设置状态信息后返回true
        String signTypeStr = getSignType();
        // An empty signType passes, and so do exact RSA or RSA256. Matching is case-sensitive, so
        // "rsa" fails.
        if (!TextUtils.isEmpty(signTypeStr) && !"RSA".equals(signTypeStr) && !"RSA256".equals(signTypeStr)) {
            setStatusMessage(payRes, "signType param error. The value must be RSA or RSA256, or not to set the signType param.");
            LogC.e(TAG,
                "signType param error. The value must be RSA or RSA256, or not to set the signType param.", false);
            return true;
        }
        // Every check passed, and payRes is left untouched.
        return false;
    }

    /**
     * 获取Long类型金额
     *
     * @return Long类型金额
     */
    public long getLongAmount() {
        // Scales by 100 and rounds half up to a long. For example, "12.345" gives 1234.5, which
        // becomes 1235, and "0.10" times 100 in floating point rounds back to 10.
        return Math.round(ClassCastUtil.stringToDouble(amount) * 100);
    }

    /**
     * 获取applicationPid
     *
     * @return String类型applicationPid字段
     */
    public String getAppPid() {
        return appPid;
    }

    public void setAppPid(String appPid) {
        this.appPid = appPid;
    }

    /**
     * 获取支付请求有效时间
     *
     * @return
     */
    public int getPayRequestValidTime() {
        return payRequestValidTime;
    }

    /**
     * 设置支付请求有效时间
     *
     * @param payRequestValidTime
     */
    public void setPayRequestValidTime(int payRequestValidTime) {
        this.payRequestValidTime = payRequestValidTime;
    }

    /**
     * 获取userID
     *
     * @return 宿主userId
     */
    public String getRequestInfoUserID() {
        return requestInfoUserID;
    }

    public void setRequestInfoUserID(String userId) {
        this.requestInfoUserID = userId;
    }

    /**
     * 获取userName
     *
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 判断RequestInfo参数是否合法
     *
     * @return RequestInfo参数合法返回true,否则返回false
     */

    public boolean isRequestValid() {
        return isRequestValid;
    }

    public void setRequestValid(boolean isRequestValid) {
        this.isRequestValid = isRequestValid;
    }

    /**
     * 获取applicationId
     *
     * @return applicationId
     */
    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * 获取packageName
     *
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取amount
     *
     * @return amount
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * 获取productName
     *
     * @return productName
     */
    public String getRequestInfoProductName() {
        return requestInfoProductName;
    }

    public void setRequestInfoProductName(String productName) {
        this.requestInfoProductName = productName;
    }

    /**
     * 获取productDesc
     *
     * @return productDesc
     */
    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 获取requestId
     *
     * @return requestId
     */
    public String getRequestInfoRequestID() {
        return requestInfoRequestID;
    }

    public void setRequestInfoRequestID(String requestInfoRequestID) {
        this.requestInfoRequestID = requestInfoRequestID;
    }

    /**
     * 获取Sign
     *
     * @return sign
     */
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 获取accountID
     *
     * @return
     */
    public String getRequestInfoAccountID() {
        return requestInfoAccountID;
    }

    public void setRequestInfoAccountID(String accountID) {
        this.requestInfoAccountID = accountID;
    }

    /**
     * 获取SdkChannel
     *
     * @return
     */
    public int getSdkChannel() {
        return sdkChannel;
    }

    public void setSdkChannel(int sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    /**
     * 获取NotifyUrl
     *
     * @return
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * 获取ServiceCatalog
     *
     * @return
     */
    public String getServiceCatalog() {
        return serviceCatalog;
    }

    public void setServiceCatalog(String serviceCatalog) {
        this.serviceCatalog = serviceCatalog;
    }

    /**
     * 获取urlver
     *
     * @return
     */
    public String getRequestInfoUrlver() {
        return requestInfoUrlver;
    }

    public void setRequestInfoUrlver(String urlver) {
        this.requestInfoUrlver = urlver;
    }

    /**
     * 获取PartnerIDs
     *
     * @return
     */
    public String getPartnerIDs() {
        return partnerIDs;
    }

    public void setPartnerIDs(String partnerIDs) {
        this.partnerIDs = partnerIDs;
    }

    /**
     * 获取PayCase
     *
     * @return
     */
    public int getPayCase() {
        return payCase;
    }

    public void setPayCase(int payCase) {
        this.payCase = payCase;
    }

    /**
     * 获取SDKPAY版本号
     *
     * @return
     */
    public int getSdkPayVersion() {
        return sdkPayVersion;
    }

    public void setSdkPayVersion(int version) {
        this.sdkPayVersion = version;
    }

    /**
     * 获取接入方赠送金额
     *
     * @return 接入方赠送金额
     */
    public long getInGftAmt() {
        return inGftAmt;
    }

    /**
     * 设置接入方赠送金额
     *
     * @param inGftAmt 赠送金额信息
     */
    public void setInGftAmt(long inGftAmt) {
        this.inGftAmt = inGftAmt;
    }

    /**
     * 获取接入方透传参数
     *
     * @return 接入方透传参数
     */
    public String getExtReserved() {
        return extReserved;
    }

    /**
     * 设置接入方透传参数
     *
     * @param extReserved 透传参数
     */
    public void setExtReserved(String extReserved) {
        this.extReserved = extReserved;
    }

    /**
     * 获取接入方签名字段
     *
     * @return 接入方签名字段
     */
    public String getInSign() {
        return inSign;
    }

    /**
     * 设置接入方签名字段
     *
     * @param inSign 签名字段
     */
    public void setInSign(String inSign) {
        this.inSign = inSign;
    }

    /**
     * 获取国家信息
     *
     * @return 国家信息
     */
    public String getCountry() {
        return country;
    }

    /**
     * 设置国家信息
     *
     * @param country 国家信息
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * 获取货币单位
     *
     * @return 货币单位
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 设置货币单位
     *
     * @param currency 货币单位
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 支付SDK所需要的站点url
     *
     * @return String 站点URL
     */
    public String getPaySiteUrl() {
        return paySiteUrl;
    }

    /**
     * 保存支付SDK 所需要的站点url
     *
     * @param paySiteUrl 站点URL
     */
    public void setPaySiteUrl(String paySiteUrl) {
        this.paySiteUrl = paySiteUrl;
    }

    /**
     * 支付SDK所需要的billSiteUrl
     *
     * @return String billSiteUrl
     */
    public String getBillSiteUrl() {
        return billSiteUrl;
    }

    /**
     * 保存支付SDK 所需要的billSiteUrl
     *
     * @param billSiteUrl 站点URL
     */
    public void setBillSiteUrl(String billSiteUrl) {
        this.billSiteUrl = billSiteUrl;
    }

    /**
     * 获取签名类型
     *
     * @return String 签名类型
     */
    public String getSignType() {
        return signType;
    }

    /**
     * 设置签名类型，其他值将被忽略
     *
     * @param signType 签名类型(当前支持类型：RSA、RSA256)
     */
    public void setSignType(String signType) {
        // Null, empty or unsupported values leave the current type unchanged. For example,
        // "RSA512" or "rsa" is ignored and the value stays RSA or RSA256.
        if (!TextUtils.isEmpty(signType)) {
            if ("RSA".equals(signType) || "RSA256".equals(signType)) {
                this.signType = signType;
            }
        }
    }

    /**
     * 获取订单过期时间
     *
     * @return String 订单过期时间
     */
    public String getExpireTime() {
        return expireTime;
    }

    /**
     * 设置订单过期时间
     *
     * @param expireTime 订单过期时间
     */
    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 获取手机话费代扣账单金额
     *
     * @return String 手机话费代扣账单金额
     */
    public String getPhoneBillAmount() {
        return phoneBillAmount;
    }

    /**
     * 设置手机话费代扣支付的账单金额
     *
     * @param phoneBillAmount 手机话费代扣账单金额
     */
    public void setPhoneBillAmount(String phoneBillAmount) {
        this.phoneBillAmount = phoneBillAmount;
    }

    /**
     * 获取交易类型
     *
     * @return String 交易类型
     */
    public String getTradeType() {
        return tradeType;
    }

    /**
     * 设置交易类型
     *
     * @param tradeType 交易类型
     */
    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * 判断是否是国内站点支付，国家为空或为CN时视为国内
     *
     * @return boolean 是否为国内站点支付
     */
    public boolean isChinaSiteIdPay() {
        // A missing country is treated as the domestic site. The comparison is exact, so "cn"
        // counts as foreign.
        if (TextUtils.isEmpty(country) || "CN".equals(country)) {
            return true;
        }
        return false;
    }

    /**
     * 设置商品号，新商品支付时为必填参数
     *
     * @param productNo 商品号
     */
    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * 获取商品号信息，新商品支付时需要校验必填
     *
     * @return String 商品号
     */
    public String getProductNo() {
        return productNo;
    }

    /**
     * 设置extUserName参数
     *
     * @param extUserName
     */
    public void setExtUserName(String extUserName) {
        this.extUserName = extUserName;
    }

    /**
     * 获取extUserName参数
     *
     * @return
     */
    public String getExtUserName() {
        return extUserName;
    }

    /**
     * 获取ExtServiceCatalog
     *
     * @return
     */
    public String getExtServiceCatalog() {
        return extServiceCatalog;
    }

    public void setExtServiceCatalog(String extServiceCatalog) {
        this.extServiceCatalog = extServiceCatalog;
    }

    /**
     * 获取LocalePrice
     *
     * @return
     */
    public String getLocalePrice() {
        return localePrice;
    }

    public void setLocalePrice(String localePrice) {
        this.localePrice = localePrice;
    }

    public long getMicroPrice() {
        return microPrice;
    }

    public void setMicroPrice(long microPrice) {
        this.microPrice = microPrice;
    }

    /**
     * 优惠券json列表
     *
     * @return
     */
    public String getsCs() {
        return sCs;
    }

    /**
     * The whole argument is wrapped as one string element of a new array, not parsed. For example,
     * setsCs("abc") stores ["abc"], and any quotes inside the argument come out escaped.
     */
    public void setsCs(String couponJsonList) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(couponJsonList);
        this.sCs = jsonArray.toString();
    }

    /** 优惠券页号 */
    private int couponPageNo = 1;

    /** 优惠券页大小 */
    private int couponPageSize = 50;

    public int getCouponPageNo() {
        return couponPageNo;
    }

    public void setCouponPageNo(int couponPageNo) {
        this.couponPageNo = couponPageNo;
    }

    public int getCouponPageSize() {
        return couponPageSize;
    }

    public void setCouponPageSize(int couponPageSize) {
        this.couponPageSize = couponPageSize;
    }

    /** 判断是否使用优惠券抵扣金额 */
    private boolean isUseCoupon = false;

    public boolean isUseCoupon() {
        return isUseCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        isUseCoupon = useCoupon;
    }

    /**
     * 优惠券列表信息
     */
    private ArrayList<CouponInfo> selectCopons = null;

    /**
     * 优惠券状态信息
     */
    private CouponStateInfo couponStateInfo = new CouponStateInfo();

    /**
     * 保存用户所选的优惠券列表
     *
     * @param couponList
     */
    public void putSelectCouponListInfo(ArrayList<CouponInfo> couponList) {
        // A null list is ignored and keeps the previous selection, while an empty list replaces it
        // and later counts as no coupons.
        if (couponList == null) {
            LogC.w(TAG, "addSelectCouponList appPid is null or couponList is null.", false);
            return;
        }
        // Stores the caller's list itself, so later changes to that list alter what
        // setCouponStateInfo totals.
        this.selectCopons = couponList;
    }

    public ArrayList<CouponInfo> getSelectCouponListInfo() {
        return this.selectCopons;
    }

    /**
     * 获取优惠券状态信息
     *
     * @return
     */
    public CouponStateInfo getCouponStateInfo() {
        return couponStateInfo;
    }

    /**
     * Returns the smaller of the two amounts; ties return couponAmount, which equals
     * productAmount. For example, product 500 with coupons 300 gives 300, and product 200 with
     * coupons 300 gives 200.
     */
    private long getMinFee(long productAmount, long couponAmount) {
        long minAmount;
        if ((productAmount - couponAmount) >= 0) {
            minAmount = couponAmount;
            LogC.i(TAG, "productAmount over couponAmount", false);
        } else {
            minAmount = productAmount;
            LogC.i(TAG, "productAmount below couponAmount", false);
        }
        return minAmount;
    }

    /**
     * 设置优惠券信息，包括金额和个数
     */
    public void setCouponStateInfo(String productAmount) {
        // Must be called after putSelectCouponListInfo to reflect the current selection.
        // productAmount is a formatted price string used only as an upper bound on the coupon
        // total.
        ArrayList<CouponInfo> selectCouponList = getSelectCouponListInfo();
        if (selectCouponList == null || selectCouponList.size() <= 0) {
            CouponStateInfo couponStateInfo = getCouponStateInfo();
            // With no selection, the state is reset to a formatted zero amount and a count of 0,
            // whatever productAmount says.
            couponStateInfo.amount = PriceFormatter.format(0L);
            couponStateInfo.couponCount = 0;
        } else {
            int couponCount = selectCouponList.size();
            CouponStateInfo couponStateInfo = getCouponStateInfo();
            long couponAmount = 0;
            // Sums the faceAmount of every selected coupon before any cap is applied.
            for (int i = 0; i < couponCount; i++) {
                CouponInfo itemCoupon = selectCouponList.get(i);
                couponAmount = couponAmount + itemCoupon.faceAmount;
            }
            // With an empty productAmount the cap is skipped, and the raw coupon total is stored.
            if (!TextUtils.isEmpty(productAmount)) {
                LogC.i(TAG, "productAmount is not null", false);
                // Dots and commas are stripped before parsing, so "12.50" becomes 1250 and
                // "1,234.56" becomes 123456, which lines up with the coupon amounts only when the
                // price has two decimals.
                long feeAmount = !TextUtils.isEmpty(productAmount)
                    ? ClassCastUtil.stringToLong(productAmount.replaceAll("\\.|\\,", ""))
                    : 0L;
                // Caps the discount at the price. For example, coupons totalling 1500 against
                // "12.50" (1250) store 1250.
                couponAmount = this.getMinFee(feeAmount, couponAmount);
            }
            couponStateInfo.amount = PriceFormatter.format(couponAmount);
            // The count is the number of selected coupons even when the cap has reduced the
            // amount.
            couponStateInfo.couponCount = couponCount;
        }
    }

    /** 优惠券使用类型 */
    private String couponType;

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    /**
     * 外部请求中携带的事务ID
     *
     * @return
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * huawei appid
     */
    private String hmsAppId;

    public String getHmsAppId() {
        return hmsAppId;
    }

    public void setHmsAppId(String hmsAppId) {
        this.hmsAppId = hmsAppId;
    }

    public String getqStates() {
        return qStates;
    }

    public void setqStates(String qStates) {
        this.qStates = qStates;
    }

    // 是否为动态价格
    private int priceType = PRICE_TYPE_DEFAULT;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    /**
     * 是否需要设置商户默认支付顺序
     */
    private boolean isNeedSetDefaultPayments;

    public boolean isNeedSetDefaultPayments() {
        return isNeedSetDefaultPayments;
    }

    public void setNeedSetDefaultPayments(boolean isNeedSetDefaultPayments) {
        this.isNeedSetDefaultPayments = isNeedSetDefaultPayments;
    }

    /**
     * 是否需要直接调起商户定义的第三方默认优先支付
     */
    private boolean isThirdDefaultPaymentAutoPay;

    public boolean isThirdDefaultPaymentAutoPay() {
        return isThirdDefaultPaymentAutoPay;
    }

    public void setThirdDefaultPaymentAutoPay(boolean isDirectThirdDefaultPayment) {
        this.isThirdDefaultPaymentAutoPay = isDirectThirdDefaultPayment;
    }

    /**
     * 透传订单页地址
     */
    private String orderSiteUrl;

    public String getOrderSiteUrl() {
        return orderSiteUrl;
    }

    public void setOrderSiteUrl(String orderSiteUrl) {
        this.orderSiteUrl = orderSiteUrl;
    }

    /**
     * 透传数据分析站点地址
     */
    private String analysisSiteUrl;

    public String getAnalysisSiteUrl() {
        return analysisSiteUrl;
    }

    public void setAnalysisSiteUrl(String analysisSiteUrl) {
        this.analysisSiteUrl = analysisSiteUrl;
    }

    /**
     * 判断是否是新商品零元支付
     *
     * @return boolean
     */
    public boolean isPmsZeroPay() {
        // Needs both a non-empty productNo and an amount string of exactly "0.00"; a zero amount
        // on a request without productNo is not counted.
        return !TextUtils.isEmpty(getAmount()) && isPmsPay() && ZERO_PRICE.equals(getAmount());
    }

    /**
     * 设置状态信息。
     *
     * @param payRes 返回结果
     * @param message 返回信息
     */
    private void setStatusMessage(PayResp payRes, String message) {
        // Wraps the message in a Status with a fixed code and sets it as the response's common
        // status; it is reached only from the validation failures above.
        payRes.setCommonStatus(new Status(30001, message));
    }

    public String getSignMode() {
        return signMode;
    }

    public void setSignMode(String signMode) {
        this.signMode = signMode;
    }
}
