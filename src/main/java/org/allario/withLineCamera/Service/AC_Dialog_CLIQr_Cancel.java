/*
 * Shows a yes/no alert on top of its own layout. The yes button broadcasts
 * ACTION_LINE_CLIQR_CANCEL so that SV_LINE's receiver leaves CLIQr mode, and either button then
 * finishes the activity.
 */
package org.allario.withLineCamera.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.allario.withLineCamera.R;

public class AC_Dialog_CLIQr_Cancel extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.ac_dialog_timer_cancel );
		
		AlertDialog.Builder alert = new AlertDialog.Builder( this );
		
		alert.setTitle( "CLIQ.r 모드 종료" );
		alert.setMessage( "CLIQ.r 을 이용한 FakeCall 실행을 중지하시겠습니까?" );
		
		// 예 버튼
		alert.setPositiveButton( "네", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// The service reacts only through its registered receiver. It clears the saved
				// mode flag, stops mFreq and removes notification 1.
				sendBroadcast( new Intent( SV_LINE.ACTION_LINE_CLIQR_CANCEL ) );
				finish();
			}
		} );
		
		// 아니오 버튼
		alert.setNegativeButton( "아니오", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				finish();
			}
		} );
		
		alert.show();
	}
}
