/*
 * Callbacks the decoder invokes on its recording thread for decoded strings and status events.
 */
package com.kt.ultrasound;

public interface UltraSoundListener {

	void onValueDetected(String nRecognizedValue);
	void onStatusChanged(Status nCurrentStatus);

}
