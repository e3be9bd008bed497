/*
 * Samples CPU and memory usage every two seconds on its own handler thread and keeps the latest
 * values for the getters. start creates the thread and posts sampleTask, which samples and reposts
 * itself while handler is non-null; stop clears handler so the loop ends. On Android N and later
 * both values are set to 0; below N they come from the CpuStatsSampler made in start.
 */
package org.zalritia.librtc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public class PerfMonitor
{
	private static final String TAG = "URtcPerfMonitor";

	private static final PerfMonitor instance = new PerfMonitor();
	private boolean started = false;
	private CpuStatsSampler sampler;
	private HandlerThread handlerThread;
	private Handler handler;
	private int memoryUsage = 0;
	private int cpuUsage = 0;
	private Runnable sampleTask = new Runnable()
	{
		public void run()
		{
			PerfMonitor.this.sample();
			Handler h = PerfMonitor.this.handler;
			if (h != null)
			{
				// Reposting only while handler is set lets stop end the loop even while a run is
				// in progress.
				h.postDelayed(this, 2000L);
			}
		}
	};

	public static PerfMonitor getInstance()
	{
		return instance;
	}

	private PerfMonitor()
	{
	}

	public void start(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			this.sampler = new CpuStatsSampler(context);
		}

		this.handlerThread = new HandlerThread(TAG);
		this.handlerThread.start();
		this.handler = new Handler(this.handlerThread.getLooper());
		this.handler.post(this.sampleTask);
	}

	public void stop()
	{
		if (this.handler != null)
		{
			this.handler.removeCallbacks(this.sampleTask);
			this.handler = null;
		}

		if (this.handlerThread != null && this.handlerThread.isAlive())
		{
			this.handlerThread.quit();
			this.handlerThread = null;
		}
	}

	public int getCpuUsage()
	{
		return this.cpuUsage;
	}

	public int getMemoryUsage()
	{
		return this.memoryUsage;
	}

	private void sample()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			this.cpuUsage = 0;
			this.memoryUsage = 0;
		}
		else
		{
			this.cpuUsage = this.sampler.readCpuUsage();
			this.memoryUsage = this.sampler.readMemoryUsage();
		}

	}
}
