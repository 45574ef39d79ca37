package com.huawei.hms.dnsbackup;

/**
 * Call to Dnkeeper
 */
public final class DNSBackup {

    private DNSBackup() {

    }

    /**
     * DNKeeper API instance
     */
    public static final DNSBackupApi DNSBackupApi = new DNSBackupApiImpl();
}
