/*
 * Empty common superclass for activities that adds nothing to Activity.
 */
package com.utils;

import android.app.Activity;

public class BaseActivity extends Activity {
}
