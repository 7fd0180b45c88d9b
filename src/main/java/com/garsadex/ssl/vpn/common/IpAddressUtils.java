/*
 * Turns a dotted IPv4 string into a long, or -1 when the text doesn't split into four numeric
 * parts.
 */
package com.garsadex.ssl.vpn.common;

public class IpAddressUtils {
    public static long parseIpToLong(String ip) {
        long ipInLong = -1;
        long[] ipArr = new long[4];
        int prevIndex;
        int firstDotIndex = ip.indexOf(".");
        int secondDotIndex = ip.indexOf(".", firstDotIndex + 1);
        int thirdDotIndex = ip.indexOf(".", secondDotIndex + 1);
        // indexOf gives -1 when a dot is missing, which makes a later index not greater than the
        // one before; so any string with fewer than three dots, or one starting with a dot,
        // returns -1.
        if (firstDotIndex == 0 || secondDotIndex <= firstDotIndex
                || thirdDotIndex <= secondDotIndex) {
            return ipInLong;
        }
        try {
            ipArr[0] = Long.parseLong(ip.substring(0, firstDotIndex));
            prevIndex = firstDotIndex + 1;
            ipArr[1] = Long.parseLong(ip.substring(prevIndex, secondDotIndex));
            prevIndex = secondDotIndex + 1;
            ipArr[2] = Long.parseLong(ip.substring(prevIndex, thirdDotIndex));
            prevIndex = thirdDotIndex + 1;
            // Takes everything after the third dot, so "1.2.3.4.5" yields "4.5" and fails parsing.
            ipArr[3] = Long.parseLong(ip.substring(prevIndex));

        } catch (NumberFormatException nfe) {
            return ipInLong;
        }

        ipInLong = (ipArr[0] << 24) + (ipArr[1] << 16) + (ipArr[2] << 8)
                + ipArr[3];
        return ipInLong;
    }
}
