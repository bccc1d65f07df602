/*
 * Finds a tone peak in one FFT magnitude spectrum and measures power at and around a known bin,
 * averaged over several spectra. Frequencies map to bins through the block size, with 22050 Hz
 * taken as the top of the spectrum. The detection band defaults to 16000 to 22050 Hz, and the
 * constructor sets its lower edge. Detection scans the band for its largest bin, then accepts that
 * bin only when it stands well above the average of nearby bins.
 */
package org.allario.CLIQr.Frequency;

import java.util.ArrayList;

public class FrequencyDetecting {
	private final boolean debug = false;
	private final String TAG = "FrequencyDetecting";
	
	private int DETECTING_MIN_FREQ = 16000;	// Hz
	private int DETECTING_MAX_FREQ = 22050;	// Hz
	private int inputBlockSize = 1024;
	
	
	public FrequencyDetecting(int detecting_min_freq, int inputBlockSize) {
		DETECTING_MIN_FREQ = detecting_min_freq;
		this.inputBlockSize = inputBlockSize;
	}



	
	/**
	 * Uses the band set up by the constructor. With a block size of 1024 and the default edges,
	 * that band covers bins 371 up to 510.
	 */
	public float[] getStrongestIndex_of_FFTResult(float[] fftResult) {
		return getStrongestIndex_of_FFTResult(fftResult, DETECTING_MIN_FREQ, DETECTING_MAX_FREQ);
	}
	
	public float[] getStrongestIndex_of_FFTResult(float[] fftResult, int minFreq, int maxFreq) {
		float[] strongestResult = getStrongestIndex_Value(fftResult, minFreq, maxFreq);
		float index_of_StrongestValue = strongestResult[0];
		float StrongestValue = strongestResult[1];
		// Averages bins up to 50 away on either side of the peak, leaving out the peak's own
		// neighbourhood, so the ratio below compares the peak with the local noise floor.
		float avgValue_arround = getAverage_arround(fftResult, (int)index_of_StrongestValue, 100);		
		float[] result = new float[2];
		
		// the peak must be clearly above its surroundings to count as a detection
		if(StrongestValue>0.0001 && StrongestValue/avgValue_arround > 18) {
			result[0] = index_of_StrongestValue;
			result[1] = StrongestValue;
		}
		else {
			// A rejected peak is reported as -1 in both slots, which callers can tell apart from a
			// real bin index.
			result[0] = -1;
			result[1] = -1;
		}
		return result;
	}
	/**
	 * 
	 * @param fftResult
	 * @return
	 * strongestResult[0]		:	index_of_StrongestValue
	 * strongestResult[1]		:	valueOfStrongestIndex
	 */
	private float[] getStrongestIndex_Value(float[] fftResult, int minFreq, int maxFreq) {
		// Starts at index 0 and value 0, so if no bin in the band is positive the result stays [0,
		// 0]. Ties keep the lower bin because the comparison is strict.
		float[] strongestResult = new float[2];
		for(int i=convertFrequencyToIndex(minFreq); i<fftResult.length && i < convertFrequencyToIndex(maxFreq);i++) {
			if(strongestResult[1] < fftResult[i]) {
				strongestResult[1] = fftResult[i];
				strongestResult[0] = i;
			}
		}
		return strongestResult;
	}
	
	private float getAverage_arround(float[] fftResult, int targetIndex, int arroundRange_Length) {
		float sumArround = 0;
		int tempCount = 0;
		
		// For target 400 and length 100, this walks bins 350 to 449, skips 391 to 409 and averages
		// the remaining 81.
		for(int i=0; i<arroundRange_Length; i++) {
			int arroundIndex = targetIndex-arroundRange_Length/2+i;
			// skip the bins close to the target and those outside the spectrum
			if((arroundIndex>targetIndex-10 && arroundIndex<targetIndex+10) || arroundIndex<=0 || arroundIndex>=fftResult.length) {
				continue;
			}
			sumArround += fftResult[arroundIndex];		
			tempCount++;
		}
		return sumArround / tempCount;
	}
	
	public float getCLIQrFrequencyPower(int CLIQrFreqIndex, float[] spectrumData, ArrayList<float[]> list_soundData) {
		// Both bounds start at the given bin, so the loop reads only that one bin. The spectrum
		// array only supplies the upper limit for clamping.
		int LOW_INDEX = CLIQrFreqIndex+0;
		int HIGH_INDEX = CLIQrFreqIndex+0;
		float max = 0;
		if(LOW_INDEX < 0) {
			LOW_INDEX = 0;
		}
		if(HIGH_INDEX > spectrumData.length-1) {
			HIGH_INDEX = spectrumData.length-1;
		}
		
		for(int i=LOW_INDEX; i<=HIGH_INDEX; i++) {
			if(max < getAveragingValue(i, list_soundData)) {
				max = getAveragingValue(i, list_soundData);
			}
		}
		return max;
	}
	
	
	// only left-right
	public float getCLIQrArroundPower(int CLIQrFreqIndex, ArrayList<float[]> list_soundData) {
		int leftFrequencyIndex = CLIQrFreqIndex-5;
		int rightFrequencyIndex = CLIQrFreqIndex+5;
		float tempMax = 0;
		// The scanned window runs from index-10 to index+14 and is clamped to the detection band.
		// Bins index-4 to index+4 are skipped as part of the tone itself, so for bin 400 the bins
		// compared are 390 to 395 and 405 to 414.
		int startFrequencyIndex = CLIQrFreqIndex-10;
		int endFrequencyIndex = CLIQrFreqIndex+15;
		
		int minFrequencyIndex = convertFrequencyToIndex(DETECTING_MIN_FREQ);
		int maxFrequencyIndex = convertFrequencyToIndex(DETECTING_MAX_FREQ);
		if(startFrequencyIndex < minFrequencyIndex) {
			startFrequencyIndex = minFrequencyIndex;
		}
		if(endFrequencyIndex > maxFrequencyIndex) {
			endFrequencyIndex = maxFrequencyIndex;
		}
		
		for(int i=startFrequencyIndex; i<endFrequencyIndex; i++) {
			if(i<=leftFrequencyIndex || i>=rightFrequencyIndex) {
				
			
			}
			else {
				continue;
			}
			
			
			if(tempMax < getAveragingValue(i, list_soundData)) {
				tempMax = getAveragingValue(i, list_soundData);
			}
		}
		return tempMax;
	}

	/**
	 * Returns the mean of bin i over every spectrum in the list, so each array must be longer than
	 * i.
	 */
	private float getAveragingValue(int i, ArrayList<float[]> list_soundData) {
		float sum = 0;
		for(int j=0; j<list_soundData.size(); j++) {
			sum += list_soundData.get(j)[i];
		}
		return sum / list_soundData.size();
	}
	
	
	
	// calculate -1 error
	public int convertFrequencyToIndex(int Frequency) {
		// Scales the frequency by bins per Hz and subtracts one bin. For example, 16000 Hz with a
		// block of 1024 gives 512/22050*16000-1 ≈ 370.5, which rounds to 371.
		return (int)Math.round((inputBlockSize/2) / 22050.0 * Frequency - 1.0);
	}

	
	public int convertIndextToFrequency(Integer frequencyIndex) {
		// Reverses the mapping, then lowers the result by 20 Hz and floors it at 0. For example,
		// bin 371 with a block of 1024 gives 43.07*372 ≈ 16021, then 16001.
		int frequency = (int)Math.round((22050.0/(inputBlockSize/2)) * (frequencyIndex+1)) - 20;
		if (frequency < 0) {
			frequency = 0;
		}
		return frequency;
	}
	

}
