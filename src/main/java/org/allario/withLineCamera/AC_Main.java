/*
 * Front screen that only lets Line Camera be used once a CLIQ.r frequency is registered, starts
 * the SV_LINE service whenever it resumes, and stores whether that service should also start at
 * boot. On creation it launches Line Camera straight away if a frequency above zero is stored;
 * otherwise it opens the registration dialog. The register and test dialogs open only after
 * SV_LINE is stopped, and onActivityResult starts it again when either returns. A broadcast
 * reporting that the microphone does not work switches CLIQ.r mode off in the Line Camera
 * preferences.
 */
package org.allario.withLineCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.allario.CLIQr.Frequency.AC_Dialog_CLIQr_Register;
import org.allario.CLIQr.Frequency.AC_Dialog_CLIQr_Test;
import org.allario.CLIQr.Frequency.Pref_CLIQr;
import org.allario.withLineCamera.Service.SV_LINE;
import org.allario.withLineCamera.Setting.Preference_LineCamera;

public class AC_Main extends Activity {
	
	ComponentName vibratohService	= null;
	ImageView 	btn_linecamera		= null;
	ImageView 	btn_exit			= null;
	ImageView 	btn_cliqr_regist	= null;
	ImageView 	btn_cliqr_test		= null;
	ImageView 	cbox_bootService	= null;
	/**
	 * Holds the registered CLIQ.r frequency; a value of zero or less means none is registered.
	 */
	Pref_CLIQr mPrefCLIQr 			= null;
	/**
	 * Boot-start flag and CLIQ.r mode flag used with the service.
	 */
	Preference_LineCamera mPref		= null;
	Vibrator mVibrator				= null;
	
	//-------------------------
	
	private final String packageName = "jp.naver.linecamera.android";
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.btn_lineCamera:
				// getLaunchIntentForPackage returns null when the package has no launch activity,
				// so a missing Line Camera ends in the catch below.
				try{
					if(checkCLIQr_Registrated()){
						Intent intent_startLineCamera = getPackageManager().getLaunchIntentForPackage(packageName);
						startActivity(intent_startLineCamera);
					}else{
						Toast.makeText(AC_Main.this, "CLIQ.r 신호를 등록해야 라인카메라에서 CLIQ.r을 사용할 수 있습니다.", Toast.LENGTH_LONG).show();
						openCLIQrRegister();
					}
					
				}catch(NullPointerException np){
					/* NullPointerException 이 잡히면 라인카메라가 설치되어 있지 않다고 보고 사용자에게 알린다. */
					sugestInstallLineCamera();
				}
				break;
				
			case R.id.btn_exit:
				gotoExit();
				break;
				
			case R.id.btn_cliqr_regist:
				openCLIQrRegister();
				break;
				
			case R.id.btn_cliqr_test:
				if(checkCLIQr_Registrated()){
					openCLIQrTest();
				}else{
					Toast.makeText(AC_Main.this, "CLIQ.r 신호를 등록해야 신호를 테스트할 수 있습니다.", Toast.LENGTH_LONG).show();
					openCLIQrRegister();
				}
				break;
				
			// The image acts as a checkbox. Once a frequency is registered, a click flips the
			// stored boot flag and redraws the image to match. Otherwise the image is redrawn as
			// unchecked and the flag stays as it was.
			case R.id.cbox_bootService:
				if(checkCLIQr_Registrated()){
					if(!mPref.IsStartService_at_BootComplete()){
						setCheckBox(true);
						mPref.setIsStartService_at_BootComplete(true);
					}else{
						setCheckBox(false);
						mPref.setIsStartService_at_BootComplete(false);
					}
				}else{
					Toast.makeText(AC_Main.this, "CLIQ.r 신호를 등록해야 라인카메라에서 CLIQ.r을 사용할 수 있습니다.", Toast.LENGTH_LONG).show();
					openCLIQrRegister();
					setCheckBox(false);
				}
				break;
			}
		}
	};
	//-------------------------
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        initComponent();
        //-------------------------
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.atoh.Vibratoh.MIC_do_not_work");
        // Registered before any launch below, so the microphone-failure broadcast is received for
        // the whole life of the screen until onDestroy unregisters it.
        registerReceiver(mReceiver, filter);
        
        //-------------------------
        try{
			if(checkCLIQr_Registrated()){
				Intent intent_startLineCamera = getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(intent_startLineCamera);
			}else{
				Toast.makeText(this, "CLIQ.r 신호를 등록해야 이 앱을 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
				openCLIQrRegister();
			}
        }catch(NullPointerException np){
        	sugestInstallLineCamera();
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is left running only when it is meant to start at boot as well.
		if(!mPref.IsStartService_at_BootComplete())
			stopService(new Intent(this, SV_LINE.class));
		unregisterReceiver(mReceiver);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the dialogs, so the service is
		// started again and the checkbox image is re-read from the preference.
		startService();
		loadPreference();
	}

	private void startService(){
		vibratohService = startService(new Intent(this, SV_LINE.class));
	}
    
	private void initComponent(){
		mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mPrefCLIQr = new Pref_CLIQr(AC_Main.this);
		mPref = new Preference_LineCamera(AC_Main.this);
		//-------------------------
		btn_linecamera = (ImageView)findViewById(R.id.btn_lineCamera);
		btn_linecamera.setOnClickListener(onClickListener);
		
		//-------------------------
		btn_exit = (ImageView)findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(onClickListener);
		
		//-------------------------
		btn_cliqr_regist = (ImageView)findViewById(R.id.btn_cliqr_regist);
		btn_cliqr_regist.setOnClickListener(onClickListener);
		
		//-------------------------
		btn_cliqr_test = (ImageView)findViewById(R.id.btn_cliqr_test);
		btn_cliqr_test.setOnClickListener(onClickListener);
		
		//-------------------------
		cbox_bootService = (ImageView)findViewById(R.id.cbox_bootService);
		cbox_bootService.setOnClickListener(onClickListener);
		
	}
	
	private void loadPreference(){
		if(mPref.IsStartService_at_BootComplete()){
			setCheckBox(true);
		}else{
			setCheckBox(false);
		}
	}
	
	private void setCheckBox(boolean on){
		if(on){
			cbox_bootService.setImageDrawable(getResources().getDrawable(R.drawable.cbox_1));
		}else{
			cbox_bootService.setImageDrawable(getResources().getDrawable(R.drawable.cbox_0));
		}
	}
	
	private void gotoExit(){
		finish();
	}
	
	/**
	 * Registered means a stored frequency above zero; for example 0 or -1 returns false, and the
	 * toast shows only when showToast is true.
	 */
	private boolean checkCLIQr_Registrated(boolean showToast){
		boolean registed = true;
		int CLIQr_freq = mPrefCLIQr.getCLIQrFreq();
		if(CLIQr_freq <= 0){
			registed = false;
			if(showToast)
				Toast.makeText(AC_Main.this, "CLIQ.r 신호 등록을 먼저 해 주세요", Toast.LENGTH_LONG).show();
		}
		
		return registed;
	}
	
	/**
	 * Callers use this form and show their own, more specific messages.
	 */
	private boolean checkCLIQr_Registrated(){
		return checkCLIQr_Registrated(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both dialogs stop SV_LINE before opening, so it is restarted here whatever the request
		// or result code.
		startService();
	}

    protected void sugestInstallLineCamera(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("라인카메라 설치 확인");
    	alert.setMessage("현재 라인카메라가 설치되어있지 않습니다.\n\n설치를 위해 Play 스토어로 이동하시겠습니까?");
    	alert.setPositiveButton("이동하기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the Play Store page for the Line Camera package through the market scheme.
				Intent intent_InstallLineCamera = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
		    	startActivity(intent_InstallLineCamera);
			}
		});
    	alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	alert.show();
    }
    
    private void openCLIQrRegister(){
    	// SV_LINE stays stopped while the dialog is open and is restarted in onActivityResult.
    	stopService(new Intent(this, SV_LINE.class));
    	startActivityForResult(new Intent(this, AC_Dialog_CLIQr_Register.class), 0);
    }
    
    private void openCLIQrTest(){
    	stopService(new Intent(this, SV_LINE.class));
    	startActivityForResult(new Intent(this, AC_Dialog_CLIQr_Test.class), 0);
    }
    
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("kr.atoh.Vibratoh.MIC_do_not_work")){
				// Only this action is acted on; it clears CLIQ.r mode in the stored preferences.
				mPref.setCLIQrMode(false);
			}
		}
	};
}
