/*
 * Background task that sleeps two seconds, then calls the decoder's onDelayElapsed on its worker
 * thread.
 */
package com.calvoto.ahorro.scan;

import android.os.AsyncTask;

final class ScanDelayTask extends AsyncTask<Void, Void, Void>
{
	final ScanDecoder owner;
	
	ScanDelayTask(ScanDecoder decoder) { owner = decoder; }
	
	@Override
	protected Void doInBackground(Void... params)
	{
		try {Thread.sleep(2000);} 
		catch (InterruptedException e) {}
		owner.onDelayElapsed();
		return null;
	}

}
