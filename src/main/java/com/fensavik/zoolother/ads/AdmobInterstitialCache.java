/*
 * Keeps two in-memory queues of preloaded AdMob interstitials, one from the ecpm ad unit and one
 * from the match ad unit, and shows them on demand. loadEcpmAd and loadMatchAd each start at most
 * one request per 20 seconds and append the ad when it arrives. Each load callback, show and count
 * first drops entries older than 30 minutes or already shown. showAd shows the ecpm head before
 * the match head and logs analytics under a placement name built from the hours since first start.
 * When both queues are empty it starts new loads and hands over to the next interstitial source
 * through AdManager.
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

public class AdmobInterstitialCache {
	/**
	 * Created on the first getInstance call and reused afterwards, so both queues last as long as
	 * the process.
	 */
	private static AdmobInterstitialCache instance = null;
	/**
	 * Start time of the latest ecpm request, shared by all callers; the initial 0 lets the first
	 * call pass the 20-second check, since now minus 0 is far above 20,000 ms.
	 */
	private static Long lastEcpmLoadTime = 0L;
	/**
	 * Same role as lastEcpmLoadTime for match requests, kept separately so one kind of load never
	 * throttles the other.
	 */
	private static Long lastMatchLoadTime = 0L;
	/**
	 * Loaded match ads in arrival order; showAd takes index 0. The filters replace this list, so
	 * code must reread the field after filtering instead of keeping an old reference.
	 */
	private List<CachedAd> matchCache = new ArrayList<>();
	/**
	 * Ecpm queue, handled like matchCache but always tried first by showAd.
	 */
	private List<CachedAd> ecpmCache = new ArrayList<>();
	/**
	 * Request most recently started by loadMatchAd; each new request overwrites it, while its
	 * listener keeps its own reference to the ad.
	 */
	private InterstitialAd loadingMatchAd;
	private InterstitialAd loadingEcpmAd;
	/**
	 * Entry built by the latest successful match load; the same object sits in matchCache until it
	 * is shown or expires.
	 */
	private CachedAd loadedMatchEntry;
	private CachedAd loadedEcpmEntry;
	/**
	 * Label passed to analytics; it is shared by all shows, so the listeners of an earlier ad log
	 * under whatever label the latest showAd chose.
	 */
	String currentPlacement = AnalyticsEvents.interAdxFallbackPlacement;

	/**
	 * Ad handed to show in the current call; its close callback resets it to null.
	 */
	InterstitialAd showingEcpmAd;
	InterstitialAd showingMatchAd;

	public static AdmobInterstitialCache getInstance() {
		if (instance == null) {
			instance = new AdmobInterstitialCache();
		}
		return instance;
	}

	/**
	 * Keeps entries whose load time lies within 30 minutes (1,800,000 ms) of now in either
	 * direction, so an ad loaded 31 minutes ago is dropped. A null or empty list comes back as is,
	 * and any other input yields a new list.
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
	 * Keeps only entries not yet marked shown; like filterFresh it returns null or empty input
	 * unchanged and otherwise builds a new list.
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
	 * 匹配广告
	 * @param context
	 */
	public void loadMatchAd(final Context context){
		Log.v("inters_admob_loadm", "开始缓存admob 插屏 match 的广告");
		// An empty unit id from AdConfig turns match loading off.
		String interstitialUnitId = AdConfig.getAdmobMatchInterstitialId( context);

		if (!TextUtils.isEmpty(interstitialUnitId)) {
			//避免在20秒内重复加载广告
			long now = System.currentTimeMillis();
			// Math.abs also blocks a request after the clock moves backwards; with the last
			// request at 100,000 ms and now at 115,000 ms, 15,000 is at most 20,000, so nothing is
			// requested.
			if (lastMatchLoadTime != null && Math.abs(now - lastMatchLoadTime) <= 20 * 1000L) {
				Log.v("facebook_native_loadm", "60秒内不重复加载");
				return;
			}
			// The stamp is set before the size check and before the outcome is known, so a full
			// queue or a failed load still starts a new 20-second window.
			lastMatchLoadTime = System.currentTimeMillis();
			Log.v("inters_admob_loadm", "go");
			// The configured size must be a decimal integer string or Integer.valueOf throws; with
			// a size of 2 and two ads cached, no request is made.
			if (matchCache.size() < Integer.valueOf(AdConfig.getAdmobMatchCacheSize())) {
				Log.v("inters_admob_loadm", "111");
				loadingMatchAd = null;
				final InterstitialAd matchAd = loadingMatchAd = new InterstitialAd(context);
				loadingMatchAd.setAdUnitId(interstitialUnitId);
				loadingMatchAd.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// A failure is only logged; nothing retries until a later loadMatchAd call
						// passes the throttle.
						super.onAdFailedToLoad(errorCode);
						Log.v("inters_admob_loadm", "error：" + errorCode);
					}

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
							// Appending and then filtering means each successful load also prunes
							// expired and shown entries.
							matchCache.add(loadedMatchEntry);
							// 过滤广告时间
							matchCache = filterFresh(matchCache);
							// 过滤已显示的广告
							matchCache = filterUnshown(matchCache);
							Log.v("inters_admob_loadm", "success" + matchCache.size());
							Log.v("load_ad_admob_inter_e", "success");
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
		Log.v("inters_admob_show", "开始展示admob 插屏");
		// With the switch at "0" or no network nothing is shown, and the next source is not tried.
		if ("0".equals(AdConfig.getInterstitialSwitch(context)) || !AppUtils.isNetworkConnected(context)) {
			return;
		}
		// 过滤广告时间
		ecpmCache = filterFresh(ecpmCache);
		// 过滤已显示的广告
		ecpmCache = filterUnshown(ecpmCache);
		// Both queues are pruned first, so only unshown ads loaded in the last 30 minutes can be
		// picked.
		matchCache = filterFresh(matchCache);
		matchCache = filterUnshown(matchCache);
		Log.v("inters_admob_show", "go" + ecpmCache.size() + ":::" + matchCache.size());
		// Match ads are used only when the ecpm queue has no usable head.
		if (ecpmCache != null && ecpmCache.size() > 0 && ecpmCache.get(0) != null) {
			Log.v("inters_admob_show", "111");
			SharedPreferences prefs = context.getSharedPreferences("first_start", Context.MODE_PRIVATE);
			// Without a stored first start time the default is now, giving an interval near 0 and
			// the label suffix _0.
			long firstTimeUsed = prefs.getLong("first_time", System.currentTimeMillis());
			long interval = System.currentTimeMillis() - firstTimeUsed;
			// Only these seven placements get an hour-bucket label; every other placement uses the
			// fallback label. placement must not be null.
			if (placement.equals(AnalyticsEvents.aboutInPlacement) ||
					placement.equals(AnalyticsEvents.aboutOutPlacement) ||
					placement.equals(AnalyticsEvents.aboutInAltPlacement) ||
					placement.equals(AnalyticsEvents.aboutOutAltPlacement) ||
					placement.equals(AnalyticsEvents.fromNotifySource) ||
					placement.equals(AnalyticsEvents.fromFreeAppSource) ||
					placement.equals(AnalyticsEvents.fromShortcutSource)) {
				// Worked buckets: 30 hours gives _30, exactly 72 hours gives _48_more, 80 hours
				// gives _72_more, and 100 hours gives _96_more.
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

			// The show event is logged before show is called.
			AnalyticsEvents.logEvent(context, currentPlacement, placement, "show");
			showingEcpmAd = ecpmCache.get(0).getAd();
			// Replacing the listener moves this ad from its load callbacks to show callbacks that
			// log against this call's placement.
			showingEcpmAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					showingEcpmAd = null;//随时准备释放
					Log.v("inters_admob_show", "close");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "close");
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.v("inters_admob_show", "left");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "left");
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Log.v("inters_admob_show", "open");
					AnalyticsEvents.logEvent(context, currentPlacement, placement, "open");
				}
			});
			showingEcpmAd.show();
			ecpmCache.get(0).setShown(true);//显示了一个广告,再次filterUnshown,就会被过滤掉
			// Removing the head keeps the next showAd from picking the same ad.
			ecpmCache.remove(0);
			// Records when the latest interstitial was shown; apply writes the preference in the
			// background.
			SharedPreferences.Editor sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
			sp.putLong("show_time", System.currentTimeMillis());
			sp.apply();
			Log.v("inters_admob_show", "222");
		} else {
			// The match branch repeats the labelling, listener, show, removal and timestamp steps
			// of the ecpm branch on matchCache.
			if (matchCache != null && matchCache.size() > 0 && matchCache.get(0) != null) {
				Log.v("inters_admob_show", "333");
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
						Log.v("inters_admob_show", "444 close");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "close");
					}
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						Log.v("inters_admob_show", "444 left");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "left");
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						Log.v("inters_admob_show", "444 open");
						AnalyticsEvents.logEvent(context, currentPlacement, placement, "open");
					}
				});
				showingMatchAd.show();
				matchCache.get(0).setShown(true);
				matchCache.remove(0);
				SharedPreferences.Editor sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
				sp.putLong("show_time", System.currentTimeMillis());
				sp.apply();
				Log.v("inters_admob_show", "555");
			} else {
				Log.v("inters_admob_show", "other");
				// Both queues start refilling, each still subject to its own 20-second throttle,
				// before the request moves on.
				loadEcpmAd(context);
				loadMatchAd(context);
				// 没有缓存的广告时尝试下一个广告源
				String[] intersStrings = AdConfig.getInterstitialSources(context).split(",");
				if (index < intersStrings.length - 1) {
					AdManager.getInstance().showInterstitial(context, index + 1, placement);
				}
			}
		}
	}

	/**
	 * Counts usable ads in both queues, pruning them as a side effect; the order of the two
	 * filters does not change the result.
	 */
	public int getCachedCount() {
		matchCache = filterUnshown(matchCache);
		matchCache = filterFresh(matchCache);
		ecpmCache = filterUnshown(ecpmCache);
		ecpmCache = filterFresh(ecpmCache);
		return ecpmCache.size() + matchCache.size();
	}

	/**
	 * ecpm 高的
	 * @param context
	 */
	public void loadEcpmAd(final Context context){
		Log.v("inters_admob_loade", "开始缓存 admob 插屏 ecpm");
		// Follows the loadMatchAd flow with the ecpm unit id, timestamp, cache size and queue.
		String interstitialUnitId = AdConfig.getAdmobEcpmInterstitialId( context);
		if (!TextUtils.isEmpty(interstitialUnitId)) {
			//避免在20秒内重复加载广告
			long now = System.currentTimeMillis();
			if (lastEcpmLoadTime != null && Math.abs(now - lastEcpmLoadTime) <= 20 * 1000L) {
				Log.v("facebook_native_loadm", "60秒内不重复加载");
				return;
			}
			lastEcpmLoadTime = System.currentTimeMillis();
			Log.v("inters_admob_loade", "go");
			if (ecpmCache.size() < Integer.valueOf(AdConfig.getAdmobEcpmCacheSize())) {
				Log.v("inters_admob_loade", "111111");
				loadingEcpmAd = null;
				final InterstitialAd ecpmAd = loadingEcpmAd = new InterstitialAd(context);
				loadingEcpmAd.setAdUnitId(interstitialUnitId);

				loadingEcpmAd.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						Log.v("inters_admob_loade", "缓存adx error：" + errorCode);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// This wraps the ad of this request, even when a later load replaced the
						// loadingEcpmAd field.
						if (ecpmAd.isLoaded()) {
							loadedEcpmEntry = new CachedAd();
							loadedEcpmEntry.setLoadTime(System.currentTimeMillis());
							loadedEcpmEntry.setShown(false);
							loadedEcpmEntry.setAd(ecpmAd);
							// Adding and then filtering drops stale or shown ecpm ads on every
							// successful load.
							ecpmCache.add(loadedEcpmEntry);
							// 过滤广告时间
							ecpmCache = filterFresh(ecpmCache);
							// 过滤已显示的广告
							ecpmCache = filterUnshown(ecpmCache);

							Log.v("inters_admob_loade", "success" + ecpmCache.size());
							Log.v("load_ad_admob_inter_m", "success");
						}
					}

				});

				AdRequest request = new AdRequest.Builder().build();
				loadingEcpmAd.loadAd(request);
			}
		}
	}


}
