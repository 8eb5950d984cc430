// Stand-in for Flutter's engine and its Dart executor: a caller plays the Dart side.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
  public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  /** The calls that Android made to Dart. */
  public final List<MethodCall> received = new ArrayList<>();

  public FlutterEngine getDartExecutor() {
    return this;
  }

  /** Calls a method as Dart does; answers "notImplemented" when Android did, else null. */
  public String call(String channel, String method) {
    String[] answer = new String[1];
    handlers.get(channel).onMethodCall(new MethodCall(method, null), () -> answer[0] = "notImplemented");
    return answer[0];
  }
}
