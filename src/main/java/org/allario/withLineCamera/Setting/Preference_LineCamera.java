/*
 * This class wraps a private SharedPreferences file holding two boolean flags, both false when
 * unset. Each setter writes through a single shared Editor and commits synchronously, so a later
 * read through this instance sees the new value.
 */
package org.allario.withLineCamera.Setting;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference_LineCamera
{
	private Context mContext = null;
	
	private final String prefName                   = "org.allario.LineCamera";
	private SharedPreferences mPref                  = null;
	private SharedPreferences.Editor mEditor = null;
	
	public Preference_LineCamera( Context context )
	{
		mContext = context;
		mPref = mContext.getSharedPreferences( prefName, Context.MODE_PRIVATE );
		// The editor is created once here and reused by every setter.
		mEditor = mPref.edit();
	}
	
	/**
	 * CLIQr 을 이용하여 셔터를 누를수 있는 모드로 실행되었는지의 여부
	 */
	public boolean isCLIQrMode()
	{
		return mPref.getBoolean( "CLIQrMode", false );
	}
	
	/**
	 * set CLIQr Mode
	 */
	public void setCLIQrMode( boolean CLIQr_ON )
	{
		mEditor.putBoolean( "CLIQrMode", CLIQr_ON );
		mEditor.commit();
	}
	
	/**
	 * 부팅후 스타트 서비스시 CLIQ 모드 리시버 시작 여부 
	 */
	public boolean IsStartService_at_BootComplete()
	{
		return mPref.getBoolean( "isStartService_at_BootComplete", false );
	}
	
	public void setIsStartService_at_BootComplete( boolean start )
	{
		mEditor.putBoolean( "isStartService_at_BootComplete", start );
		mEditor.commit();
	}
}
