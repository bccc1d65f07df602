/*
 * Runs the tone-registration dialog: it starts the shared Frequency recorder, and each
 * MSG_STRONGEST_INDEX message from the recording thread arrives on the main thread through
 * mHandler and feeds onStrongestIndex. That method counts how many blocks in a row report the same
 * positive bin and redraws the clicker picture and the two-part bar. After enough repeats it
 * stores the bin and its frequency, returns RESULT_OK and closes. onDestroy stops the recorder, so
 * the recording thread lives only as long as the dialog.
 */
package org.allario.CLIQr.Frequency;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.allario.withLineCamera.R;

/**
 * Registers the clicker's tone: the bar fills while the strongest peak stays on one bin, and when
 * it is full that bin is stored in Pref_CLIQr.
 */
public class AC_Dialog_CLIQr_Register extends Activity {
	/**
	 * Repeats needed, and also the bar's total weight. The first block of a run only sets
	 * lastIndex, so it takes eleven equal blocks in a row to register: about 11 × 1024 / 44100 ≈
	 * 255 ms of steady tone.
	 */
	private static final int PROGRESS_MAX = 10;

	ImageView	img_cliqr			= null;
	View		register_color_bar	= null;
	View		register_white_bar	= null;
	Frequency	mFreq				= null;
	Pref_CLIQr	mPrefCLIQr			= null;

	/**
	 * Starts at -1, before any message arrives, so the first block can never count as a repeat.
	 */
	private int lastIndex = -1;
	private int progress = 0;

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages already queued when finish() was called are dropped; otherwise a twelfth
			// equal block would store the tone and toast a second time.
			if(msg.what == Frequency.MSG_STRONGEST_INDEX && !isFinishing()) {
				onStrongestIndex(msg.arg1);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("CLIQ.r 을 눌러 주세요");
		setContentView(R.layout.ac_dialog_cliqr_register);

		img_cliqr = (ImageView)findViewById(R.id.img_cliqr);
		register_color_bar = findViewById(R.id.register_color_bar);
		register_white_bar = findViewById(R.id.register_white_bar);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPrefCLIQr = new Pref_CLIQr(this);
		mFreq = Frequency.getInstance(this, mHandler);
		mFreq.startRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFreq.stopRecording();
	}

	private void onStrongestIndex(int index) {
		// 같은 주파수가 이어서 들리는 동안만 막대가 찬다
		if(index > 0 && index == lastIndex) {
			progress++;
		} else {
			// Any other bin, or a bin of 0 or below such as -1 for no peak, empties the bar. For
			// example, bins 7, 7, 9 give progress 0, 1, 0.
			progress = 0;
		}
		lastIndex = index;
		img_cliqr.setImageResource(index > 0 ? R.drawable.dialog_register_click_1 : R.drawable.dialog_register_click_0);
		showProgress(progress);

		if(progress >= PROGRESS_MAX) {
			// Built with the same arguments Frequency uses for detection, so the stored frequency
			// is converted from the same bin layout that the recorder reports.
			FrequencyDetecting detecting = new FrequencyDetecting(16000, 1024);
			mPrefCLIQr.setCLIQrFreqIndex(index);
			mPrefCLIQr.setCLIQrFreq(detecting.convertIndextToFrequency(index));
			Toast.makeText(this, "CLIQ.r 신호가 등록되었습니다.", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Splits the bar by layout weight: filled 3 gives weights 3 and 7 out of 10. requestLayout is
	 * needed because changing a weight alone does not re-measure the views.
	 */
	private void showProgress(int filled) {
		((LinearLayout.LayoutParams)register_color_bar.getLayoutParams()).weight = filled;
		((LinearLayout.LayoutParams)register_white_bar.getLayoutParams()).weight = PROGRESS_MAX - filled;
		register_color_bar.requestLayout();
	}
}
