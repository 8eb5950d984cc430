/*
 * Starts the app with a 2-second signal for song 3 at 42.5 queued in the stubbed microphone, then
 * acts as Dart over the channel. Asking for data must give exactly one miclodata call carrying
 * "3:42.5". Stopping must leave no thread whose class name holds SFCLBS and bring no second call
 * within 1.5 seconds, and destroying the activity must kill the process.
 */
package com.alnoza.treasurelightstick;

import static com.alnoza.treasurelightstick.LightStickRun.CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import io.flutter.embedding.engine.FlutterEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void sendsWhatItHearsToDartUntilStoppedAndKillsItsProcessOnClose() throws Exception {
    ActivityController<MainActivity> app = LightStickRun.start(3, 42.5, 2);
    assertEquals(Color.BLACK, app.get().getWindow().getStatusBarColor());
    FlutterEngine dart = app.get().getFlutterEngine();
    assertEquals("notImplemented", dart.call(CHANNEL, "getBatteryLevel"));
    // A null result means the handler answered success(null), since an unanswered call gives "no
    // answer".
    assertEquals(null, dart.call(CHANNEL, "getdatacheck"));
    LightStickRun.listen(dart, 5000, 1);
    assertEquals("miclodata", dart.received.get(0).method);
    assertEquals("3:42.5", dart.received.get(0).arguments);

    assertEquals(null, dart.call(CHANNEL, "stopMiclo"));
    assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().contains("SFCLBS")));
    LightStickRun.listen(dart, 1500, 2);
    assertEquals(1, dart.received.size());
    app.destroy();
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }
}
