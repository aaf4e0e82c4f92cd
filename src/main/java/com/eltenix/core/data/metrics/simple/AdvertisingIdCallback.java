package com.eltenix.core.data.metrics.simple;

// Adds the advertising id to the device info once SystemUtils.requestAdvertisingId gets one.
public class AdvertisingIdCallback {
	private DeviceInfo deviceInfo;

	public AdvertisingIdCallback(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public final void onAdvertisingIdReceived(String advertisingId) {
		deviceInfo.addParameter("advertisingId", advertisingId);
	}
}
