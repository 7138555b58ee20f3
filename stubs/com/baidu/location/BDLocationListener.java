// Stand-in for Baidu location's BDLocationListener (device service, not served by any registry),
// written from this project's callers: LocationClient hands each position to it.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
