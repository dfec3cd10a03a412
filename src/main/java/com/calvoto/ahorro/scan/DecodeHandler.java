/*
 * Decodes camera preview frames on the decode thread's looper. A decode message carries the frame
 * bytes and two sizes. The frame is cropped to the activity's framing rect and read with a
 * multi-format reader. Success or failure is posted to the activity's handler. A quit message
 * stops the looper and makes every later message a no-op.
 */
package com.calvoto.ahorro.scan;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvoto.ahorro.BarcodeScan;
import com.calvoto.ahorro.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.Map;

final class DecodeHandler extends Handler
{
	private final BarcodeScan activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Cleared by quit so messages still queued after it are ignored.
	 */
	private boolean running = true;
	
	DecodeHandler(BarcodeScan activity, Map<DecodeHintType,Object> hints)
	{
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		  if (!running) 
		  {
		    return;
		  }
		  
		  switch (message.what) 
		  {
		  case R.id.decode:
		    // arg1 and arg2 reach the luminance source as the data width and height, in that
		    // order.
		    decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
		    break;
		  case R.id.quit:
		    running = false;
		    Looper.myLooper().quit();
		    break;
		  }
	}
	
	
	private void decodeFrame(byte[] frameData, int height, int width)
	{
		Result rawResult = null;      
		
		Rect viewFrame = activity.getPreviewFramingRect();
		// The crop rectangle must fit inside the frame data, or the source constructor throws.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource
				(frameData, height, width, viewFrame.left, viewFrame.top, viewFrame.width(), viewFrame.height(), false);
		
		if (source != null) 
		{
			
			BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// Reset in finally so state from this frame never carries into the next decode.
				multiFormatReader.reset();
			}		  
		}
		
		// When the activity has no handler, the outcome is dropped and no further frame is
		// requested from here.
		Handler handler = activity.getHandler();
		
		if(rawResult != null)
		{
			if(handler != null)
			{
				Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
				message.sendToTarget();
			}
		}
		else
		{
			if(handler != null)
			{
				Message message = Message.obtain(handler, R.id.decode_failed);
				message.sendToTarget();
			}
		}
	}
}
