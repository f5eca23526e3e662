/*
 * Backs the JavaScript "core_wrap" module with a JVM object whose methods return values from
 * JSPromise.wrap. connect only checks the requested transport, while op_net_connect reads
 * transport, hostname and port and, for TCP, opens an asynchronous socket channel and starts a
 * connection.
 */
package io.eltanex.runtime.object.compat;

import io.eltanex.runtime.javascript.JSPromise;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.Executors;

import org.graalvm.polyglot.Value;

@NativeNodeModule(name = "core_wrap")
public class CoreObject implements InternalObject {

    /**
     * The transport member is compared as a string, so "unix" throws before any promise is built,
     * and every other value gets the same wrapped result.
     */
    public Value connect(Value options) {
        String transport = options.getMember("transport").toString();
        if (transport.equals("unix")) {
            throw new IllegalCallerException("Eltanex not support Unix Connect");
        }

        return JSPromise.wrap(21, true);
    }

    private Value op_net_connect(Value args) throws IOException {
        String transport = args.getMember("transport").toString();
        String hostname = args.getMember("hostname").toString();
        int port = args.getMember("port").asInt();

        // Only the exact string "tcp" opens a channel; any other transport goes straight to the
        // null-valued promise.
        if (transport.equals("tcp")) {
            AsynchronousChannelGroup
                    .withFixedThreadPool(Runtime.getRuntime().availableProcessors(), Executors.defaultThreadFactory());

            AsynchronousSocketChannel channel = AsynchronousSocketChannel.open();
            // the address must be resolved, connect rejects unresolved addresses
            channel.connect(new InetSocketAddress(hostname, port));
        }

        return JSPromise.wrap(null, true);
    }

    /**
     * Each call returns a new instance that holds no state.
     */
    public static CoreObject createInstance() {
        return new CoreObject();
    }
}
