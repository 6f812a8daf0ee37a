// Stand-in for the vendor's ad service (not available here): it shows no ad.
package com.ellavel.ad;

import android.app.Activity;
import android.view.View;

public class ClientShowAd {
	public void showAdPOP_UP(Activity activity, int type, int position, String id) {
	}

	public void showAdFIXED_Out(Activity activity, int type, int position, View container, String id) {
	}
}
