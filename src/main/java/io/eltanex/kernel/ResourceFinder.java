package io.eltanex.kernel;

import io.eltanex.runtime.object.NodeJSInstaller;

import java.io.File;
import java.net.URI;
import java.util.Objects;

public class ResourceFinder {
    /**
     * Returns the directory holding global.js on the classpath. Throws NullPointerException when
     * that resource is absent.
     */
    public static String getResourcePath() {
        // The URI decodes the URL's escapes, so a space stays a space.
        String path = URI.create(Objects.requireNonNull(NodeJSInstaller.class.getClassLoader().getResource("global.js"))
                .toString()).getSchemeSpecificPart();
        File file = new File(path);
        return file.getParent();
    }
}
