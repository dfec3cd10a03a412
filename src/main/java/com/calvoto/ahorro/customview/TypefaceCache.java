/*
 * Loads each font from the app's assets under fonts/ once per name and returns the shared Typeface
 * on later calls; the lock stops concurrent callers from creating the same font twice.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
	public static Typeface loadTypeface(Context context, String font) {
		synchronized (typefaceCache) {
	        if (!typefaceCache.containsKey(font)) {
	            typefaceCache.put(font, Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", font)));
	        }
	        return typefaceCache.get(font);
	    }
	}
}
