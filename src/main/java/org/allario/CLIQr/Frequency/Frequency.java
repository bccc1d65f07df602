/*
 * Captures 16-bit mono audio at 44100 Hz on one background thread and judges each 1024-sample
 * block for the clicker tone. getInstance hands out one shared object whose context and handler
 * are replaced by the latest caller. startRecording and stopRecording coordinate with the running
 * loop only through recordingThread, which the loop rechecks after every read. Each block becomes
 * a 512-bin spectrum, kept with the previous two. FrequencyDetecting turns it into a strongest-bin
 * message and, when Pref_CLIQr holds an index above 0, into a pressed-or-not decision that is both
 * broadcast and sent to the handler. A failing microphone clears recordingThread and broadcasts
 * ACTION_MIC_DO_NOT_WORK.
 */
package org.allario.CLIQr.Frequency;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import org.jtransforms.fft.FloatFFT_1D;

import java.util.ArrayList;

/**
 * Listens to the microphone for the CLIQ.r tone. Each block of 1024 samples is turned into 512 FFT
 * magnitudes; the strongest peak of the detecting band goes to the handler, and with a tone
 * registered in Pref_CLIQr every block is broadcast as pressed or not.
 */
public class Frequency {
	public static final String ACTION_CLIQ_DETECTED = "kr.atoh.Vibratoh.Frequency.Cliq_Detected";
	public static final String ACTION_CLIQ_NOT_DETECTED = "kr.atoh.Vibratoh.Frequency.Cliq_Not_Detected";
	public static final String ACTION_MIC_DO_NOT_WORK = "kr.atoh.Vibratoh.MIC_do_not_work";

	/** arg1: bin of the strongest peak in the detecting band, or -1 when there is none */
	public static final int MSG_STRONGEST_INDEX = 1;
	public static final int MSG_CLIQ_DETECTED = 2;
	public static final int MSG_CLIQ_NOT_DETECTED = 3;

	private static final int SAMPLE_RATE = 44100;
	private static final int BLOCK_SIZE = 1024;
	/**
	 * Spectra kept in list_soundData: the current block plus the two before it, about 3 × 23.2 ≈
	 * 70 ms of sound.
	 */
	private static final int AVERAGING_BLOCKS = 3;

	private static Frequency instance = null;

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Volatile so the loop sees stopRecording's null without taking the lock; a non-null value
	 * means a loop is running or about to start.
	 */
	private volatile Thread recordingThread = null;
	public boolean isCliqrTesting = false;

	private Frequency() {
	}

	public static synchronized Frequency getInstance(Context context, Handler handler) {
		if(instance == null) {
			instance = new Frequency();
		}
		// Keeping the application context lets the recorder outlive the activity that asked for
		// it. A null handler, as the tests pass, turns off handler messages but not broadcasts.
		instance.mContext = context.getApplicationContext();
		instance.mHandler = handler;
		return instance;
	}

	public synchronized void startRecording() {
		// A second start while a thread is set does nothing, so repeated calls start only one
		// recording thread.
		if(recordingThread != null) {
			return;
		}
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, "CLIQr recording");
		recordingThread.start();
	}

	public void stopRecording() {
		Thread thread;
		// The field is cleared under the lock before joining, so the loop ends after its current
		// read and a new startRecording can begin at once.
		synchronized(this) {
			thread = recordingThread;
			recordingThread = null;
		}
		// The join is skipped when called from the recording thread itself, which would otherwise
		// wait on its own end.
		if(thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		// At least BLOCK_SIZE * 2 bytes, one full block of 16-bit samples, even if the platform
		// minimum is smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), BLOCK_SIZE * 2);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		Pref_CLIQr pref = new Pref_CLIQr(mContext);
		FrequencyDetecting detecting = new FrequencyDetecting(16000, BLOCK_SIZE);
		FloatFFT_1D fft = new FloatFFT_1D(BLOCK_SIZE);
		ArrayList<float[]> list_soundData = new ArrayList<>();
		short[] samples = new short[BLOCK_SIZE];
		float[] block = new float[BLOCK_SIZE];
		try {
			if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				micDoNotWork();
				return;
			}
			audioRecord.startRecording();
			if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				micDoNotWork();
				return;
			}
			// Each pass reads one block of about 1024 / 44100 ≈ 23.2 ms, which bounds how long
			// stopRecording's join usually waits.
			while(recordingThread == Thread.currentThread()) {
				// A negative count is an error code, and it ends the loop through micDoNotWork.
				if(audioRecord.read(samples, 0, BLOCK_SIZE) < 0) {
					micDoNotWork();
					return;
				}
				for(int i=0; i<BLOCK_SIZE; i++) {
					// Scales samples into [-1, 1): -32768 becomes -1, and 16384 becomes 0.5.
					block[i] = samples[i] / 32768f;
				}
				fft.realForward(block);
				// bin i holds the magnitude at (i+1) * 44100 / 1024 Hz, as FrequencyDetecting's
				// conversions assume; the last bin is the Nyquist term, packed into block[1]
				float[] spectrum = new float[BLOCK_SIZE / 2];
				for(int i=0; i<BLOCK_SIZE/2 - 1; i++) {
					float re = block[2*i + 2], im = block[2*i + 3];
					spectrum[i] = (float)Math.sqrt(re*re + im*im) / BLOCK_SIZE;
				}
				spectrum[BLOCK_SIZE/2 - 1] = Math.abs(block[1]) / BLOCK_SIZE;
				// The oldest of four is dropped, so the list holds at most the latest three
				// spectra, with this block last.
				list_soundData.add(spectrum);
				if(list_soundData.size() > AVERAGING_BLOCKS) {
					list_soundData.remove(0);
				}

				sendMessage(MSG_STRONGEST_INDEX, (int)detecting.getStrongestIndex_of_FFTResult(spectrum)[0]);
				// Read on every block, so a newly registered or cleared tone takes effect without
				// restarting the recorder.
				int freqIndex = pref.getCLIQrFreqIndex();
				if(freqIndex > 0) {
					// Pressed when the power at the stored bin beats the surrounding power times
					// sensitivity / 10. For example, a sensitivity of 15 needs 1.5 times the
					// surrounding power.
					boolean pressed = detecting.getCLIQrFrequencyPower(freqIndex, spectrum, list_soundData)
							> detecting.getCLIQrArroundPower(freqIndex, list_soundData) * pref.getCliqSensitivity() / 10f;
					mContext.sendBroadcast(new Intent(pressed ? ACTION_CLIQ_DETECTED : ACTION_CLIQ_NOT_DETECTED));
					sendMessage(pressed ? MSG_CLIQ_DETECTED : MSG_CLIQ_NOT_DETECTED, freqIndex);
				}
			}
		} finally {
			// stop is only called on a recorder that initialized, but release runs on every path,
			// including the early returns above.
			if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
		}
	}

	private void micDoNotWork() {
		synchronized(this) {
			// Cleared only if no newer loop has replaced this one, so a later startRecording is
			// not cancelled and can begin a fresh loop.
			if(recordingThread == Thread.currentThread()) {
				recordingThread = null;
			}
		}
		mContext.sendBroadcast(new Intent(ACTION_MIC_DO_NOT_WORK));
	}

	private void sendMessage(int what, int arg1) {
		// Copied once, so a concurrent getInstance cannot swap the handler between the null check
		// and the send.
		Handler handler = mHandler;
		if(handler != null) {
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}
}
