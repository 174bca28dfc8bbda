/*
 * Caches interstitials from the two Adx unit ids in AdConfig, an ecpm queue and a match queue, and
 * shows them on request. loadEcpmAd and loadMatchAd each start at most one request per 20 seconds
 * and append the ad once it loads. Loads, shows and counts prune entries older than 30 minutes or
 * already shown. showAd takes the ecpm head, then the match head, and logs analytics under a label
 * built from the hours since first start. When both queues are empty it only passes the request to
 * the next configured source through AdManager and starts no loads itself.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.ad.AppUtils;
import com.fensavik.zoolother.model.CachedAd;

import java.util.ArrayList;
import java.util.List;

public class AdxInterstitialCache {
	/**
	 * Created by the first getInstance call and reused, so the queues last as long as the process.
	 */
	private static AdxInterstitialCache instance = null;
	/**
	 * Static start time of the latest ecpm request; 0 lets the first call through the 20-second
	 * check.
	 */
	private static Long lastEcpmLoadTime = 0L;
	/**
	 * Match counterpart of lastEcpmLoadTime, throttled independently.
	 */
	private static Long lastMatchLoadTime = 0L;
	/**
	 * Match ads in arrival order, replaced by each filter call, so the field must be reread after
	 * filtering.
	 */
	private List<CachedAd> matchCache = new ArrayList<>();
	private List<CachedAd> ecpmCache = new ArrayList<>();
	/**
	 * Request most recently started for each unit; a newer request overwrites it while its
	 * listener keeps a reference to its own ad.
	 */
	InterstitialAd loadingMatchAd;
	InterstitialAd loadingEcpmAd;
	/**
	 * Entries built by the latest successful loads; the same objects sit in the queues until shown
	 * or expired.
	 */
	CachedAd loadedMatchEntry;
	CachedAd loadedEcpmEntry;
	/**
	 * Shared analytics label; a later showAd changes what an earlier ad's listeners report.
	 */
	String currentPlacement = AnalyticsEvents.interAdxFallbackPlacement;
	/**
	 * Ads handed to show; each is reset to null when that ad closes.
	 */
	InterstitialAd showingEcpmAd;
	InterstitialAd showingMatchAd;

	public static AdxInterstitialCache getInstance() {
		if (instance == null) {
			instance = new AdxInterstitialCache();
		}
		return instance;
	}

	/**
	 * Keeps entries loaded within 30 minutes (1,800,000 ms) of now; an entry loaded 45 minutes
	 * earlier is dropped. Null or empty input comes back unchanged, and anything else yields a new
	 * list.
	 */
	private List<CachedAd> filterFresh(List<CachedAd> original) {
		List<CachedAd> result = original;
		if (original != null && original.size() > 0) {
			result = new ArrayList<>();
			for (CachedAd entry : original) {
				if (Math.abs(System.currentTimeMillis() - entry.getLoadTime()) <= 30 * 60 * 1000L) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps entries not yet marked shown, with the same null and empty handling as filterFresh.
	 */
	private List<CachedAd> filterUnshown(List<CachedAd> original) {
		List<CachedAd> result = original;
		if (original != null && original.size() > 0) {
			result = new ArrayList<>();
			for (CachedAd entry : original) {
				if (!entry.isShown()) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Prunes both queues in place and returns the number of usable ads left.
	 */
	public int getCachedCount() {
		matchCache = filterUnshown(matchCache);
		matchCache = filterFresh(matchCache);
		ecpmCache = filterUnshown(ecpmCache);
		ecpmCache = filterFresh(ecpmCache);
		return matchCache.size() + ecpmCache.size();
	}

	/**
	 * 匹配广告
	 * @param context
	 */
	public void loadMatchAd(final Context context){
		Log.v("inters_adx_loadm", "开始缓存adx的 插屏 match");
		// An empty Adx match unit id disables these loads.
		String interstitialUnitId = AdConfig.getAdxMatchInterstitialId( context);

		if (!TextUtils.isEmpty(interstitialUnitId)) {
			Log.v("inters_adx_loadm", "111");
			//避免在20秒内重复加载广告
			long now = System.currentTimeMillis();
			// Requests within 20,000 ms of the last one, or after the clock moved back by less
			// than that, return early.
			if (lastMatchLoadTime != null && Math.abs(now - lastMatchLoadTime) <= 20 * 1000L) {
				Log.v("facebook_native_loadm", "60秒内不重复加载");
				return;
			}
			// Set before the size check, so even a skipped or failed load restarts the 20-second
			// window.
			lastMatchLoadTime = System.currentTimeMillis();

			// The cache size from AdConfig must parse as an integer, or Integer.valueOf throws.
			if (matchCache.size() < Integer.valueOf(AdConfig.getAdxMatchCacheSize())) {
				Log.v("inters_adx_loadm", "222");
				final InterstitialAd matchAd = loadingMatchAd = new InterstitialAd(context);
				loadingMatchAd.setAdUnitId(interstitialUnitId);

				loadingMatchAd.setAdListener(new AdListener() {
					// Only load success is handled here, so a failed request leaves the queue
					// unchanged with no retry.
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// This wraps the ad of this request, even when a later load replaced the
						// loadingMatchAd field.
						if (matchAd.isLoaded()) {
							loadedMatchEntry = new CachedAd();
							loadedMatchEntry.setLoadTime(System.currentTimeMillis());
							loadedMatchEntry.setShown(false);
							loadedMatchEntry.setAd(matchAd);
							// Adding and then filtering removes expired and shown entries on each
							// successful load.
							matchCache.add(loadedMatchEntry);
							// 过滤广告时间
							matchCache = filterFresh(matchCache);
							// 过滤已显示的广告
							matchCache = filterUnshown(matchCache);
							Log.v("inters_adx_loadm", "sucess " + matchCache.size());
							Log.v("load_ad_adx_inter_e", "success");
						}
					}

				});

				AdRequest request = new AdRequest.Builder().build();
				loadingMatchAd.loadAd(request);
			}
		}
	}

	/**
	 * 展示广告
	 */
	public void showAd(final Context context, final int index, final String placement) {
		Log.v("inters_adx_show", "开始展示adx 插屏");
		// A switch value of "0" stops showing before the network is checked; neither case falls
		// through to another source.
		if ("0".equals(AdConfig.getInterstitialSwitch(context))) {
			Log.v("inters_adx_show", "url");
			return;
		}
		if (!AppUtils.isNetworkConnected(context)) {
			return;
		}

		// 过滤广告时间
		ecpmCache = filterFresh(ecpmCache);
		// 过滤已显示的广告
		ecpmCache = filterUnshown(ecpmCache);
		// Pruning first means only fresh, unshown ads can reach the branches below.
		matchCache = filterFresh(matchCache);
		matchCache = filterUnshown(matchCache);
		Log.v("inters_adx_show", "go " + ecpmCache.size() + ":::" + matchCache.size());
		// Ecpm ads take priority; the match queue is used only when the ecpm queue is empty.
		if (ecpmCache != null && ecpmCache.size() > 0 && ecpmCache.get(0) != null) {
			SharedPreferences prefs = context.getSharedPreferences("first_start", Context.MODE_PRIVATE);
			// A missing first start time defaults to now, so the interval is near 0 and the label
			// ends in _0.
			long firstTimeUsed = prefs.getLong("first_time", System.currentTimeMillis());
			long interval = System.currentTimeMillis() - firstTimeUsed;
			// These seven placements get an hour-bucket label; any other uses the fallback label.
			// placement must not be null.
			if (placement.equals(AnalyticsEvents.aboutInPlacement) ||
					placement.equals(AnalyticsEvents.aboutOutPlacement) ||
					placement.equals(AnalyticsEvents.aboutInAltPlacement) ||
					placement.equals(AnalyticsEvents.aboutOutAltPlacement) ||
					placement.equals(AnalyticsEvents.fromNotifySource) ||
					placement.equals(AnalyticsEvents.fromFreeAppSource) ||
					placement.equals(AnalyticsEvents.fromShortcutSource)) {
				// Integer hours since first start: 47 hours gives _47, 50 gives _48_more, 90 gives
				// _72_more, and 120 gives _96_more.
				int hourDiff = (int)(interval / (1000 * 60 * 60));
				if (hourDiff <= 48) {
					currentPlacement = AnalyticsEvents.interAdxPlacement + "_" + hourDiff;
				} else if (hourDiff > 48 && interval / (1000 * 60 * 60) <= 72) {
					currentPlacement = AnalyticsEvents.interAdxPlacement + "_48_more";
				} else if (hourDiff > 72 && interval / (1000 * 60 * 60) <= 96) {
					currentPlacement = AnalyticsEvents.interAdxPlacement + "_72_more";
				} else {
					currentPlacement = AnalyticsEvents.interAdxPlacement + "_96_more";
				}
			} else {
				currentPlacement = AnalyticsEvents.interAdxFallbackPlacement;
			}
			Log.v("inters_adx_show", "111");
			AnalyticsEvents.logEvent(context, currentPlacement, placement, "show");
			showingEcpmAd = ecpmCache.get(0).getAd();
			// Replacing the listener moves the ad from its load callback to show callbacks tied to
			// this call's placement.
			showingEcpmAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.v("inters_adx_show", "close");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "close");
					// Cleared after the close event is logged.
					showingEcpmAd = null;
				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.v("inters_adx_show", "left");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "left");
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Log.v("inters_adx_show", "open");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "open");
				}
			});

			showingEcpmAd.show();
			// Marking shown and removing the head keeps this ad from being shown again.
			ecpmCache.get(0).setShown(true);
			ecpmCache.remove(0);
			// Stores the time of the latest interstitial show; apply writes it in the background.
			SharedPreferences.Editor sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
			sp.putLong("show_time", System.currentTimeMillis());
			sp.apply();
			Log.v("inters_adx_show", "222");
		} else {
			// The match branch repeats the ecpm branch's steps on matchCache.
			if (matchCache != null && matchCache.size() > 0 && matchCache.get(0) != null) {
				Log.v("inters_adx_show", "333");
				SharedPreferences prefs = context.getSharedPreferences("first_start", Context.MODE_PRIVATE);
				long firstTimeUsed = prefs.getLong("first_time", System.currentTimeMillis());
				long interval = System.currentTimeMillis() - firstTimeUsed;
				if (placement.equals(AnalyticsEvents.aboutInPlacement) ||
						placement.equals(AnalyticsEvents.aboutOutPlacement) ||
						placement.equals(AnalyticsEvents.aboutInAltPlacement) ||
						placement.equals(AnalyticsEvents.aboutOutAltPlacement) ||
						placement.equals(AnalyticsEvents.fromNotifySource) ||
						placement.equals(AnalyticsEvents.fromFreeAppSource) ||
						placement.equals(AnalyticsEvents.fromShortcutSource)) {
					int hourDiff = (int)(interval / (1000 * 60 * 60));
					if (hourDiff <= 48) {
						currentPlacement = AnalyticsEvents.interAdxPlacement + "_" + hourDiff;
					} else if (hourDiff > 48 && interval / (1000 * 60 * 60) <= 72) {
						currentPlacement = AnalyticsEvents.interAdxPlacement + "_48_more";
					} else if (hourDiff > 72 && interval / (1000 * 60 * 60) <= 96) {
						currentPlacement = AnalyticsEvents.interAdxPlacement + "_72_more";
					} else {
						currentPlacement = AnalyticsEvents.interAdxPlacement + "_96_more";
					}
				} else {
					currentPlacement = AnalyticsEvents.interAdxFallbackPlacement;
				}

				AnalyticsEvents.logEvent(context, currentPlacement, placement, "show");
				showingMatchAd = matchCache.get(0).getAd();
				showingMatchAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						showingMatchAd = null;//随时准备释放
						Log.v("inters_adx_show", "444 close");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "close");
					}
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						Log.v("inters_adx_show", "444 left");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "left");
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						Log.v("inters_adx_show", "444 open");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "open");
					}
				});

				showingMatchAd.show();
				matchCache.get(0).setShown(true);
				matchCache.remove(0);
				SharedPreferences.Editor sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
				sp.putLong("show_time", System.currentTimeMillis());
				sp.apply();
				Log.v("inters_adx_show", "555");
			} else {
				Log.v("inters_adx_show", "666");
				// 没有缓存的广告时尝试下一个广告源
				String[] intersStrings = AdConfig.getInterstitialSources(context).split(",");
				if (index < intersStrings.length - 1) {
					Log.v("inters_adx_show", "777");
					AdManager.getInstance().showInterstitial(context, index + 1, placement);
				}
			}
		}
	}

	/**
	 * ecpm 高
	 * @param context
	 */
	public void loadEcpmAd(final Context context){
		Log.v("inters_adx_loade", "开始展示adx 插屏 ecpm ");
		// Same flow as loadMatchAd with the ecpm unit id, timestamp, cache size and queue.
		String interstitialUnitId = AdConfig.getAdxEcpmInterstitialId( context);
		if (!TextUtils.isEmpty(interstitialUnitId)) {
			//避免在20秒内重复加载广告
			long now = System.currentTimeMillis();
			if (lastEcpmLoadTime != null && Math.abs(now - lastEcpmLoadTime) <= 20 * 1000L) {
				Log.v("facebook_native_loadm", "60秒内不重复加载");
				return;
			}
			lastEcpmLoadTime = System.currentTimeMillis();
			Log.v("inters_adx_loade", "111");
			// If the ecpm queue already holds the configured number of ads, no request is started,
			// though the throttle window has already restarted.
			if (ecpmCache.size() < Integer.valueOf(AdConfig.getAdxEcpmCacheSize())) {
				Log.v("inters_adx_loade", "开始缓存adx ecpm高的插屏广告,已缓存的大小： " + ecpmCache.size());
				final InterstitialAd ecpmAd = loadingEcpmAd = new InterstitialAd(context);
				loadingEcpmAd.setAdUnitId(interstitialUnitId);

				loadingEcpmAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Only success is handled; failures leave the queue as it was.
						if (ecpmAd.isLoaded()) {
							loadedEcpmEntry = new CachedAd();
							loadedEcpmEntry.setLoadTime(System.currentTimeMillis());
							loadedEcpmEntry.setShown(false);
							loadedEcpmEntry.setAd(ecpmAd);
							// The new entry is appended and then the queue is pruned of stale and
							// shown ads.
							ecpmCache.add(loadedEcpmEntry);
							// 过滤广告时间
							ecpmCache = filterFresh(ecpmCache);
							// 过滤已显示的广告
							ecpmCache = filterUnshown(ecpmCache);

							Log.v("inters_adx_loade", "success" + "   size:" + ecpmCache.size());
							Log.v("load_ad_adx_inter_m", "success");
						}
					}

				});

				AdRequest request = new AdRequest.Builder().build();
				loadingEcpmAd.loadAd(request);
			}
		}
	}

}
