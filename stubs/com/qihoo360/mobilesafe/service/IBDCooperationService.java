/*
 * Stand-in for the interface of 360 Mobile Safe's cooperation service
 * (com.qihoo360.mobilesafe.service), a service of another app that no registry serves. Called
 * members only: the battery-saving call and the binder glue that binds it. The service itself lives
 * in that app; here it is only called across the binder.
 */
package com.qihoo360.mobilesafe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBDCooperationService extends IInterface {
	int[] setBatteryMode(String secret, String[] mode) throws RemoteException;

	abstract class Stub extends Binder implements IBDCooperationService {
		private static final String DESCRIPTOR = "com.qihoo360.mobilesafe.service.IBDCooperationService";
		static final int TRANSACTION_setBatteryMode = IBinder.FIRST_CALL_TRANSACTION;

		public static IBDCooperationService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IBDCooperationService) {
				return (IBDCooperationService) local;
			}
			return new Proxy(obj);
		}

		private static class Proxy implements IBDCooperationService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public int[] setBatteryMode(String secret, String[] mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(secret);
					data.writeStringArray(mode);
					remote.transact(TRANSACTION_setBatteryMode, data, reply, 0);
					reply.readException();
					return reply.createIntArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
