// Stand-in for Baidu location's BDLocation (device service, not served by any registry), written
// from this project's callers: a position and, where Geocoder knows one, its address.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String province, city, addrStr;

	BDLocation(double latitude, double longitude, String province, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
