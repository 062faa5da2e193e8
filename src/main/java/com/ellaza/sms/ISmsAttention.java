/*
 * Defines a Binder IPC interface with one call that passes a single int count to another
 * component. Callers get an implementation through Stub.asInterface. The Proxy writes the
 * interface token and the int into a Parcel and transacts synchronously. The receiving Stub checks
 * the token, reads the int back in the same order and dispatches to its own SmsAttention
 * implementation. Both sides share TRANSACTION_SmsAttention as the call code.
 */
package com.ellaza.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmsAttention extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	static abstract class Stub extends Binder implements ISmsAttention {
		private static final String DESCRIPTOR = "com.ellaza.sms.ISmsAttention";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISmsAttention interface, generating a
		 * proxy if needed.
		 */
		public static ISmsAttention asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// When the binder lives in this process, the local object is returned directly and
			// calls skip marshalling. Otherwise the binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISmsAttention))) {
				return ((ISmsAttention) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_SmsAttention: {
				// Rejects parcels whose token does not match DESCRIPTOR; this pairs with
				// writeInterfaceToken in the Proxy.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.SmsAttention(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmsAttention {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void SmsAttention(int cnt) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cnt);
					mRemote.transact(Stub.TRANSACTION_SmsAttention, _data,
							_reply, 0);
					// Rethrows any exception that the remote side reported through the reply
					// parcel.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_SmsAttention = IBinder.FIRST_CALL_TRANSACTION + 0;
	}

	public void SmsAttention(int cnt) throws RemoteException;
}
