/*
 * Exposes a Node-style process object to scripts through public fields and methods, all filled in
 * when the object is made. The fields come from Java system properties, a copy of the environment
 * and fixed values. binding creates a new native wrapper for each name it knows, while exit and
 * kill act on the JVM and on OS processes.
 */
package io.eltanex.runtime.nodejs;

import io.eltanex.kernel.os.EltanexOSType;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.compat.CoreObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.graalvm.polyglot.proxy.ProxyArray;
import org.graalvm.polyglot.proxy.ProxyObject;

public class Process implements InternalObject {
    /**
     * Holds only "node", without any script arguments.
     */
    public ProxyArray argv = ProxyArray.fromArray("node");
    public ProxyArray execArgv = ProxyArray.fromArray("--jvm");
    public String execPath = "<native path>/node";
    /**
     * The environment is copied at construction, so a change made through env never reaches
     * System.getenv.
     */
    public ProxyObject env = ProxyObject.fromMap(new HashMap<>(System.getenv()));
    public String version = "snapshot";
    /**
     * Field initializers run in declaration order and call overridable protected methods, so an
     * override runs before the subclass's own fields are set.
     */
    public ProxyObject versions = getNativeVersion();
    public String title = "eltanex";
    public String platform = "jvm";
    public String arch = getVMArch();
    public int pid = getPid();
    public ProxyArray config = ProxyArray.fromArray();
    public ProxyObject features = getFeatures();

    /**
     * Each call builds a new instance, so two bindings for one name share no state. A name outside
     * this list throws IllegalArgumentException.
     */
    public Object binding(String moduleName) {
        switch (moduleName) {
            case "core_wrap":
                return CoreObject.createInstance();
            case "timers":
                return TimersWrap.createInstance();
            case "uv":
                return UvWrap.createInstance();
            case "buffer":
                return BufferWrap.createInstance();
            case "tcp_wrap":
                return TCPWrap.createInstance();
            case "net":
                return NetWrap.createInstance();
            case "string_decoder":
                return StringDecoderWrap.createInstance();
            default:
                throw new IllegalArgumentException("Cannot find module: " + moduleName);
        }
    }

    public void exit() {
        // System.exit ends the whole JVM, not only this context.
        System.exit(0);
    }

    public void exit(int exitCode) {
        System.exit(exitCode);
    }

    public void kill(int id) {
        // An ID with no live process gives an empty handle, and nothing happens. destroy asks for
        // normal termination, and its result is ignored.
        ProcessHandle.of(id).ifPresent(ProcessHandle::destroy);
    }

    protected ProxyObject getNativeVersion() {
        Map<String, Object> versionsMap = new HashMap<>();
        versionsMap.put("eltanex", "snapshot");
        versionsMap.put("node", "snapshot");
        versionsMap.put("java", System.getProperty("java.specification.version"));
        versionsMap.put("graaljs", "22.1.0");
        return ProxyObject.fromMap(versionsMap);
    }

    /**
     * Maps Java's os.arch to Node names: "x86" becomes "ia32", "x86_64" and "amd64" become "x64",
     * and "aarch64" becomes "arm64". Other values pass through unchanged.
     */
    protected String getVMArch() {
        String javaArch = System.getProperty("os.arch");
        if (javaArch.equals("x86")) {
            return "ia32";
        } else if (javaArch.equals("x86_64") || javaArch.equals("amd64")) {
            return "x64";
        } else if (javaArch.equals("aarch64")) {
            return "arm64";
        }
        return javaArch;
    }

    protected int getPid() {
        // On Android, reflection reaches android.os.Process.myPid without a compile-time
        // dependency. If the call fails, the identity hash of this object modulo 65536 is returned
        // instead.
        if (EltanexOSType.IS_ANDROID) {
            try {
                Class<?> processClass = Class.forName("android.os.Process");
                Method myPidMethod = processClass.getMethod("myPid");
                // myPid is static, so the receiver passed to invoke is ignored.
                return (int) myPidMethod.invoke(processClass);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                     IllegalAccessException e) {
                // 如果反射调用失败，则使用替代方法获取模拟的PID
                // 使用当前实例的哈希码生成一个模拟的PID
                return System.identityHashCode(this) % 65536;
            }
        } else {
            // pid is a long, and the cast keeps its low 32 bits.
            return (int) ProcessHandle.current().pid();
        }
    }

    protected ProxyObject getFeatures() {
        Map<String, Object> featuresMap = new HashMap<>();

        // Eltanex 未实现以下功能
        featuresMap.put("inspector", false);
        featuresMap.put("debug", false);
        featuresMap.put("uv", false);
        // ipv6 is the only feature reported as true.
        featuresMap.put("ipv6", true);

        // TLS
        featuresMap.put("tls_alpn", false);
        featuresMap.put("tls_sni", false);
        featuresMap.put("tls_ocsp", false);
        featuresMap.put("tls", false);

        // 内置模块缓存
        featuresMap.put("cached_builtins", false);

        return ProxyObject.fromMap(featuresMap);
    }

    @Override
    public String toString() {
        return "[native Process]";
    }

    public static Process createInstance() {
        return new Process();
    }
}
