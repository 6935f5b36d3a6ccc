/*
 * Hosts a ReleaseFragment in the content container and requests a single battery-saving AMap
 * location fix. The fragment is kept as a MapCallB, and a result with error code 0 is handed to it
 * through setMap. Failed fixes are only logged with their code and message. onDestroy releases the
 * location client.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.ReleaseFragment;

public class ReleaseActivity extends BaseActivity {
	//声明AMapLocationClient类对象
	private AMapLocationClient mLocationClient = null;
	//声明AMapLocationClientOption对象
	private AMapLocationClientOption mLocationOption = null;
	private AMapLocation mAMapLocation;
	private MapCallB mapCallB;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defaultweb);
		ReleaseFragment fragment = new ReleaseFragment();
		// The fragment is held through the MapCallB interface, so the location listener can push
		// the fix to it without depending on the fragment type.
		mapCallB = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

		initMapLocation();
	}

	private void initMapLocation() {
		mLocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		// Asks for one fix rather than periodic updates, so the listener normally delivers a
		// single result.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		//设置定位监听
		mLocationClient.setLocationListener(mLocationListener);
		// The listener and options are set before startLocation, so the request uses them from its
		// first result.
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();

	}

	AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				if (aMapLocation != null
						&& aMapLocation.getErrorCode() == 0) {
					mAMapLocation = aMapLocation;
					// The fix is stored in mAMapLocation and forwarded only while a MapCallB is
					// set.
					if (mapCallB != null)
						mapCallB.setMap(mAMapLocation);
				} else {
					//定位失败:
					String s = "定位失败," + aMapLocation.getErrorCode() + ": "
							+ aMapLocation.getErrorInfo();
					KLog.e("AmapErr", s);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mLocationClient) {
			// Releases the AMap client and drops both references; the null check makes a repeated
			// call do nothing.
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
		}
	}

	/**
	 * Implemented by the hosted fragment to receive the successful location fix.
	 */
	public interface MapCallB {
		void setMap(AMapLocation aMapLocation);
	}
}
