package io.eltanex.kernel;

import io.eltanex.runtime.object.NodeJSInstaller;

import java.io.File;
import java.util.Objects;

public class ResourceFinder {
    /**
     * Returns the directory holding global.js on the classpath. Throws NullPointerException when
     * that resource is absent.
     */
    public static String getResourcePath() {
        String path = Objects.requireNonNull(NodeJSInstaller.class.getClassLoader().getResource("global.js")).getPath();
        File file = new File(path);
        return file.getParent();
    }
}
