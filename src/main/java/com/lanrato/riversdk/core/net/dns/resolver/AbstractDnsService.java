/*
 * Base for the DNS resolvers: reportUsage sends a custom_net_dns event through RiverDataMonitor,
 * using the resolver type as both the event label and the dns_service_type property.
 */
package com.lanrato.riversdk.core.net.dns.resolver;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.dns3.DnsService;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDnsService implements DnsService {
    protected void reportUsage(String type) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("dns_service_type", type);
        RiverDataMonitor.getInstance().trackEvent("custom_net_dns", type, properties);
    }
}
