/*
 * Carries enterprise event callbacks between processes over Binder. An implementing side extends
 * Stub and supplies the four callbacks, while a caller wraps the IBinder it received with
 * asInterface and calls the same methods. Each proxy method writes the descriptor token and its
 * arguments into a Parcel and sends them under a fixed transaction code from 1 to 4. onTransact
 * then reads them back in the same order and calls the implementation. Both sides must keep codes
 * and field order in step, because a mismatch misreads arguments.
 */
package net.quaritor.mobicontrol.enterprise;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseCallback extends IInterface
{
	public static abstract class Stub extends Binder implements
			IEnterpriseCallback
	{
		/**
		 * Cast an IBinder object into an IEnterpriseCallback interface,
		 * generating a proxy if needed.
		 */
		public static IEnterpriseCallback asInterface(IBinder obj)
		{
			// A null binder yields null rather than a proxy, so callers must check the result.
			if ((obj == null))
			{
				return null;
			}
			// In the same process the binder is the Stub itself, registered by attachInterface in
			// the constructor, so it is returned directly and calls skip marshalling.
			IInterface iin = obj
					.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
			if (((iin != null) && (iin instanceof IEnterpriseCallback)))
			{
				return ((IEnterpriseCallback) iin);
			}
			// Otherwise the binder lives in another process, and every call goes through a
			// marshalling proxy.
			return new CallbackProxy(obj);
		}

		public Stub()
		{
			// Registers this object under the descriptor so that queryLocalInterface in
			// asInterface can find it.
			this.attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
								  int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the framework's descriptor query with the same string that every
				// interface token uses.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					return true;
				}
				case 1:
				{
					// Throws on a parcel whose interface token differs from this descriptor,
					// before any argument is read.
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					String packageName = data.readString();
					int status = data.readInt();
					this.onAdminStatusChanged(packageName, status);
					// The reply starts with a no-exception marker that the proxy's readException
					// consumes; any result value must follow it.
					reply.writeNoException();
					return true;
				}
				case 2:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					String packageName = data.readString();
					boolean result = this.onApplicationActivated(packageName);
					reply.writeNoException();
					// Booleans travel as ints, and the proxy treats any non-zero value as true.
					reply.writeInt(((result) ? (1) : (0)));
					return true;
				}
				case 3:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					Intent intent;
					// A leading int says whether an Intent follows: 0 means null with nothing more
					// written, so the package name is read next in either case.
					if ((0 != data.readInt()))
					{
						intent = Intent.CREATOR
								.createFromParcel(data);
					}
					else
					{
						intent = null;
					}
					String packageName = data.readString();
					this.onActivityStarting(intent, packageName);
					reply.writeNoException();
					return true;
				}
				case 4:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					String packageName = data.readString();
					int status = data.readInt();
					String shortMsg = data.readString();
					String longMsg = data.readString();
					long timeMs = data.readLong();
					String stackTrace = data.readString();
					this.onApplicationCrashed(packageName, status, shortMsg,
							longMsg, timeMs, stackTrace);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class CallbackProxy implements IEnterpriseCallback
		{
			/**
			 * Binder of the remote Stub; every proxied call is sent through it.
			 */
			private IBinder remote;

			CallbackProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}

			@Override
			public void onAdminStatusChanged(String packageName, int status)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					data.writeString(packageName);
					data.writeInt(status);
					// Flags 0 makes this a blocking two-way call, so the reply is filled before
					// readException runs.
					remote.transact(1,
							data, reply, 0);
					// Rethrows here any exception that the remote side wrote into the reply.
					reply.readException();
				}
				finally
				{
					// Recycled in finally, so pooled parcels are returned even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean onApplicationActivated(String packageName)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// Set only after readException succeeds; a remote exception propagates instead of
				// this default being returned.
				boolean result = false;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					data.writeString(packageName);
					remote.transact(2,
							data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void onActivityStarting(Intent intent, String packageName)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					// Mirrors the Stub's null marker: 1 followed by the Intent's fields, or just
					// 0.
					if (intent != null)
					{
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					data.writeString(packageName);
					remote.transact(3, data,
							reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onApplicationCrashed(String packageName, int status,
											 String shortMsg, String longMsg, long timeMs,
											 String stackTrace) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					// Six fields in the order that case 4 of onTransact reads them; reordering
					// only one side misaligns the status, both messages and the long time value.
					data.writeString(packageName);
					data.writeInt(status);
					data.writeString(shortMsg);
					data.writeString(longMsg);
					data.writeLong(timeMs);
					data.writeString(stackTrace);
					remote.transact(
							4, data,
							reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public void onAdminStatusChanged(String packageName, int status)
			throws RemoteException;

	public boolean onApplicationActivated(String packageName)
			throws RemoteException;

	public void onActivityStarting(Intent intent, String packageName)
			throws RemoteException;

	public void onApplicationCrashed(String packageName, int status,
									 String shortMsg, String longMsg, long timeMs, String stackTrace)
			throws RemoteException;
}
