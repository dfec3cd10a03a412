package com.calvoto.ahorro.scan;

class PreviewCheckThread extends Thread 
{
	final CaptureHandler owner;
	
	PreviewCheckThread(CaptureHandler handler) {owner = handler;}
	
	@Override
	public void run()
	{
		// Sets networkAvailable from the network check without holding up the handler's thread.
		owner.networkAvailable = owner.invoiceQuery.isNetworkAvailable();
	}

}
