package com.dorsalix.zool;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorsalix.zool.Other.ContainActivity;
import com.dorsalix.zool.allmessenger.MsgService;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ads.AdmobInterstitialCache;
import com.fensavik.zoolother.ads.AdmobNativeCache;
import com.fensavik.zoolother.ads.AdxInterstitialCache;
import com.fensavik.zoolother.ads.BannerAdCache;
import com.fensavik.zoolother.ads.FacebookBannerCache;
import com.fensavik.zoolother.ads.InterstitialAdCache;
import com.fensavik.zoolother.ads.NativeAdCache;
import com.fensavik.zoolother.ads.NativeAdManager;
import com.fensavik.zoolother.util.AppLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the tests run on: messaging apps installed before the app starts, then the app started
 * as Android starts it, with the MsgService that ZoolApp starts created and handed to bindService
 * (Robolectric creates no service by itself). The library's singletons are reset first, since the
 * test classes share one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class PhoneTest {
    protected static final String WHATSAPP = "com.whatsapp";
    protected static final String TELEGRAM = "org.telegram.messenger";
    protected static final String VIBER = "com.viber.voip";

    protected Application app;
    protected MsgService msgService;

    @Before
    public void startPhone() throws Exception {
        for (Class<?> c : new Class<?>[]{AdManager.class, AdmobInterstitialCache.class, AdxInterstitialCache.class,
                InterstitialAdCache.class, NativeAdCache.class, AdmobNativeCache.class, NativeAdManager.class,
                FacebookBannerCache.class, BannerAdCache.class, AppLoader.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                f.set(null, f.getType() == Long.class ? Long.valueOf(0)
                        : f.getType() == List.class ? new CopyOnWriteArrayList<>() : null);
            }
        }
        installMessengers();
        app = RuntimeEnvironment.getApplication();
        msgService = Robolectric.buildService(MsgService.class).create().get();
        waitFor(() -> msgService.getPendingApps().size() == 3 && AppLoader.getInstance(app).apps.size() == 3);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MsgService.class), msgService.onBind(null));
    }

    /** Installs the messaging apps, each with a launcher activity; override to install others. */
    protected void installMessengers() {
        install(TELEGRAM, "Telegram");
        install(WHATSAPP, "WhatsApp");
        install(VIBER, "Viber");
    }

    protected static void install(String packageName, String label) {
        // Before the app exists: the package manager of Android's own context.
        ShadowPackageManager pm = shadowOf(((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Opens the main screen and lets MsgService connect, which builds its pages. */
    protected ContainActivity openMainScreen() {
        ContainActivity main = Robolectric.buildActivity(ContainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until done, for work that background threads post to it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
