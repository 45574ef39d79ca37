package com.huawei.hms.dnsbackup;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.context.AppContext;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;
import com.huawei.hms.framework.network.restclient.dnkeeper.DNKeeperManager;
import com.huawei.hms.framework.network.restclient.dnkeeper.RequestHost;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of backup DNS APIs.
 */
public class DNSBackupApiImpl implements DNSBackupApi {

    private static final int TIMEOUT = 5000;

    private static final String TAG = "DNSBackupApiImpl";

    private DNKeeperManager dnKeeperManager;

    /**
     * DNSBackupApiImpl constructor
     */
    DNSBackupApiImpl() {
        Context context = AppContext.getCoreBaseContext();

        // init GRS
        initGrs(context);

        // init DNKeeper
        dnKeeperManager = DNKeeperManager.getInstance();
        dnKeeperManager.init(context);
    }

    /**
     * Initializes the GRS SDK with the country code from the GRS SDK interface.
     *
     * @param context iBaseContext
     */
    private void initGrs(Context context) {
        GrsBaseInfo baseInfo = new GrsBaseInfo();
        baseInfo.setAppName("hms");

        // set country code
        CountryCodeBean ctryCode = GrsApi.getCountryCode(context, false);
        baseInfo.setSerCountry(ctryCode.getCountryCode());
        baseInfo.setCountrySource(ctryCode.getCountrySource());
        GrsApi.grsSdkInit(context, baseInfo);
    }

    @Override
    public DNSResult syncLookupDNS(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return new DNSResult("domain is empty.");
        }

        DnsResult dnsResult = queryDNKeeper(domain, "", "9");
        return toIPList(dnsResult);
    }

    @Override
    public List<Address> syncQueryDNS(String domain) {
        return syncQueryDNS(domain, "", "9");
    }

    @Override
    public List<Address> syncQueryDNS(String domain, String failIp, String dnsFailType) {
        HMSLog.i(TAG, "Resolve domain through DNSBackup: " + domain + ", failIP: " + failIp + ", failText: " + dnsFailType);
        // domain should not be null
        if (TextUtils.isEmpty(domain)) {
            return new ArrayList<Address>();
        }

        DnsResult dnsResult = queryDNKeeper(domain, failIp, dnsFailType);
        DNSResult result = toIPList(dnsResult);
        return result.getAddressList();
    }

    /**
     * using DNKeeper SDK to query.
     *
     * @param domain domain.
     * @param failIp ip where failed.
     * @param dnsFailType type of failed ip.
     * @return DnsResult
     */
    private DnsResult queryDNKeeper(String domain, String failIp, String dnsFailType) {
        RequestHost host = new RequestHost(domain);
        host.setFailIP(failIp);
        host.setDnsFailType(TextUtils.isEmpty(dnsFailType) ? "9" : dnsFailType);
        host.setTime(TIMEOUT);

        // return backup IPs for the domain
        return dnKeeperManager.queryIpsSync(host);
    }

    /**
     * convert DnsResult from DNKeeper to DNSResult from backup dns
     *
     * @param result DnsResult
     * @return DNSQueryResult
     */
    static DNSResult toIPList(DnsResult result) {

        List<Address> ipList = new ArrayList<Address>();

        if (result == null) {
            DNSResult dnsResult = new DNSResult("DNSBackup returns a null DNSQueryResult.");
            HMSLog.e(TAG, "DNSBackup returns a null DNSQueryResult.");
            return dnsResult;
        }

        List<DnsResult.Address> addressList = result.getAddressList();
        if (addressList == null || addressList.isEmpty()) {
            DNSResult dnsResult = new DNSResult("DNSBackup returns an empty list.");
            HMSLog.e(TAG, "DNSBackup returns an empty list.");
            return dnsResult;
        }

        StringBuilder builder = new StringBuilder();
        for (DnsResult.Address address : addressList) {
            if (isAddressValid(address)) {
                ipList.add(new Address(address));
            } else {
                builder.append(address.getValue() + " ");
                HMSLog.e(TAG, "DNSBackup returns an invalid address.");
            }
        }

        // if all address in result are invalid, returns error
        DNSResult dnsResult;
        if (ipList.isEmpty()) {
            dnsResult = new DNSResult("DNSBackup return invalid address " + builder.toString());
        } else {
            dnsResult = new DNSResult();
            dnsResult.setAddressList(ipList);
        }
        return dnsResult;
    }

    /**
     * Check the backup IP address is valid or not
     *
     * @param address address to check
     */
    private static boolean isAddressValid(DnsResult.Address address) {
        if (!Address.TYPE_A.equals(address.getType()) && !Address.TYPE_CNAME.equals(address.getType())) {
            return false;
        }

        if (TextUtils.isEmpty(address.getValue())) {
            return false;
        }
        return true;
    }
}
