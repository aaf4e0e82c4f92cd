/*
 * Gathers identity facts about the installed app and the device: the package's version code and
 * name, a SHA-1 hex digest of the Android id, and a local IP address. Each lookup catches its own
 * failures and returns a fallback instead of throwing: 0, "", or null.
 */
package com.eltenix.core.udid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.SystemUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class AppIdentity {
    /**
     * Looks up this app's own package; null when the package manager doesn't know it, which both
     * version getters turn into their fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getCodeVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    // SHA-1 hex of the Android id; null when the device has none
    public static String getOdin(Context context) {
        String androidId = SystemUtils.getAndroidId(context);
        if (androidId == null)
            return null;
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte is masked to 0..255 so %02x prints exactly two digits; SHA-1 gives 20
            // bytes, so the id is 40 lowercase hex characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // The first non-loopback address of the wanted family; "" when there is none
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips loopback, and skips any address of the other family: with useIPv4 true
                    // an IPv6 address is skipped, with false an IPv4 one is.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4)
                        continue;
                    String host = address.getHostAddress();
                    // An IPv6 host can carry a scope suffix after '%', e.g. "addr%wlan0" yields
                    // "addr".
                    int zone = host.indexOf('%');
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
