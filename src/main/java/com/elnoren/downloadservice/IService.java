/*
 * Declares the calls a download service offers: start a download and report its length and
 * progress. asInterface casts a same-process binder to the interface and gives null for any other
 * object.
 */
package com.elnoren.downloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * DownloadService 的接口。服务与界面在同一进程，绑定得到的 IBinder 就是 Stub 本身。
 */
public interface IService {
	void startDown(String strUrl, String fileName) throws RemoteException;

	int getDuration() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	public abstract static class Stub extends Binder implements IService {
		public static IService asInterface(IBinder obj) {
			return obj instanceof IService ? (IService) obj : null;
		}
	}
}
