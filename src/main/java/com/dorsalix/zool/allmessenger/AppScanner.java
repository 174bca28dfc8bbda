/*
 * Finds which messaging apps from a fixed list of package names are installed, asking the package
 * manager about each name on a new thread. Found apps become AllMsgBean entries in list order, and
 * the whole list is posted through a Handler to the thread that created the scanner, where the
 * AppListCallback receives it once. The context is held only weakly, so a scan whose context is
 * collected stops early and never calls back.
 */
package com.dorsalix.zool.allmessenger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class AppScanner implements ScanCallbacks {
    /**
     * Checked in this order, and the results keep that order; entries are exact package names, so
     * a name that matches no installed package is simply not found.
     */
    private static final String[] messagingAppPackageNames = new String[]{"com.google.android.apps.fireball", "im.allo",
            "com.google.android.apps.tachyon", "om.glidetalk.glideapp", "com.android.mms", "com.android.email",
            "com.android.sms", "com.sec.chaton", "com.google.android.gm", "com.jb.gosms", "com.jb.gosms.aemoji",
            "com.jb.gosmspro.theme.go", "com.jb.gosms.plugin.gochat", "com.google.android.talk", "com.google.android.apps.messaging",
            "com.whatsapp", "com.aleskovacic.messenger", "org.telegram.messenger", "com.snapchat.android", "com.woow.talk", "com.bsb.hike",
            "com.imo.android.imoim", "com.kakao.talk", "jp.naver.line.android", "com.yahoo.mobile.client.android.im", "com.nimbuzz",
            "kik.android", "com.instanza.baba", "com.sgiggle.production", "com.icq.mobile.client", "ru.mail", "org.telegram.messenger.erick",
            "com.bbm", "com.skype.raider", "com.viber.voip", "com.tencent.mm", "com.igg.android.linkmessenger", "com.calea.echo",
            "org.thoughtcrime.securesms", "com.truecaller.messenger", "ironroad.vms", "org.telegram.plus", "com.xiaomi.channel",
            "org.kontalk", "com.gmessenger.gmessenger", "com.invi.android", "org.getgemsmessenger.app", "com.halici.pyramid",
            "com.smartvia.match_chn", "ms.blabber.messenger", "de.shapeservices.impluslite", "com.clipdis.clipdisformessenger",
            "com.vapc.squre", "com.upwork.android", "dev.de.dpag.simsme", "com.path.paperboy", "im.fsn.messenger", "com.ansa.messenger",
            "com.reelmessenger", "com.turkcell.bip", "kr.co.tictocplus", "com.learnanything.classmessenger", "com.keechat.client",
            "com.appredeem.smugchat", "ch.threema.app", "com.invi.messenger", "com.viettel.mocha.app", "com.vipole.client", "com.zohib.android",
            "org.apache.android.xmpp", "com.me.xapp.product.xface", "com.hipchat", "com.getflow.chat", "com.fourtalk.im",
            "com.abewy.android.apps.klyph.messenger", "com.liquable.nemo", "sg.bigo", "lifeisbetteron.com", "com.jott.android.jottmessenger",
            "com.unearby.sayhi", "com.myyearbook.m", "com.jnj.mocospace.android", "net.lovoo.android", "com.badoo.mobile",
            "com.voyager.babble", "im.dasher", "com.gowiper.android", "com.moez.QKSMS", "com.hejjo.app", "com.omtech.uandme",
            "com.cyberlink.U", "ru.st1ng.vk", "com.chikka.gero", "com.textmeinc.textme", "free.text.sms", "com.mplusapp", "com.palringo.android",
            "co.inbox.messenger", "com.glidetalk.glideapp", "com.rounds.android", "com.catfiz", "air.com.bilye.b_messenger_lite",
            "com.voxofon", "com.oovoo", "com.tuenti.messenger", "com.litebig.messenger", "mic.messenger.im", "com.rokoroku.lolmessengerv2",
            "com.azarlive.android", "com.beetalk", "com.minus.android", "com.chopchat.mobile", "com.tencent.mobileqqi", "com.alibaba.android.rimet",
            "com.hellochat.android", "com.tencent.tim"};

    /**
     * Handler() binds to the looper of the thread that constructs the scanner, so that thread
     * needs one, and the callback runs there.
     */
    private Handler handler = new Handler();

    /**
     * An uninstalled package throws NameNotFoundException, which leaves info null and gives false;
     * a stack trace is printed for each such name.
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    // scans on a background thread and delivers the result on the handler's thread
    public void scanInstalled(final Context context, final AppListCallback callback) {
        // A weak reference lets the context be collected while the scan runs, instead of the
        // thread keeping it alive.
        final WeakReference contextRef = new WeakReference(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedList<AllMsgBean> apps = new LinkedList<>();
                for (String packageName : messagingAppPackageNames) {
                    // A service or activity that is gone ends the scan, with no callback.
                    Context scanContext = (Context) contextRef.get();
                    if (scanContext == null) return;
                    if (isInstalled(scanContext, packageName)) {
                        // fromPackage asks the package manager about the same package again to
                        // load its label and icon.
                        AllMsgBean app = AllMsgBean.fromPackage(scanContext, packageName);
                        apps.add(app);
                    }
                }
                // A device with none of the listed apps still gets a callback, with an empty list.
                final LinkedList<AllMsgBean> finalApps = apps;
                // The list is built entirely on the worker thread and handed over once, so the
                // callback never sees it partly filled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppsLoaded(finalApps);
                    }
                });
            }
        }).start();


    }
}
