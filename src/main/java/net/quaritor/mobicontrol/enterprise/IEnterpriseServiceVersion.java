/*
 * Lets a client ask the enterprise service for identity and version data over Binder through seven
 * queries that take no arguments. Each proxy method sends only the descriptor token under its
 * code, from 1 to 7. onTransact calls the matching implementation method, writes a no-exception
 * marker, then writes the single string, boolean, int or int array result. The proxy reads that
 * marker with readException before reading the value back. asInterface returns the local Stub when
 * it is in the same process and a marshalling proxy otherwise.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IEnterpriseServiceVersion is the interface for retrieving version-related information of the enterprise service.
 */
public interface IEnterpriseServiceVersion extends IInterface
{
	/**
	 * Abstract implementation of IEnterpriseServiceVersion that is Binder.
	 */
	public static abstract class Stub extends Binder implements IEnterpriseServiceVersion
	{
		/**
		 * Cast an IBinder object into an IEnterpriseServiceVersion interface,
		 * generating a proxy if needed.
		 */
		public static IEnterpriseServiceVersion asInterface(IBinder obj)
		{
			// A null binder yields null, so callers must check before use.
			if ((obj == null))
			{
				return null;
			}
			// In the same process this finds the Stub registered by its constructor, and calls
			// then run directly without parcels.
			IInterface iin = obj.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
			if (((iin != null) && (iin instanceof IEnterpriseServiceVersion)))
			{
				return ((IEnterpriseServiceVersion) iin);
			}
			// Cross-process case: every query goes through the proxy's transact.
			return new ServiceVersionProxy(obj);
		}

		public Stub()
		{
			// Registers under the descriptor that asInterface looks up and enforceInterface
			// checks.
			this.attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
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
				case INTERFACE_TRANSACTION:
				{
					// Replies to the framework's descriptor query with the same token string.
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					return true;
				}
				case 1:
				{
					// Throws before doing any work if the caller's token names another interface.
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					String info = this.getVersionInfo();
					// The marker must come before the value, because the proxy reads them in that
					// order.
					reply.writeNoException();
					reply.writeString(info);
					return true;
				}
				case 2:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					String identifer = this.getServiceBundleID();
					reply.writeNoException();
					// writeString accepts null, and the proxy's readString gives it back as null.
					reply.writeString(identifer);
					return true;
				}
				case 3:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					String digest = this.getServiceApkDigest();
					reply.writeNoException();
					reply.writeString(digest);
					return true;
				}
				case 4:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					String identifier = this.getInstallerIdentifier();
					reply.writeNoException();
					reply.writeString(identifier);
					return true;
				}
				case 5:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean platformSignature = this.validatePlatformSignature();
					reply.writeNoException();
					// Sent as 1 or 0; the proxy reads any non-zero value as true.
					reply.writeInt(((platformSignature) ? (1) : (0)));
					return true;
				}
				case 6:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					int[] versions = this.getCompatibleAndroidVersions();
					reply.writeNoException();
					// Written as a length followed by the elements, so {3, 4} goes out as 2, 3, 4;
					// a null array is written with length -1.
					reply.writeIntArray(versions);
					return true;
				}
				case 7:
				{
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					int version = this.getFrameworkSdkVersion();
					reply.writeNoException();
					// A plain int with no marker beyond the preceding no-exception header.
					reply.writeInt(version);
					return true;
				}
			}
			// Unhandled codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class ServiceVersionProxy implements
				IEnterpriseServiceVersion
		{
			/**
			 * Binder of the remote Stub that receives every transaction.
			 */
			private IBinder remote;

			ServiceVersionProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}

			@Override
			public String getVersionInfo() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// Assigned only after readException succeeds; a remote exception propagates
				// instead, so null here means the service itself returned null.
				String info = null;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					// Flags 0 makes a blocking two-way call, so the reply is complete when
					// transact returns.
					remote.transact(1, data,
							reply, 0);
					reply.readException();
					info = reply.readString();
				}
				finally
				{
					// Recycled in finally, so pooled parcels are returned even if transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
				return info;
			}

			@Override
			public String getServiceBundleID() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String bundleId = null;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(2,
							data, reply, 0);
					reply.readException();
					// Read after readException, in the order that case 2 of onTransact wrote it.
					bundleId = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return bundleId;
			}

			@Override
			public String getServiceApkDigest() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String digest = null;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(3,
							data, reply, 0);
					reply.readException();
					// Same order as case 3: the exception marker first, then the digest string.
					digest = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return digest;
			}

			@Override
			public String getInstallerIdentifier() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String identifier = null;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(4,
							data, reply, 0);
					reply.readException();
					// Same order as case 4: the exception marker first, then the identifier
					// string.
					identifier = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return identifier;
			}

			@Override
			public boolean validatePlatformSignature() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(5,
							data, reply, 0);
					reply.readException();
					// Any non-zero int is true, matching the 1 or 0 written by case 5.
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
			public int[] getCompatibleAndroidVersions() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(
							6,
							data, reply, 0);
					reply.readException();
					// createIntArray rebuilds the array from its length prefix and returns null
					// for the -1 that a null array produces; the finally block still recycles both
					// parcels after this value has been read.
					return reply.createIntArray();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getFrameworkSdkVersion() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					remote.transact(7,
							data, reply, 0);
					reply.readException();
					// Read before finally recycles the reply, so the value survives the cleanup.
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Gets version info payload
	 *
	 * @throws RemoteException
	 */
	public String getVersionInfo() throws RemoteException;

	/**
	 * Retrieves bundle identifier of the package service is compiled into
	 *
	 * @return unique identifier
	 * @throws RemoteException
	 */
	public String getServiceBundleID() throws RemoteException;

	/**
	 * Gets digest of the service apk
	 *
	 * @throws RemoteException
	 */
	public String getServiceApkDigest() throws RemoteException;

	/**
	 * Gets identifier of the installer process
	 *
	 * @return identifier of the installer package
	 * @throws RemoteException
	 */
	public String getInstallerIdentifier() throws RemoteException;


	/**
	 * Indicates whether the service is signed with platform certificate
	 *
	 * @return true if the service is signed with the platform certificate, otherwise false
	 * @throws RemoteException
	 */
	public boolean validatePlatformSignature() throws RemoteException;

	/**
	 * Gets array of compatible android api versions
	 *
	 * @return integral array of api versions
	 * @throws RemoteException
	 */
	public int[] getCompatibleAndroidVersions() throws RemoteException;

	/**
	 * Gets version of the SDK service is compiled against
	 *
	 * @return version number
	 * @throws RemoteException
	 */
	public int getFrameworkSdkVersion() throws RemoteException;
}
