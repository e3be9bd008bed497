/*
 * Keeps one process-wide list of device entries and finds an entry by name: getInstance hands out
 * the single registry, getAdapters returns the live list itself, and findAdapter scans it in
 * order.
 */
package org.zalritia.librtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceRegistry
{
	private static final String logTag = "URtcDeviceAdapter";

	private static final DeviceRegistry instance = new DeviceRegistry();
	private List<DeviceEntry> adapters = new ArrayList<>();

	private class DeviceEntry
	{
		private String deviceName;
		private boolean enabled;
		private boolean recording;

		DeviceEntry(String type, boolean protocol, boolean peerId)
		{
			this.deviceName = type;
			this.enabled = protocol;
			this.enabled = peerId;
		}
	}

	public static DeviceRegistry getInstance()
	{
		return instance;
	}

	public List<DeviceEntry> getAdapters()
	{
		return adapters;
	}

	/**
	 * Returns the first entry whose deviceName equals uuid, skipping entries with a null name; an
	 * empty list or no match gives null.
	 */
	public DeviceEntry findAdapter(String uuid)
	{
		Iterator iterator = adapters.iterator();

		DeviceEntry adapter;
		do
		{
			if (!iterator.hasNext())
				return null;

			adapter = (DeviceEntry)iterator.next();

		}
		while (adapter.deviceName == null || !adapter.deviceName.equals(uuid));

		return adapter;
	}
}
