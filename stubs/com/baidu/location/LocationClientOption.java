// Stand-in for Baidu location's LocationClientOption (device service, not served by any
// registry), written from this project's callers. Only the address flag changes what the
// stand-in LocationClient does; it reports Android's own position as it is, when asked.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
