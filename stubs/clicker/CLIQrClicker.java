package clicker;

import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the CLIQ.r clicker heard through the microphone (both devices): a Robolectric
 * AudioRecord source giving 16-bit samples at 44100 Hz, a sine at the pressed frequency while
 * pressed and quiet noise otherwise, paced at about real time as a microphone is.
 * Install it with ShadowAudioRecord.setSource(clicker).
 */
public class CLIQrClicker implements ShadowAudioRecord.AudioRecordSource {
	private static final int SAMPLE_RATE = 44100;

	private final Random noise = new Random(1);
	private volatile int pressedFrequency = 0;
	private double phase = 0;
	private long samplesGiven = 0;
	private long startNanos = 0;

	public void press(int frequency) {
		pressedFrequency = frequency;
	}

	public void release() {
		pressedFrequency = 0;
	}

	/**
	 * isBlocking is ignored in this stub: every read fills all sizeInShorts and sleeps to
	 * real-time pace, unlike Android's AudioRecord, whose non-blocking read returns at once with
	 * what is available.
	 */
	@Override
	public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		if(startNanos == 0) {
			startNanos = System.nanoTime();
		}
		int frequency = pressedFrequency;
		for(int i=0; i<sizeInShorts; i++) {
			double sample = noise.nextGaussian() * 30;
			if(frequency > 0) {
				sample += 12000 * Math.sin(phase);
				phase += 2 * Math.PI * frequency / SAMPLE_RATE;
			}
			audioData[offsetInShorts + i] = (short)Math.round(sample);
		}
		samplesGiven += sizeInShorts;
		long dueNanos = startNanos + samplesGiven * 1_000_000_000L / SAMPLE_RATE;
		long waitNanos = dueNanos - System.nanoTime();
		if(waitNanos > 0) {
			try {
				Thread.sleep(waitNanos / 1_000_000, (int)(waitNanos % 1_000_000));
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return sizeInShorts;
	}
}
