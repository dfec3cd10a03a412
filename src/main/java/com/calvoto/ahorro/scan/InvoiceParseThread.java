/*
 * Runs the invoice network query off the handler's thread with the validated code text.
 */
package com.calvoto.ahorro.scan;

class InvoiceParseThread extends Thread
{
	final CaptureHandler owner;
	final String text;
	
	InvoiceParseThread(CaptureHandler handler, String invTxt) {owner = handler; text = invTxt;}
	
	@Override
	public void run()
	{
		owner.invoiceQuery.queryInvoice(text);
	}
	
}
