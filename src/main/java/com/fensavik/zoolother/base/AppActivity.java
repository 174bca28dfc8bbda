package com.fensavik.zoolother.base;

import android.app.Activity;

/**
 * Base of the library's screens shown outside the app.
 */
public class AppActivity extends Activity {
}
