/*
 * Records stereo float audio from the microphone on a worker thread, downmixes it to mono and
 * feeds it to a native decoder from the ultrasound library. start registers the listener and
 * launches the thread, and stop clears the thread's running flag and joins it. stop must come
 * before a second start. Decoded strings and status events reach the listener from the worker
 * thread. A shared enable flag lets callers keep recording while skipping decoding.
 */
package com.kt.ultrasound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class UltraSoundInternalDecoder {

	static {
		System.loadLibrary("ultrasound");
	}
	
	private static String TAG = UltraSoundInternalDecoder.class.getName();
	private static String EXCEPTION_MESSAGE_READ_BUFFER = "read buffer error";
	private static String EXCEPTION_MESSAGE_AUDIO_RECORD_CREATION = "read buffer error";

	public static boolean IsExpired = false;

	private boolean mIsEnabled = true;
	private static UltraSoundInternalDecoder onlyInstance = null; 

	private UltraSoundListener mListener;
	private SFCLBSMainThread mMainThread;

	private UltraSoundInternalDecoder() {
		IsExpired = nativeDecoderCreate();
	}

	public static UltraSoundInternalDecoder getInstance( ) {
		if( onlyInstance == null ) {
			onlyInstance = new UltraSoundInternalDecoder();
		}
		
		// IsExpired holds the native creation result, so callers receive the instance only while
		// it is true and null otherwise.
		if( IsExpired ) {
			return onlyInstance;
		}
		else {
			return null;
		}
	}
	
	/**
	 * While false the worker keeps reading audio but skips nativePush; start sets it back to true.
	 */
	public void setEnableProcess( boolean isEnable ) {
		mIsEnabled = isEnable;
	}
	
	public void start( UltraSoundListener listener ) throws Exception {
		mIsEnabled = true;
		
		mListener = listener;

		// A finished thread left from an earlier start is interrupted and replaced; a running one
		// makes start throw.
		if( mMainThread != null ) {
			if( mMainThread.isRunning ) {
				throw new Exception("you must call stop method before calling start method" );
			}
			else {
				mMainThread.interrupt();
			}
		}

		mMainThread = new SFCLBSMainThread();
		// Set before start so the loop condition already holds when run begins.
		mMainThread.isRunning = true;
		mMainThread.start();
	}

	public void stop() {
		if( mMainThread != null ) {
			mMainThread.isRunning = false;
			try {
				// Waits until run has finished, including its finally block, so the recorder is
				// released before stop returns.
				mMainThread.join();
			} catch (Exception e) {
				e.printStackTrace();

				setStatusChange( Status.THREAD_STOPPED_ABNORMALLY );
			}
			mMainThread = null;
		}
	}
	
	public double getRSSI() {
		return nativeGetRSSI();
	}

	public String getVersion() {
		return nativeGetVersion();
	}

	private class SFCLBSMainThread extends Thread {
		public volatile boolean isRunning = false;
		private String TAG = SFCLBSMainThread.class.getName();
		private final int SAMPLING_RATE = 44100;
		private AudioRecord mRecorder = null;

		@Override
		public void run() {
			setStatusChange( Status.THREAD_START );

			try {
				processLegacy();
				// Reached only when the loop ends because isRunning turned false; it resets native
				// decoder state for the next session.
				nativeReset();
			} catch (Throwable e) {
				e.printStackTrace();

				// Both branches report ERROR_AUDIO_RECORD, so any failure ends the session with
				// that status before THREAD_STOP.
				if (e.getMessage().contentEquals(EXCEPTION_MESSAGE_READ_BUFFER)) {
					setStatusChange(Status.ERROR_AUDIO_RECORD);
				}else {
					setStatusChange(Status.ERROR_AUDIO_RECORD);
				}
			}
			finally {
				if( mRecorder != null ) {
					// stop is only called on an initialized recorder; release runs for any
					// recorder that was created.
					if( mRecorder.getState() == AudioRecord.STATE_INITIALIZED ) {
						mRecorder.stop();
					}
					mRecorder.release();
				}
				mRecorder = null;
				setStatusChange( Status.THREAD_STOP );
			}
		}
		
		private void initAudioRecord(AudioRecord recorder) {
		}

		private void processLegacy() throws Throwable {
			int minBufferSize;
			// Stereo float input at 44100 Hz; the minimum buffer size sizes both the recorder and
			// the stereo array, and the mono array is half as long.
			minBufferSize = AudioRecord.getMinBufferSize( SAMPLING_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_FLOAT);
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLING_RATE, AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_FLOAT, minBufferSize );

			initAudioRecord(mRecorder);

			mRecorder.startRecording();

			float[] stereoDataSet = new float[minBufferSize ];
			float[] monoDataSet = new float[minBufferSize /2 ];

			String outputString;

			while( isRunning ) {
				// READ_BLOCKING returns the number of floats read; zero or a negative error code
				// ends the session through the read-buffer exception.
				int readValue = mRecorder.read(stereoDataSet, 0, stereoDataSet.length, AudioRecord.READ_BLOCKING);
				if (readValue <= 0) {
					throw new Exception(EXCEPTION_MESSAGE_READ_BUFFER);
				}

				// downmix stereo samples to mono
				for(int i=0;i<readValue/2;i++) {
					// Samples alternate left and right: a read of 8 floats gives i from 0 to 3,
					// and a left of 0.2 with a right of 0.4 gives a mono value of 0.3.
					monoDataSet[i] = ((stereoDataSet[2*i]+stereoDataSet[2*i+1]) /2) ;
				}

				if( mIsEnabled ) {
					outputString = nativePush( monoDataSet );

					// An empty result is skipped without notifying the listener.
					if( outputString.length() > 0 ) {
						if( mListener != null ) {
							// check CRC error
							if( outputString.charAt( 0 ) == '[' ) {
								// Such a result is never forwarded as a value, and continue goes
								// straight to the next read.
								setStatusChange( Status.CRC_ERROR_DETECTED );
								continue;
							}
							
							mListener.onValueDetected( outputString );
						}
					}
				}
			} // end while
		}

	}

	void setStatusChange( Status newStatus ) {
		// Called from the worker thread; before the first start there is no listener and events
		// are dropped.
		if( mListener != null ) {
			mListener.onStatusChanged(newStatus);
		}
	}



	private native double nativeGetRSSI();

	private native String nativeGetVersion();

	/**
	 * processLegacy treats an empty result as no value and one starting with '[' as a CRC error.
	 */
	private native String nativePush(float [] arr);
	
	private native String nativePushShort(short [] arr);

	private native void nativeReset();

	private native boolean nativeDecoderCreate();
}
