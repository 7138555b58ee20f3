// Stand-in for Baidu location's GeofenceClient (device service, not served by any registry),
// written from this project's callers, which only create it.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
