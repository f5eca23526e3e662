/*
 * Reads the JVM and OS names once at class load and turns them into the flags that pick the path
 * separator and the way the PID is read.
 */
package io.eltanex.kernel.os;

public class EltanexOSType {
    private static final String JVM_NAME = System.getProperty("java.vm.name");
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    public static final boolean IS_ANDROID = JVM_NAME.startsWith("Dalvik");
    public static final boolean IS_WINDOWS = OS_NAME.contains("win");
}
