/*
 * Supplies the tcp_wrap binding: a constants object holding SOCKET 0, SERVER 1 and UV_TCP_IPV6ONLY
 * 1, plus a TCP field that holds the nested class TCP, which has no members.
 */
package io.eltanex.runtime.nodejs;

import java.util.HashMap;
import java.util.Map;

import org.graalvm.polyglot.proxy.ProxyObject;

public class TCPWrap {
    public ProxyObject constants = getConstants();

    public Class<?> TCP = TCP.class;

    public static class TCP {

    }

    private ProxyObject getConstants() {
        Map<String, Object> javaConstants = new HashMap<>();
        javaConstants.put("SOCKET", 0);
        javaConstants.put("SERVER", 1);
        javaConstants.put("UV_TCP_IPV6ONLY", 1);
        return ProxyObject.fromMap(javaConstants);
    }

    @Override
    public String toString() {
        return "[native TCPWrap]";
    }

    public static TCPWrap createInstance() {
        return new TCPWrap();
    }
}
