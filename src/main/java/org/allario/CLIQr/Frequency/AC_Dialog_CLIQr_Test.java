/*
 * Runs the tone-test dialog: it raises the shared Frequency's isCliqrTesting flag and starts
 * recording. The recording thread's MSG_CLIQ_DETECTED and MSG_CLIQ_NOT_DETECTED messages arrive on
 * the main thread through mHandler and swap the clicker between its pressed and released pictures.
 * Those messages are only sent while a tone index above 0 is stored. onDestroy lowers the flag and
 * stops recording.
 */
package org.allario.CLIQr.Frequency;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import org.allario.withLineCamera.R;

/**
 * Tests the registered tone: the clicker is drawn pressed while Frequency hears it.
 */
public class AC_Dialog_CLIQr_Test extends Activity {
	ImageView	img_cliqr	= null;
	Frequency	mFreq		= null;

	/**
	 * Other message kinds, such as the MSG_STRONGEST_INDEX that Frequency sends for every block,
	 * are consumed with no change to the picture.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == Frequency.MSG_CLIQ_DETECTED) {
				img_cliqr.setImageResource(R.drawable.dialog_cliqr_test_click_1);
			} else if(msg.what == Frequency.MSG_CLIQ_NOT_DETECTED) {
				img_cliqr.setImageResource(R.drawable.dialog_cliqr_test_click_0);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("CLIQ.r 테스트");
		setContentView(R.layout.ac_dialog_cliqr_test);

		img_cliqr = (ImageView)findViewById(R.id.img_cliqr);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFreq = Frequency.getInstance(this, mHandler);
		mFreq.isCliqrTesting = true;
		mFreq.startRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFreq.isCliqrTesting = false;
		mFreq.stopRecording();
	}
}
