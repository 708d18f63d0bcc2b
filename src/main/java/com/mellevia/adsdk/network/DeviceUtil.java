/*
 * Offers four ways to read a MAC address plus one for the IMEI. Each is wrapped so that an
 * exception, a missing service or a blocked value yields an empty string instead. getMac1 asks
 * WifiManager, getMac2 and getMac3 read a network interface by name, and getMac4 reads the sysfs
 * file. Callers can try them in turn until one returns a non-empty value.
 */
package com.mellevia.adsdk.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;

/**
 * 设备标识;取不到时返回 ""
 */
public class DeviceUtil {
    private static final String FAKE_MAC = "02:00:00:00:00:00"; // 系统屏蔽时返回的占位值

    /**
     * Both null and FAKE_MAC become "", so callers only need to test for an empty string.
     */
    private static String valid(String mac) {
        return mac == null || FAKE_MAC.equals(mac) ? "" : mac;
    }

    /**
     * WifiManager 提供的 MAC
     */
    public static String getMac1(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // getConnectionInfo can return null, so it is checked before the address is read.
            return info == null ? "" : valid(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 网卡 wlan0
     */
    public static String getMac2() {
        return interfaceMac("wlan0");
    }

    /**
     * 网卡 eth0
     */
    public static String getMac3() {
        return interfaceMac("eth0");
    }

    /**
     * /sys/class/net/wlan0/address
     */
    public static String getMac4() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            reader.close();
            // The trailing newline from the file is trimmed first; otherwise the comparison
            // against FAKE_MAC could not match.
            return valid(line == null ? null : line.trim());
        } catch (Exception e) {
            return "";
        }
    }

    private static String interfaceMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] addr = ni == null ? null : ni.getHardwareAddress();
            // An absent interface, or one without a hardware address, gives "".
            if (addr == null || addr.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lowercase hex digits joined by colons. For example, bytes
                // {0x0a, (byte) 0xff} give "0a:ff", because %02x formats a byte as unsigned.
                sb.append(String.format("%02x", b));
            }
            return valid(sb.toString());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without phone-state permission, and the catch
            // turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
