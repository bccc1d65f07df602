/*
 * Keeps the detector's chosen frequency, its bin index and a sensitivity as integers in one
 * private preferences file opened in the constructor. Setters write through a single shared editor
 * and commit each change at once.
 */
package org.allario.CLIQr.Frequency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("WorldWriteableFiles")
public class Pref_CLIQr {
	Context mContext = null;
	SharedPreferences mPref = null;
	SharedPreferences.Editor mEditor = null;
	
	
	public Pref_CLIQr(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences("kr.atoh.Mamatoh", Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}
	
	public int getCLIQrFreq() {
		// Returns 0 when no frequency has been saved yet.
		return mPref.getInt("CLIQrFreq", 0);
	}
	
	public void setCLIQrFreq(int freq) {
		mEditor.putInt("CLIQrFreq", freq);
		mEditor.commit();
	}
	
	public int getCLIQrFreqIndex() {
		return mPref.getInt("CLIQrFreqIndex", 0);
	}
	
	public void setCLIQrFreqIndex(int index) {
		mEditor.putInt("CLIQrFreqIndex", index);
		mEditor.commit();
	}
	
	public void setCliqSensitivity(int sensitivity) {
		mEditor.putInt("CliqSensitivity", sensitivity);
		mEditor.commit();
	}
	
	public int getCliqSensitivity() {
		// Sensitivity defaults to 40 until a value is set.
		return mPref.getInt("CliqSensitivity", 40);
	}
}
