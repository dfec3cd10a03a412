package com.calvoto.ahorro.scan;

class PreviewCheckThread extends Thread 
{
	final CaptureHandler owner;
	
	PreviewCheckThread(CaptureHandler handler) {owner = handler;}
	
	@Override
	public void run()
	{
		// Sets resultMode from the network check without holding up the handler's thread.
		owner.resultMode = owner.invoiceQuery.isNetworkAvailable();
	}

}
