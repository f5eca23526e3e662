/*
 * Builds GraalJS contexts with CommonJS require turned on, rooted at the directory that holds
 * global.js, and with wide host, IO, thread, process and native access. The resource path gets a
 * separator that suits the OS, loses its C: prefix and has its backslashes turned into slashes.
 * That path then serves both as the require working directory and as the base for the process and
 * timers core-module replacements. The map variant layers caller options over the same settings.
 */
package io.eltanex.context;

import io.eltanex.context.util.CoreModuleHelper;
import io.eltanex.kernel.ResourceFinder;
import io.eltanex.kernel.os.EltanexOSType;

import java.util.HashMap;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.PolyglotAccess;

public class GraalJSFactory {
    /**
     * The next step turns backslashes into slashes, so the choice here only decides which
     * character that step converts.
     */
    private static String getSplitChar() {
        if (EltanexOSType.IS_WINDOWS) {
            return "\\";
        }
        return "/";
    }

    public static Context getJSContextWithJava() {
        /* Create a new scope for graalVM
         * */
        String resourcePath = ResourceFinder.getResourcePath() + getSplitChar();
        // replaceAll reads its first argument as a regex, which here matches the literal text C:
        // anywhere in the path. Example: C:\app\res\ becomes /app/res/.
        resourcePath = resourcePath.replaceAll("C:", "").replace("\\", "/");
        // Any class name may be looked up and loaded from JavaScript, because the lookup filter
        // accepts every name. This builder sets the same options as the map variant except for the
        // caller's map.
        return Context.newBuilder("js")
                .allowHostAccess(HostAccess.ALL)
                .allowPolyglotAccess(PolyglotAccess.ALL)
                .allowExperimentalOptions(true)
                .option("js.commonjs-require", "true")
                .option("js.commonjs-require-cwd", resourcePath)         // 设置Node模块的相对路径
                        .option("js.commonjs-core-modules-replacements", CoreModuleHelper
                                .newBuilder(resourcePath)
                                .addModule("process")
                                .addModule("timers")
                                .build()
                                .toString()
                )
                .option("js.foreign-object-prototype", "true")
                .option("js.syntax-extensions", "true")
                .option("js.nashorn-compat", "true")
                .option("js.ecmascript-version", "2022")
                .option("js.intl-402", "true")
                .allowIO(true)
                .allowCreateThread(true)
                .allowCreateProcess(true)
                .allowNativeAccess(true)
                .allowHostClassLoading(true)
                .allowHostClassLookup(className -> true)
                .build();
    }

    /**
     * Same settings and resource path as the no-argument variant. Caller options are applied after
     * the built-in ones.
     */
    public static Context getJSContextWithJava(HashMap<String, String> map) {
        /* Create a new scope for graalVM
         * */
        String resourcePath = ResourceFinder.getResourcePath() + getSplitChar();
        // Without the drive colon, so the name:path pairs split right on Windows too.
        resourcePath = resourcePath.replaceAll("C:", "").replace("\\", "/");
        // options(map) comes after the built-in options, so a map key that repeats one of them,
        // such as js.ecmascript-version, replaces that value. An empty map changes nothing.
        return Context.newBuilder("js")
                .allowHostAccess(HostAccess.ALL)
                .allowPolyglotAccess(PolyglotAccess.ALL)
                .allowExperimentalOptions(true)
                .option("js.commonjs-require", "true")
                .option("js.commonjs-require-cwd", resourcePath)         // 设置Node模块的相对路径
                .option("js.commonjs-core-modules-replacements", CoreModuleHelper
                        .newBuilder(resourcePath)
                        .addModule("process")
                        .addModule("timers")
                        .build()
                        .toString()
                )
                .option("js.foreign-object-prototype", "true")
                .option("js.syntax-extensions", "true")
                .option("js.nashorn-compat", "true")
                .option("js.ecmascript-version", "2022")
                .option("js.intl-402", "true")
                .options(map)
                .allowIO(true)
                .allowCreateThread(true)
                .allowCreateProcess(true)
                .allowNativeAccess(true)
                .allowHostClassLoading(true)
                .allowHostClassLookup(className -> true)
                .build();
    }
}
