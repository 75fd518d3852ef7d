/*
 * Reads the Wi-Fi hardware address by scanning the device's network interfaces for the one named
 * wlan0 and formatting its bytes. It returns the fixed placeholder when that interface has no
 * address, when no such interface exists, or when any exception is thrown.
 */
package calvaren.risoo2018.com.common.utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class SystemUtils {

    /**
     * Android's answer when the hardware address is hidden from apps.
     */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * The MAC address of wlan0 as "aa:bb:cc:dd:ee:ff", or 02:00:00:00:00:00 when it cannot be read.
     */
    public static String getDeviceMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    // Only wlan0 is considered; if the loop ends without finding it, control falls
                    // through to the placeholder at the end.
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return UNKNOWN_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits, with negative bytes taken as
                    // unsigned: (byte) -1 gives "ff" and 10 gives "0a".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN_MAC;
    }
}
