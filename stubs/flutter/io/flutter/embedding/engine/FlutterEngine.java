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

  /** Calls a method as Dart does; gives Android's result, "notImplemented" or "no answer". */
  public Object call(String channel, String method) {
    Object[] answer = {"no answer"};
    handlers.get(channel).onMethodCall(new MethodCall(method, null), new MethodChannel.Result() {
      public void success(Object result) {
        answer[0] = result;
      }

      public void notImplemented() {
        answer[0] = "notImplemented";
      }
    });
    return answer[0];
  }
}
