/*
 * Defines a one-call binder interface that returns a supported-version string, with a Stub that
 * serves it and a proxy that calls it across processes. Callers wrap an IBinder with
 * Stub.asInterface, and the proxy sends the call under DESCRIPTOR. Stub.onTransact unpacks the
 * call and runs the implementation.
 */
package net.quaritor.mobicontrol.mdmproxy.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOemServiceInfo extends IInterface {

	public String getSupportedMdmVersion() throws RemoteException;

	abstract class Stub extends Binder implements IOemServiceInfo {

		/**
		 * Interface token: the proxy writes it and onTransact enforces it, so both sides must use
		 * the same string.
		 */
		private static final String DESCRIPTOR = "net.quaritor.mobicontrol.mdmproxy.common.IOemServiceInfo";

		static final int TRANSACTION_getSupportedMdmVersion = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			// Registers this object so queryLocalInterface on it returns it and callers in the
			// same process skip IPC.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object when in-process, otherwise a
		 * ServiceInfoProxy over the remote binder.
		 */
		public static IOemServiceInfo asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iif = obj.queryLocalInterface(DESCRIPTOR);
			if (iif != null && iif instanceof IOemServiceInfo) {
				return (IOemServiceInfo) iif;
			}
			return new ServiceInfoProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getSupportedMdmVersion:
					data.enforceInterface(DESCRIPTOR);
					String result = this.getSupportedMdmVersion();
					// The reply order (no-exception marker, then string) must match the proxy's
					// readException then readString.
					reply.writeNoException();
					reply.writeString(result);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class ServiceInfoProxy implements IOemServiceInfo {

			private IBinder remote;

			ServiceInfoProxy(IBinder binder) {
				this.remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getSupportedMdmVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result = "";
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSupportedMdmVersion, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					// Recycled in finally, so the pooled parcels go back even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}
}
