/*
 * Sorts a host name into one of four kinds (local, QA, export or cloud) and turns it into a short
 * label or a display name. The predicates compare the name against two fixed host constants, a
 * fixed suffix and a list of known IPv4 addresses. isLocalHost means "none of the others", so the
 * label methods test it first and let every name it rejects fall to the later branches.
 * getIpForDomain works on its own: it maps a name ending in an ipv6Addresses entry to the
 * ipAddresses entry at the same position.
 */
package com.zenbefen.android.util;

import android.text.TextUtils;

/**
 * Known server host names.
 */

public final class HostNames {

    /**
     * Parallel to ipv6Addresses: getIpForDomain returns the entry at the matching index, so both
     * arrays must keep the same length and order.
     */
    private static final String[] ipAddresses = new String[] { "203.0.113.1", "203.0.113.2", "203.0.113.3" };
    private static final String[] ipv6Addresses = new String[] { "cb00:7101", "cb00:7102", "cb00:7103" };
    private static final String[] regionalDomains = new String[] { "acme-vn.example" };

    private static final String[] exportAddresses = new String[] { "203.0.113.4" };

    /**
     * The cloud constant and the known IPv4 addresses are neither local, QA nor export, so they
     * reach the final branch. A name such as "box.lan" matches none of the constants and is
     * labelled "Local".
     */
    public static String getHostLabel(String hostName) {
        if (HostNames.isLocalHost(hostName)) {
            return "Local";
        } else if (HostNames.isQaServer(hostName)) {
            return "Acme QA";
        } else if (isExportServer(hostName)) {
            return "Acme Export";
        } else {
            return "Acme Cloud";
        }
    }

    public static String getHostDisplayName(String hostName) {
        if (HostNames.isLocalHost(hostName)) {
            return String.format("Local (%s)", hostName);
        } else if (HostNames.isQaServer(hostName)) {
            return "Acme QA";
        } else if (isExportServer(hostName)) {
            return String.format("Acme Export (%s)", hostName);
        } else {
            return "Acme Cloud";
        }
    }

    /**
     * The fixed suffix is removed only when it ends the name, so a leading label plus that suffix
     * is shown as just that label followed by the given label in parentheses. Any other name is
     * kept whole.
     */
    public static String formatHostName(String hostName, String hostLabel) {
        if (hostName.endsWith(".acme.example")) {
            hostName = hostName.substring(0, hostName.length() - ".acme.example".length());
        }

        return String.format("%s (%s)", hostName, hostLabel);
    }

    public static final String CLOUD_SERVER = "acme-cloud.example";
    public static final String QA_SERVER = "qa.acme.example";

    public static boolean isCloudServer(String hostName) {
        return hostName.equals(HostNames.CLOUD_SERVER);
    }

    public static boolean isExportServer(String hostName) {
        return hostName.endsWith(".acme.example");
    }

    public static boolean isQaServer(String hostName) {
        return hostName.equals(HostNames.QA_SERVER);
    }

    /**
     * Returns the IPv4 address whose hex form the host name ends with, or null if none matches.
     */
    public static String getIpForDomain(String hostName) {
        // index follows the position in ipv6Addresses and picks the entry from ipAddresses. The
        // first suffix match wins, and no match gives null.
        int index = 0;
        for (String known : ipv6Addresses) {
            if (hostName.endsWith(known)) {
                return HostNames.ipAddresses[index];
            }
            index++;
        }
        return null;
    }

    private static boolean isKnownIp(String hostName) {
        for (String known : ipAddresses) {
            if (hostName.equals(known)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null or empty gives false, since TextUtils.isEmpty covers both. Any other name that is not
     * the cloud constant, the QA constant, a known IPv4 address or a name with the export suffix
     * counts as local, and that includes unknown remote names.
     */
    public static boolean isLocalHost(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return false;
        }

        return !HostNames.isCloudServer(hostName) && !HostNames.isQaServer(hostName)
                && !HostNames.isKnownIp(hostName)
                && !HostNames.isExportServer(hostName);
    }

}
