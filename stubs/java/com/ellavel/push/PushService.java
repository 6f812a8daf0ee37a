// Stand-in for the vendor's push service (not available here): a Service that receives nothing.
package com.ellavel.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
