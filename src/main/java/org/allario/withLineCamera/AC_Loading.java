/*
 * Shows a splash screen that steps through seven loading images on a 250 ms countdown. It opens
 * AC_Main when the 2.1 s run ends or when the image is tapped. Each tick shows the frame prepared
 * on the previous tick, then prepares the next one.
 */
package org.allario.withLineCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class AC_Loading extends Activity {
	ArrayList<Integer> loadingList = new ArrayList<>();
	ImageView	img_loading_0			= null;
	/**
	 * Frame loaded on one tick and shown on the next; null until the first tick.
	 */
	Drawable	temp_Drawable			= null;
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			gotoMain();
		}
	};
	//-------------------------
	
	private long millisInFuture = 2100;
	private long countDownInterval = 250;
	CountDownTimer loadingTimer = new CountDownTimer(millisInFuture, countDownInterval){
		int cCount = 0;

		@Override
		public void onFinish() {
			gotoMain();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(temp_Drawable != null)
				img_loading_0.setImageDrawable(temp_Drawable);
			
			// 다음 장의 리소스 ID는 현재 장의 ID + 1 이라고 가정한다
			if(cCount < loadingList.size()-1){
				// For cCount 0 to 5 this prepares the frame after entry cCount, so frames 1 to 6
				// follow. From cCount 6 on, nothing new loads and the last frame is shown again.
				temp_Drawable = getResources().getDrawable(loadingList.get(cCount)+1);
			}
			cCount++;
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_loading);
    	
    	// 로딩화면 7장의 레퍼런스
    	loadingList.add(R.drawable.loading_0);
    	loadingList.add(R.drawable.loading_1);
    	loadingList.add(R.drawable.loading_2);
    	loadingList.add(R.drawable.loading_3);
    	loadingList.add(R.drawable.loading_4);
    	loadingList.add(R.drawable.loading_5);
    	loadingList.add(R.drawable.loading_6);
    	
        img_loading_0 = (ImageView)findViewById(R.id.img_loading_0);
        img_loading_0.setOnClickListener(onClickListener);
        
        loadingTimer.start();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingTimer.cancel();
	}
    
	private void gotoMain(){
		Intent intent = new Intent(this, AC_Main.class);
		startActivity(intent);
		// Keeps onFinish from opening AC_Main a second time after a tap.
		loadingTimer.cancel();
		finish();
	}

}
