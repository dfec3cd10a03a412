/*
 * Runs an autofocus loop: onAutoFocus schedules a ScanDelayTask, onDelayElapsed refocuses, and
 * every step shares the stopped flag and delayTask under this object's lock, so stop() can end the
 * loop at any point in it.
 */
package com.calvoto.ahorro.scan;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.calvoto.ahorro.BarcodeScan;

/**
 * Keeps the camera focusing while the preview runs: each finished focus waits two seconds
 * (ScanDelayTask) and starts the next. Made for each preview start and stopped with it.
 */
public final class ScanDecoder implements Camera.AutoFocusCallback
{
	final BarcodeScan scan;
	private final Camera camera;
	/**
	 * Never cleared: a stopped decoder stays stopped, so each preview start needs a new one.
	 */
	private boolean stopped = false;
	private ScanDelayTask delayTask = null;

	public ScanDecoder(BarcodeScan scan, Camera camera)
	{
		this.scan = scan;
		this.camera = camera;
		focus();
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera camera)
	{
		// A focus result that arrives after stop() starts no new delay, which ends the loop.
		if (!stopped)
		{
			delayTask = new ScanDelayTask(this);
			delayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	synchronized void onDelayElapsed()
	{
		delayTask = null;
		focus();
	}

	private synchronized void focus()
	{
		if (stopped)
			return;
		camera.autoFocus(this);
	}

	public synchronized void stop()
	{
		stopped = true;
		if (delayTask != null)
		{
			delayTask.cancel(true);
			delayTask = null;
		}
		camera.cancelAutoFocus();
	}
}
