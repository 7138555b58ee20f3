// Stand-in for Baidu location's LocationClient (device service, not served by any registry),
// written from this project's callers. On start and requestLocation it reads the last position
// Android's own LocationManager knows (GPS, else network) and, if there is one, posts it to the
// main thread with Geocoder's address for it where there is one. No position: no report.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started)
			return;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last == null)
			return;
		Address address = null;
		if (option.isNeedAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (IOException e) {
				// no address for this position
			}
		}
		final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(),
				address == null ? null : address.getAdminArea(),
				address == null ? null : address.getLocality(),
				address == null ? null : address.getAddressLine(0));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started)
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
						listener.onReceiveLocation(location);
			}
		});
	}
}
