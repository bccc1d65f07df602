/*
 * Starts SV_LINE when the device finishes booting, but only if Preference_LineCamera's
 * start-at-boot flag is set.
 */
package org.allario.withLineCamera.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.allario.withLineCamera.Setting.Preference_LineCamera;

/**
 * 부팅이 끝나면, 메인 화면에서 부팅 후 시작을 골랐을 때 SV_LINE 을 시작한다
 */
public class BR_BootCompleted extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Any other action delivered here is ignored.
		if ( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() )
			&& new Preference_LineCamera( context ).IsStartService_at_BootComplete() )
		{
			context.startService( new Intent( context, SV_LINE.class ) );
		}
	}
}
