// Stand-in for AMap location (com.amap.api.location.AMapLocationClient): hands on to Android's LocationManager.
// While started it reports every `interval` ms on the main thread: the newest fix of the GPS / network
// providers (updates requested while started, else their last known location), or an error result
// (code 12: no location permission, 13: no location available).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike AMap, which locates through its own service and looks up addresses, this stub reads only
 * Android's GPS and network providers and never reads the option's location mode.
 */
public class AMapLocationClient {

    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_LOCATION = 13;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Location latest;
    private AMapLocation lastSuccess;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }
    };

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation result = locateOnce();
            if (listener != null) {
                listener.onLocationChanged(result);
            }
            // 监听里可能已 stopLocation
            if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        if (!started) {
            started = true;
            latest = null;
            try {
                for (String provider : PROVIDERS) {
                    if (locationManager.getAllProviders().contains(provider)) {
                        locationManager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // 没有定位权限: 每次都报错误码 12
            }
        }
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locateOnce() {
        Location best = latest;
        if (best == null) {
            try {
                for (String provider : PROVIDERS) {
                    Location known = locationManager.getAllProviders().contains(provider)
                            ? locationManager.getLastKnownLocation(provider) : null;
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                }
            } catch (SecurityException e) {
                return new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限");
            }
        }
        if (best != null) {
            lastSuccess = new AMapLocation(best);
            return lastSuccess;
        }
        if (option.locationCacheEnable && lastSuccess != null) {
            return lastSuccess;
        }
        return new AMapLocation(ERROR_NO_LOCATION, "定位失败, GPS 与网络定位都没有可用的位置");
    }
}
