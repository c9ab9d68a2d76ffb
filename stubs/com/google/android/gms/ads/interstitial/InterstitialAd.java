// Stand-in for the ads SDK's InterstitialAd: with no ad service here, every load fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
	
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError()));
	}
	
	public void show(Activity activity) {
	}
}
