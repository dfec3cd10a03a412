/*
 * Thread that owns the decode looper. The constructor builds the reader hints, defaulting to Code
 * 39 and QR codes when no formats are given. run() creates the DecodeHandler on this thread and
 * then loops. getHandler blocks callers on a latch until that handler exists, so messages are
 * never sent to a null handler once the thread has started.
 */
package com.calvoto.ahorro.scan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvoto.ahorro.BarcodeScan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread 
{
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerReady;
	private final BarcodeScan activity;
	
	DecodeThread(BarcodeScan activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		// Counted down once in run(); until then getHandler waits.
		handlerReady = new CountDownLatch(1);
		hints = new EnumMap<DecodeHintType,Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		
		// Null or empty formats fall back to exactly CODE_39 and QR_CODE.
		if (decodeFormats == null||decodeFormats.isEmpty()) 
		{
			Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
			formats.addAll(EnumSet.of(BarcodeFormat.CODE_39));
			formats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
			decodeFormats = formats;
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The callback may be null; CaptureHandler passes null, which an EnumMap accepts as a
		// value.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		Log.i("DecodeThread", "Hints: " + hints);
	}

	/**
	 * Must be called after start(), or it blocks forever; if interrupted it returns whatever
	 * handler is set, possibly null.
	 */
	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare() must precede creating the handler, which binds to this thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		
		handlerReady.countDown();
		Looper.loop();
	}
}
