/*
 * Binder plumbing for a two-call remote interface. A client turns the service's IBinder into an
 * ISmsAttentionService with Stub.asInterface. Each call then runs directly on a same-process Stub,
 * or goes through Proxy, which writes the descriptor and the callback's binder into a Parcel and
 * transacts. On the service side, Stub.onTransact checks the interface token, unwraps the callback
 * with ISmsAttention.Stub.asInterface and dispatches to the implementation. Proxy and Stub share
 * the descriptor and the two transaction codes, so both ends must agree on them.
 */
package com.ellaza.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the SMS attention service: a client registers an ISmsAttention callback to be told of
 * new location messages, and unregisters it again.
 */
public interface ISmsAttentionService extends IInterface {

	static abstract class Stub extends Binder implements ISmsAttentionService {
		private static final String DESCRIPTOR = "com.ellaza.sms.ISmsAttentionService";
		/**
		 * The codes count up from FIRST_CALL_TRANSACTION, and a peer that numbers them differently
		 * would reach the wrong method.
		 */
		static final int TRANSACTION_registerAttention = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unRegisterAttention = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISmsAttentionService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A Stub in the same process finds itself here, so its calls skip marshalling. Any
			// other binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISmsAttentionService) {
				return (ISmsAttentionService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerAttention:
				// enforceInterface throws if the caller wrote a different descriptor token, so a
				// mismatched client is stopped before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				this.registerAttention(ISmsAttention.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unRegisterAttention:
				data.enforceInterface(DESCRIPTOR);
				this.unRegisterAttention(ISmsAttention.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Codes this switch does not handle fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmsAttentionService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void registerAttention(ISmsAttention attention) throws RemoteException {
				call(TRANSACTION_registerAttention, attention);
			}

			public void unRegisterAttention(ISmsAttention attention) throws RemoteException {
				call(TRANSACTION_unRegisterAttention, attention);
			}

			private void call(int code, ISmsAttention attention) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than failing here.
					_data.writeStrongBinder(attention != null ? attention.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					// readException rethrows on the caller's side any exception the service
					// reported through the reply.
					_reply.readException();
				} finally {
					// Both parcels are recycled in the finally block, so they go back to the pool
					// even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void registerAttention(ISmsAttention attention) throws RemoteException;

	public void unRegisterAttention(ISmsAttention attention) throws RemoteException;
}
