/*
 * A background service polls every 200 ms on its own thread to see whether the package in
 * PACKAGENAME_LINE is in front, and broadcasts CLIQ_ON or CLIQR_CANCEL to itself whenever that
 * changes. Its receiver turns those broadcasts into starting or stopping mFreq recording, saving
 * the mode flag, and showing or clearing notification 1. The receiver also turns timed detected
 * and not-detected broadcasts into a press/release state, and sends ACTION_LINE_SHUTTER on
 * release. Tapping the notification opens AC_Dialog_CLIQr_Cancel, whose answer comes back as
 * another broadcast. The receiver runs on the main thread, and the watcher thread only sends
 * broadcasts.
 */
package org.allario.withLineCamera.Service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.allario.CLIQr.Frequency.Frequency;
import org.allario.withLineCamera.R;
import org.allario.withLineCamera.Setting.Preference_LineCamera;

public class SV_LINE extends Service
{
	private final String TAG = "SV_LINE";

	public final static String ACTION_LINE = "org.allario.Line";
	public final static String ACTION_LINE_CLIQ_ON = "org.allario.Line.cliq_on";
	public final static String ACTION_LINE_DIALOG_CLIQR_CANCEL = "org.allario.Line.dialog_cliqr_cancel";
	public final static String ACTION_LINE_CLIQR_CANCEL = "org.allario.Line.cliqr_cancel";
	public final static String ACTION_LINE_SHUTTER = "org.allario.cliqr.shutter_press";
	public final static String ACTION_LINE_FEEDBACK = "org.allario.cliqr.shutter_not_ready";
	
	private final IBinder binder = new bsBinder();
	
	AlarmManager AM = null;
	NotificationManager NM = null;
	Frequency mFreq = null;
	Preference_LineCamera mPref = null;
	
	private static final String PACKAGENAME_LINE = "jp.naver.linecamera.android";
	
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		// These are millisecond timestamps that persist across broadcasts because the receiver is
		// one long-lived object. A value of 0 means no run of that kind has started yet.
		long time_cliq_detected_start = 0;
		long time_cliq_detected_end = 0;
		long time_cliq_not_detected_start = 0;
		long time_cliq_not_detected_end = 0;
		
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if ( intent.getAction().equals( SV_LINE.ACTION_LINE ) )
			{
								
			}
			else if ( intent.getAction().equals( SV_LINE.ACTION_LINE_CLIQR_CANCEL ) )
			{
				// Teardown runs in three steps: the saved flag goes to false, recording stops, and
				// the notification with the same id 1 used by showNotification is removed.
				mPref.setCLIQrMode( false );
				mFreq.stopRecording();
				NM.cancel( 1 );
			}
			else if ( intent.getAction().equals( SV_LINE.ACTION_LINE_CLIQ_ON ) )
			{
				// Setup reverses the teardown: recording starts, the flag is saved as true, and
				// the ongoing notification is posted.
				mFreq.startRecording();
				mPref.setCLIQrMode( true );
				showNotification();
			}
			else if ( intent.getAction().equals( SV_LINE.ACTION_LINE_DIALOG_CLIQR_CANCEL ) )
			{
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// service context rather than from an activity.
				startActivity( new Intent( SV_LINE.this, AC_Dialog_CLIQr_Cancel.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
			}
			else if ( intent.getAction().equals( "kr.atoh.Vibratoh.Frequency.Cliq_Detected" ) )
			{
				// Detections are ignored while mFreq.isCliqrTesting is true, so they cannot build
				// up a press.
				if ( mFreq.isCliqrTesting == false )
				{
					// The first detection stamps the start of the run, and every later one moves
					// the end forward.
					if ( time_cliq_detected_start == 0 ) time_cliq_detected_start = new Date().getTime();
					else
					{
						time_cliq_detected_end = new Date().getTime();
					}

					// Any detection breaks the current not-detected run.
					time_cliq_not_detected_start = time_cliq_not_detected_end = 0;

					// A press counts only after detections have lasted more than 100 ms. For
					// example, with start at 1000 and end at 1150, the gap is 150, so the state
					// becomes PRESS. Before the second detection, end is 0 and the difference is
					// negative.
					if ( ( cliqr_button_state == CLIQR_BUTTON_RELEASE ) && ( ( time_cliq_detected_end - time_cliq_detected_start ) > 100 ) )
					{
						cliqr_button_state = CLIQR_BUTTON_PRESS;
					}
				}
			}
			else if ( intent.getAction().equals( "kr.atoh.Vibratoh.Frequency.Cliq_Not_Detected" ) )
			{
				if ( time_cliq_not_detected_start == 0 ) time_cliq_not_detected_start = new Date().getTime();
				else time_cliq_not_detected_end = new Date().getTime();
				
				// A silence longer than 100 ms clears the detected run, so the next press needs a
				// fresh run of more than 100 ms.
				if ( ( time_cliq_not_detected_end - time_cliq_not_detected_start ) > 100 )
				{
					time_cliq_detected_start = time_cliq_detected_end = 0;
				}
				// The release fires on the first not-detected broadcast after a press, with no 100
				// ms wait. A press set at 1150 followed by a not-detected broadcast at 1200 sends
				// one shutter broadcast and returns to RELEASE.
				if ( cliqr_button_state == CLIQR_BUTTON_PRESS )
				{
					cliqr_button_state = CLIQR_BUTTON_RELEASE;
					
					Log.e( TAG, "Shot!!" );

					sendBroadcast( new Intent().setAction( ACTION_LINE_SHUTTER ) );
				}
			}
			else if ( intent.getAction().equals( "kr.atoh.Vibratoh.MIC_do_not_work" ) )
			{
				// This is the same teardown as a cancel, plus a long toast telling the user that
				// another program holds the microphone.
				NM.cancel( 1 );
				mPref.setCLIQrMode( false );
				mFreq.stopRecording();
				Toast.makeText( SV_LINE.this, "마이크를 다른 프로그램이 사용하고 있습니다.\n해당 프로그램을 종료하셔야 Playam 앱을 이용하실 수 있습니다.", Toast.LENGTH_LONG ).show();
			}
		}
	};
	
	// CLIQr 모드 알림: 누르면 CLIQr 모드 종료 다이얼로그를 연다
	private void showNotification()
	{
		// Tapping the notification broadcasts the dialog action back to this service's receiver.
		// setOngoing keeps the notification from being swiped away while the mode is on.
		PendingIntent cancelIntent = PendingIntent.getBroadcast( this, 0, new Intent( ACTION_LINE_DIALOG_CLIQR_CANCEL ), 0 );
		Notification notification = new Notification.Builder( this )
			.setSmallIcon( R.drawable.ic_launcher )
			.setTicker( getString( R.string.notification_ticket_cliqr_mode_on ) )
			.setContentTitle( getString( R.string.app_name ) )
			.setContentText( getString( R.string.notification_content_cliqr_mode_on ) )
			.setContentIntent( cancelIntent )
			.setOngoing( true )
			.build();
		NM.notify( 1, notification );
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return binder;
	}
	
	/**
	 * Clients that bind in the same process use this binder to reach the running service instance
	 * directly.
	 */
	public class bsBinder extends Binder
	{
		public SV_LINE getService(){ return SV_LINE.this; }
	}
	
	public SV_LINE()
	{
	}
	
	
	PendingIntent fakeCallIntent = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// The receiver is registered before the watcher thread starts, so the thread's first
		// CLIQ_ON broadcast has a listener.
		IntentFilter filter = new IntentFilter();
		filter.addAction( SV_LINE.ACTION_LINE );
		filter.addAction( SV_LINE.ACTION_LINE_CLIQ_ON );
		filter.addAction( SV_LINE.ACTION_LINE_DIALOG_CLIQR_CANCEL );
		filter.addAction( SV_LINE.ACTION_LINE_CLIQR_CANCEL );
		filter.addAction( "kr.atoh.Vibratoh.Frequency.Cliq_Detected" );
		filter.addAction( "kr.atoh.Vibratoh.Frequency.Cliq_Not_Detected" );
		filter.addAction( "kr.atoh.Vibratoh.MIC_do_not_work" );
		filter.addAction( SV_LINE.ACTION_LINE_FEEDBACK );
		registerReceiver( mReceiver, filter );
		
		NM = ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );

		// mHandler is a field initializer, so it is already built by the time onCreate passes it
		// here.
		mFreq = Frequency.getInstance( this, mHandler );
		mPref = new Preference_LineCamera( this );

		// The flag must be true before start, or the first polls send nothing.
		isRunLineCameraDetectThread = true;
		thread_LineCameraDetect.start();
	}

	@Override
	public void onStart( Intent intent, int startId )
	{
		super.onStart( intent, startId );
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// While the flag is false, the watcher keeps sleeping but sends no broadcasts, and the
		// receiver is removed right after.
		isRunLineCameraDetectThread = false;
		
		unregisterReceiver( mReceiver );
	}

	private final int CLIQR_BUTTON_RELEASE = 0x00;
	private final int CLIQR_BUTTON_PRESS = 0x01;

	/**
	 * 클릭 유무
	 */
	private int cliqr_button_state = CLIQR_BUTTON_RELEASE;

	
	private boolean isRunLineCameraDetectThread = false;
	
	// 라인 카메라 실행 여부를 감시하여 CLIQ.r 녹음을 켜고 끈다
	Thread thread_LineCameraDetect = new Thread( new Runnable()
	{
		boolean isServiceRun = false;
		
		@Override
		public void run()
		{
			while( true )	
			{
				if ( isRunLineCameraDetectThread )
				{
					if ( ( isLineCameraRun() ) && ( !isServiceRun ) )
					{
						SV_LINE.this.sendBroadcast( new Intent().setAction( SV_LINE.ACTION_LINE_CLIQ_ON ) );
						isServiceRun = true;
					}
					else if ( ( !isLineCameraRun() ) && ( isServiceRun ) )
					{
						SV_LINE.this.sendBroadcast( new Intent().setAction( SV_LINE.ACTION_LINE_CLIQR_CANCEL ) );
						isServiceRun = false;
					}
				}
				
				try
				{
					Thread.sleep( 200 );
				}
				catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
	});
	
	/**
	 * The method returns true if the top activity of the most recent task belongs to
	 * PACKAGENAME_LINE, or if the first running process has that name. getRunningTasks(1) yields
	 * at most one task. An empty task list returns false without reading the process list.
	 */
	private boolean isLineCameraRun()
	{
		boolean isActive = false;
		
		ActivityManager activityManager = ( ActivityManager ) getSystemService( ACTIVITY_SERVICE );
		List< ActivityManager.RunningTaskInfo > tasks = activityManager.getRunningTasks( 1 );
		List< ActivityManager.RunningAppProcessInfo > processes = activityManager.getRunningAppProcesses();
		
		Iterator< ActivityManager.RunningTaskInfo > iterator = tasks.iterator();
		
		while( iterator.hasNext() )
		{
			ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
			
			if ( ( runningTaskInfo.topActivity.getPackageName().equals( PACKAGENAME_LINE ) ) ||
				( processes.get(0).processName.equals( PACKAGENAME_LINE ) ) )
			{
				isActive = true;
				break;
			}
		}
		
		return isActive;
	}
	
	/**
	 * Every message falls to the default case and returns false. The handler exists only to be
	 * handed to Frequency.getInstance.
	 */
	Handler mHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			switch ( msg.what )
			{

				default:
					break;
			}

			return false;
		}
	} );
}
