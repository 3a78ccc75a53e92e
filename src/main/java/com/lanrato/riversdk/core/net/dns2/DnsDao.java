/*
 * Declares the storage operations for DNS data: the deprecated address-data rows, and connection
 * records keyed by host, IP and date that can be read back one at a time or filtered and pruned by
 * date.
 */
package com.lanrato.riversdk.core.net.dns2;

import com.lanrato.riversdk.core.net.model.IPAddressData;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * Data Access Layer operations for DNS operations
 */
interface DnsDao {

    @Deprecated
    void insertAddressData(IPAddressData data);

    @Deprecated
    List<IPAddressData> getAllAddressDatas();

    @Deprecated
    void updateAddressData(IPAddressData data);

    void insertConnectInfo(IPConnectInfo connectInfo);

    IPConnectInfo getConnectInfo(String host, String ip, String date);

    void updateConnectInfo(IPConnectInfo connectInfo);

    void deleteConnectInfos(String beforeDate);

    List<IPConnectInfo> getAllConnectInfos(String date);
}
