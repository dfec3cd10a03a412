/*
 * Keeps the id in a static field that init fills from preferences or with a fresh random UUID;
 * every method takes the class lock, and getUuid returns null until init has run.
 */
package com.calvoto.ahorro.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this installation, made on first use and kept in its own preferences file. It is
 * sent as the e-invoice query's UUID, so it holds only URL-safe characters.
 */
public final class UuidStore
{
	private static String uuid = null;

	public static synchronized boolean isInitialized()
	{
		return uuid != null;
	}

	public static synchronized void init(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("uuid.pref", Context.MODE_PRIVATE);
		uuid = prefs.getString("uuid", null);
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before init returns.
			prefs.edit().putString("uuid", uuid).commit();
		}
	}

	public static synchronized String getUuid()
	{
		return uuid;
	}
}
