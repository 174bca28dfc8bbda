/*
 * Maps the view ids, layouts and strings that library code uses onto the app's generated R class,
 * so library screens look up their views through these nested classes instead of R. The nested
 * classes group entries the way R does, except that layouts sit under LayoutIds rather than
 * layout. Renaming or removing an entry in the app's resources makes this file fail to compile,
 * which is where the break shows up first.
 */
package com.fensavik.zoolother;

import com.dorsalix.zool.R;

/**
 * The library's view of the app's resources: each field is the app's R value of the same name.
 */
public final class ResourceIds {

    /**
     * View ids; TuikActivity finds exit_native_ad, exit_ok and exit_cancel here, while
     * MainScreenTest clicks the same views through R.id, which works only because each field holds
     * the same value as R.
     */
    public static final class id {
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int ad_spon = R.id.ad_spon;
        public static final int adsBanner = R.id.adsBanner;
        public static final int back = R.id.back;
        public static final int exit_cancel = R.id.exit_cancel;
        public static final int exit_native_ad = R.id.exit_native_ad;
        public static final int exit_ok = R.id.exit_ok;
        public static final int img_off = R.id.img_off;
        public static final int item_install_app = R.id.item_install_app;
        public static final int iv_app = R.id.iv_app;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_media_xc = R.id.native_ad_media_xc;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_title = R.id.native_ad_title;
        public static final int relative_ad_16 = R.id.relative_ad_16;
        public static final int relative_advertisement = R.id.relative_advertisement;
        public static final int text_introduce = R.id.text_introduce;
        public static final int text_number = R.id.text_number;
        public static final int tv_name = R.id.tv_name;
    }

    /**
     * Layouts; activity_tuik is the content view of the exit screen.
     */
    public static final class LayoutIds {
        public static final int act_notify = R.layout.act_notify;
        public static final int activity_msm = R.layout.activity_msm;
        public static final int activity_tuik = R.layout.activity_tuik;
        public static final int adx_native_view = R.layout.adx_native_view;
        public static final int item_messenger_list = R.layout.item_messenger_list;
        public static final int layout_small_facebook = R.layout.layout_small_facebook;
        public static final int native_ad_layout = R.layout.native_ad_layout;
    }

    /**
     * Only two strings are mapped, so library code that needs any other app string must get a
     * field here first.
     */
    public static final class string {
        public static final int important_contact_person = R.string.important_contact_person;
        public static final int please_add_to_the_address_book = R.string.please_add_to_the_address_book;
    }
}
