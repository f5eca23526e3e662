/*
 * Collects core-module names with paths under one base directory and renders them as the
 * comma-separated name:path list passed to js.commonjs-core-modules-replacements.
 */
package io.eltanex.context.util;

import java.util.HashMap;
import java.util.Map;

public class CoreModuleHelper {
    private final Map<String, String> modules;

    private CoreModuleHelper(Map<String, String> map) {
        this.modules = map;
    }

    public static Builder newBuilder(String basePath) {
        return new Builder(basePath);
    }

    public static class Builder {
        private final String basePath;

        public Builder(String basePath) {
            this.basePath = basePath;
        }

        Map<String, String> map = new HashMap<>();

        public Builder addModule(String nodeModuleName) {
            // The path is the base and the name joined with nothing between them, so the base must
            // end in a separator: base /app/res/ and name process give /app/res/process. A
            // repeated name keeps a single entry holding the last path.
            map.put(nodeModuleName, basePath + nodeModuleName);
            return this;
        }

        public CoreModuleHelper build() {
            // The builder's own map is handed over without a copy, so a later addModule on the
            // same builder also changes this helper.
            return new CoreModuleHelper(map);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // HashMap iteration order decides the order of the pairs. Commas go only between pairs,
        // and an empty map gives an empty string.
        modules.forEach((key, value) -> {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(key);
            stringBuilder.append(":");
            stringBuilder.append(value);
        });
        // Every call prints the string to standard output.
        System.out.println(stringBuilder.toString());
        return stringBuilder.toString();
    }
}
