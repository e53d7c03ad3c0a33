/*
 * Passes each received broadcast on to its listener's onBroadcast callback; when no listener is
 * held, onReceive does nothing.
 */
package com.zalbenor.hittarget.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface BroadcastListener
	{
		void onBroadcast();
	}
	
	/**
	 * Null until assigned; while null, broadcasts are ignored.
	 */
	private BroadcastListener listener;
	
	// Called when we receive the broadcast intent.
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (listener != null)
		{
			listener.onBroadcast();			
		}
	}
}
