package ru.gartabex.ep.utils;

public class IpUtil {
    /**
     * An IPv4 address held as a number in dotted form: 2130706433 gives 127.0.0.1.
     */
    public static String long2ip(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
