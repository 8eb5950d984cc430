// Stand-in for Flutter's FlutterActivity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine engine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Builds only an engine; Flutter's also makes a view.
    configureFlutterEngine(engine = new FlutterEngine());
  }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {
  }

  public FlutterEngine getFlutterEngine() {
    return engine;
  }
}
