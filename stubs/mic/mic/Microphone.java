// Stand-in for the microphone: a Robolectric shadow of AudioRecord that hears what is played into it.
package mic;

import android.media.AudioRecord;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class Microphone {
  private static final Queue<Float> sound = new ConcurrentLinkedQueue<>();
  public static volatile boolean broken;

  /** Plays mono samples after those already playing. */
  public static void play(float[] samples) {
    for (float sample : samples) {
      sound.add(sample);
    }
  }

  public static void reset() {
    sound.clear();
    broken = false;
  }

  @Implementation
  protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
    // Fixed, with arguments ignored, where Android computes it from them.
    return 8192;
  }

  @Implementation
  protected int native_read_in_float_array(float[] audioData, int offsetInFloats, int sizeInFloats, boolean isBlocking)
      throws InterruptedException {
    if (broken) {
      return AudioRecord.ERROR_DEAD_OBJECT;
    }
    // Fills each stereo pair from one queued mono sample, or zero once the queue is empty.
    for (int i = offsetInFloats; i < offsetInFloats + sizeInFloats; i += 2) {
      Float sample = sound.poll();
      audioData[i] = audioData[i + 1] = sample == null ? 0 : sample;
    }
    Thread.sleep(sizeInFloats * 500L / 44100);
    return sizeInFloats;
  }
}
