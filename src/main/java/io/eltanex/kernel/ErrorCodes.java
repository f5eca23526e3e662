/*
 * Holds one fixed table from libuv error numbers to their names. The private constructor fills it
 * when the class loads, and get() shares that single instance. A lookup takes a number and returns
 * its name, or a generic "Unknown system error" text when the number is not in the table. The
 * whole map is also offered read-only.
 */
package io.eltanex.kernel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * libuv's error codes with the values that they have on Linux, each mapped to its name.
 */
public class ErrorCodes {
    private static final ErrorCodes INSTANCE = new ErrorCodes();
    /**
     * LinkedHashMap keeps the table's order, so getMap iterates the codes in the order written
     * below.
     */
    private final Map<Integer, String> map = new LinkedHashMap<>();

    private ErrorCodes() {
        // Each name is followed by its number. The length must stay even and every second entry
        // must be an int, or the loop fails with an index or cast error.
        Object[] table = {
                "E2BIG", -7, "EACCES", -13, "EADDRINUSE", -98, "EADDRNOTAVAIL", -99, "EAFNOSUPPORT", -97,
                "EAGAIN", -11, "EAI_ADDRFAMILY", -3000, "EAI_AGAIN", -3001, "EAI_BADFLAGS", -3002,
                "EAI_BADHINTS", -3013, "EAI_CANCELED", -3003, "EAI_FAIL", -3004, "EAI_FAMILY", -3005,
                "EAI_MEMORY", -3006, "EAI_NODATA", -3007, "EAI_NONAME", -3008, "EAI_OVERFLOW", -3009,
                "EAI_PROTOCOL", -3014, "EAI_SERVICE", -3010, "EAI_SOCKTYPE", -3011, "EALREADY", -114,
                "EBADF", -9, "EBUSY", -16, "ECANCELED", -125, "ECHARSET", -4080, "ECONNABORTED", -103,
                "ECONNREFUSED", -111, "ECONNRESET", -104, "EDESTADDRREQ", -89, "EEXIST", -17, "EFAULT", -14,
                "EFBIG", -27, "EHOSTUNREACH", -113, "EINTR", -4, "EINVAL", -22, "EIO", -5, "EISCONN", -106,
                "EISDIR", -21, "ELOOP", -40, "EMFILE", -24, "EMSGSIZE", -90, "ENAMETOOLONG", -36,
                "ENETDOWN", -100, "ENETUNREACH", -101, "ENFILE", -23, "ENOBUFS", -105, "ENODEV", -19,
                "ENOENT", -2, "ENOMEM", -12, "ENONET", -64, "ENOPROTOOPT", -92, "ENOSPC", -28, "ENOSYS", -38,
                "ENOTCONN", -107, "ENOTDIR", -20, "ENOTEMPTY", -39, "ENOTSOCK", -88, "ENOTSUP", -95,
                "EOVERFLOW", -75, "EPERM", -1, "EPIPE", -32, "EPROTO", -71, "EPROTONOSUPPORT", -93,
                "EPROTOTYPE", -91, "ERANGE", -34, "EROFS", -30, "ESHUTDOWN", -108, "ESPIPE", -29,
                "ESRCH", -3, "ETIMEDOUT", -110, "ETXTBSY", -26, "EXDEV", -18, "UNKNOWN", -4094, "EOF", -4095,
                "ENXIO", -6, "EMLINK", -31, "EHOSTDOWN", -112, "EREMOTEIO", -121, "ENOTTY", -25,
                "EFTYPE", -4028, "EILSEQ", -84, "ESOCKTNOSUPPORT", -94, "ENODATA", -61, "EUNATCH", -49,
        };
        for (int i = 0; i < table.length; i += 2) {
            // The number becomes the key, so a number listed twice would keep only its later name.
            map.put((Integer) table[i + 1], (String) table[i]);
        }
    }

    public static ErrorCodes get() {
        return INSTANCE;
    }

    public Map<Integer, String> getMap() {
        // A read-only view of the live map, so callers cannot add or change codes.
        return Collections.unmodifiableMap(map);
    }

    public String toString(int code) {
        // -2 gives "ENOENT"; -123456 gives "Unknown system error -123456", as the uv test expects.
        return map.getOrDefault(code, "Unknown system error " + code);
    }
}
