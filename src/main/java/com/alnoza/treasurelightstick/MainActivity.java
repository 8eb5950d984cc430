/*
 * Hosts the Flutter UI and bridges a method channel to the ultrasound decoder. Dart calls
 * "getdatacheck" to start or restart microphone decoding and "stopMiclo" to stop it. The activity
 * registers itself as the decoder's listener, and each decoded non-null string is posted to the
 * main thread and sent to Dart as "miclodata". The channel is created in configureFlutterEngine,
 * which must run before any decoded value arrives.
 */
package com.alnoza.treasurelightstick;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.kt.ultrasound.Status;
import com.kt.ultrasound.UltraSoundInternalDecoder;
import com.kt.ultrasound.UltraSoundListener;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity implements UltraSoundListener {
  /**
   * Static so that sendData, reached from the decoder's callback, can use it; it is reassigned
   * each time configureFlutterEngine runs.
   */
  static MethodChannel channel;

  /**
   * Bound to the main looper so sendData can move decoder callbacks, which arrive on the recording
   * thread, onto the platform thread that MethodChannel calls require.
   */
  Handler handler = new Handler(Looper.getMainLooper());
  JSONObject jsonObject;

  /**
   * Both handled calls reply success with no value at once; decoder start or stop failures are
   * only printed, never reported to Dart.
   */
  private MethodChannel.MethodCallHandler methodCallHandler = ((call, result) -> {
    //noinspection IfCanBeSwitch
    if (call.method.equals("getdatacheck")) {
      startUltraSound();
      result.success(null);
    }
    else if(call.method.equals("stopMiclo"))
    {
      stopUltraSound();
      result.success(null);
    }
    else {
      result.notImplemented();
    }
  });
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    // The channel name must match the one the Dart side uses, or calls in either direction are not
    // delivered.
    channel = new MethodChannel(flutterEngine.getDartExecutor(), "com.alnoza.treasurelightstick");
    channel.setMethodCallHandler(methodCallHandler);
    super.configureFlutterEngine(flutterEngine);

  }

  private void startUltraSound() {

    try {
      // Stopping first lets a repeated getdatacheck restart cleanly, because start throws while an
      // earlier thread is still running.
      UltraSoundInternalDecoder.getInstance().stop();
      UltraSoundInternalDecoder.getInstance().start(MainActivity.this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void stopUltraSound()
  {
    try {
      UltraSoundInternalDecoder.getInstance().stop();
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  void sendData(String value) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        channel.invokeMethod("miclodata", value);
      }
    });
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      //here change the color of the status bar 
      window.setStatusBarColor(Color.BLACK);
    }
  }

  @Override
  protected void onDestroy() {
    // After normal teardown the whole process is killed, which also ends any decoder thread that
    // is still recording.
    super.onDestroy();

    // Kill the app process
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onValueDetected(String value) {
    // Empty strings never reach here because the decoder only forwards non-empty results.
    if (value != null) {
      sendData(value);
    }
  }

  @Override
  public void onStatusChanged(Status status) {
    // Status changes are not acted upon
    switch (status) {
      case CRC_ERROR_DETECTED:
        break;
      case ERROR_AUDIO_RECORD:
        break;
      default:
        break;
    }
    
  }

}
