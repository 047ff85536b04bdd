/*
 * Exposes two log operations, dumping and clearing, across processes over Binder. The proxy writes
 * the descriptor token and any arguments and transacts code 1 or 2. The Stub's onTransact reads
 * them back in the same order and calls the implementation. Callers get an instance from
 * asInterface, which returns the Stub itself within one process and a proxy otherwise.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseLogger extends IInterface
{
	public abstract static class Stub extends Binder implements IEnterpriseLogger
	{
		/**
		 * Cast an IBinder object into an IEnterpriseLogger interface,
		 * generating a proxy if needed.
		 */
		public static IEnterpriseLogger asInterface(IBinder obj)
		{
			// A null binder gives a null result, not a proxy.
			if ((obj == null))
			{
				return null;
			}
			// Local case: the Stub registered under this descriptor by its constructor is returned
			// without marshalling.
			IInterface iin = obj.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
			if (((iin != null) && (iin instanceof IEnterpriseLogger)))
			{
				return ((IEnterpriseLogger) iin);
			}
			return new LoggerProxy(obj);
		}

		public Stub()
		{
			this.attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					return true;
				}
				case 1:
				{
					// Throws before reading the arguments if the token is not this interface's
					// descriptor.
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					String filePath = data.readString();
					String filters = data.readString();
					// The flag arrives as an int, and any non-zero value counts as true.
					boolean async = (0 != data.readInt());
					// The caller, blocked in a two-way transact, waits until dumpLog returns,
					// whatever the async flag says.
					dumpLog(filePath, filters, async);
					reply.writeNoException();
					return true;
				}
				case 2:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					// Takes no arguments; the incoming parcel holds only the token.
					clearLog();
					reply.writeNoException();
					return true;
				}
				default:
					// Unknown codes fall back to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class LoggerProxy implements IEnterpriseLogger
		{
			private IBinder remote;

			LoggerProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}

			@Override
			public void dumpLog(final String filePath, final String filters, final boolean async) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					data.writeString(filePath);
					data.writeString(filters);
					// Encoded as 1 or 0 to match the int that onTransact reads.
					data.writeInt(((async) ? (1) : (0)));
					// Flags 0 makes a blocking call that waits for the remote reply.
					remote.transact(1, data, reply, 0);
					reply.readException();
				}
				finally
				{
					// Recycled in finally, so the pooled parcels are returned even if transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearLog() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					remote.transact(2, data, reply, 0);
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

	public void dumpLog(String filePath, String filters, boolean async) throws RemoteException;

	public void clearLog() throws RemoteException;
}
