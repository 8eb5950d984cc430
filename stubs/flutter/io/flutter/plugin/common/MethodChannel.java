// Stand-in for Flutter's MethodChannel.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

public class MethodChannel {
  private final FlutterEngine messenger;
  private final String name;

  public MethodChannel(FlutterEngine messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.handlers.put(name, handler);
  }

  /**
   * Only records the call, where Flutter's sends it to Dart.
   */
  public void invokeMethod(String method, Object arguments) {
    messenger.received.add(new MethodCall(method, arguments));
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void notImplemented();
  }
}
