/*
 * Background network recheck started after a decode without network; when it succeeds, posts
 * readyFlag so the handler restarts preview.
 */
package com.calvoto.ahorro.scan;

import android.os.Message;

import com.calvoto.ahorro.R;

class FinishCheckThread extends Thread 
{
	final CaptureHandler owner;
	
	FinishCheckThread(CaptureHandler handler) {owner = handler;}
	
	@Override
	public void run()
	{
		owner.networkAvailable = owner.invoiceQuery.isNetworkAvailable();		
		if(owner.networkAvailable)
		{
			Message msg = Message.obtain(owner, R.id.readyFlag);
			msg.sendToTarget();
		}
	}
}
