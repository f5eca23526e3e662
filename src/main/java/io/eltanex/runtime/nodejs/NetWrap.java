package io.eltanex.runtime.nodejs;

import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

@NativeNodeModule(name = "net")
public class NetWrap implements InternalObject {
    /**
     * Returns 4 for an IPv4 result, 6 for IPv6, and 0 when getByName throws. Only a literal gets
     * that far, so no host name is looked up: a dotted quad of numbers up to 255, or an IPv6
     * address in the brackets that make getByName read it as one.
     */
    public int isIP(String address) {
        String octet = "(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
        if (address.contains(":")) {
            address = "[" + address + "]";
        } else if (!address.matches(octet + "(\\." + octet + "){3}")) {
            return 0;
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            if (inetAddress instanceof Inet4Address) {
                return 4;
            } else if (inetAddress instanceof Inet6Address) {
                return 6;
            } else {
                return 0; // 如果地址不是有效的 IP 地址，返回 0
            }
        } catch (UnknownHostException e) {
            return 0; // 如果发生异常，返回 0，表示无效的 IP 地址
        }
    }

    public static NetWrap createInstance() {
        return new NetWrap();
    }
}
