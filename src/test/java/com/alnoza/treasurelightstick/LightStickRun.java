package com.alnoza.treasurelightstick;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.kt.ultrasound.UltraSoundInternalDecoderTest;
import io.flutter.embedding.engine.FlutterEngine;
import mic.Microphone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the app hears soundcast's signal for -Dsong and -Dtime, and prints what it sends to Dart. */
@RunWith(RobolectricTestRunner.class)
public class LightStickRun {
  static final String CHANNEL = "com.alnoza.treasurelightstick";

  @Test
  public void run() throws Exception {
    ActivityController<MainActivity> app = start(Integer.getInteger("song", 3),
        Double.parseDouble(System.getProperty("time", "42.5")), 5);
    FlutterEngine dart = app.get().getFlutterEngine();
    dart.call(CHANNEL, "getdatacheck");
    listen(dart, 5000, Integer.MAX_VALUE);
    dart.call(CHANNEL, "stopMiclo");
    app.destroy();
  }

  /** Plays soundcast's signal, and starts the app. */
  static ActivityController<MainActivity> start(int songid, double time, int seconds) {
    Microphone.reset();
    Microphone.play(UltraSoundInternalDecoderTest.sent(songid, time, seconds));
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** Runs the main looper for up to ms, printing each call to Dart, until Dart has that many. */
  static void listen(FlutterEngine dart, int ms, int calls) throws InterruptedException {
    for (int shown = dart.received.size(); ms > 0 && shown < calls; ms -= 10) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      for (; shown < dart.received.size(); shown++) {
        System.out.println(dart.received.get(shown).method + ": " + dart.received.get(shown).arguments);
      }
    }
  }
}
