// Stand-in for Flutter's BinaryMessenger: no Dart VM here, so channels keep their platform-side handlers by name and a test plays the Dart side through invokeMethod/listen/cancel.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Dart side calls a platform method; false when no handler is set on that channel. */
    boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result);

    /** Dart side starts listening to an event channel; false when no handler is set on it. */
    boolean listen(String channel, Object arguments, EventChannel.EventSink sink);

    boolean cancel(String channel, Object arguments);
}
