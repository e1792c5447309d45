/*
 * Delivers one location to a LocationCallBack. If no provider is enabled it fails at once;
 * otherwise it returns the first last-known location among the enabled providers. Failing that, it
 * requests a single update from the first provider and arms a TIMEOUT failure on the main looper.
 * The update and the timeout cancel each other, so only one of them reaches the callback.
 */
package com.rennofen.bazaar.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 通过系统 LocationManager 获取一次定位
 */
public class LocationUtil {
    /**
     * 等待定位的最长时间
     */
    public static final long TIMEOUT = 10000;

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String msg);
    }

    /**
     * 取已开启定位方式的最近位置，没有则请求一次定位，超时算失败
     */
    @SuppressLint("MissingPermission")
    public static void getCurrentLocation(Context context, final LocationCallBack callBack) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers.isEmpty()) {
            callBack.onFail("定位服务未开启，请打开GPS或网络定位");
            return;
        }
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                callBack.onSuccess(location);
                return;
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the pending timeout so that onFail does not follow a success.
                handler.removeCallbacksAndMessages(null);
                callBack.onSuccess(location);
            }
        };
        locationManager.requestSingleUpdate(providers.get(0), listener, Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the pending single request so that a late fix cannot call onSuccess after
                // onFail.
                locationManager.removeUpdates(listener);
                callBack.onFail("获取定位失败，请稍后重试");
            }
        }, TIMEOUT);
    }
}
