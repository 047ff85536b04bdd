/*
 * Defines a Binder contract for remote storage operations: installing and revoking named keys,
 * creating, deleting, mounting, unmounting and listing EFS entries, and encrypting, formatting and
 * querying the SD card. A client turns an IBinder into this interface through Stub.asInterface,
 * which returns either the local object or a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a numeric transaction code, and reads back an
 * exception marker and the result. On the service side, Stub.onTransact reads those values in the
 * same order, calls the abstract method the service implements, and writes the reply. The Proxy
 * and Stub must agree on the codes, the argument order and the reply format, because a Parcel
 * carries no field names.
 */
package com.zalvidor.emdk.securestorage;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Any object that implements these methods can be handed out as an IBinder; asBinder gives the
 * Binder that carries the calls.
 */
public interface ISecureStorageService extends IInterface {
	/**
	 * Extended by the service; it receives incoming transactions and sends each one to the
	 * matching abstract method.
	 */
	public static abstract class Stub extends Binder implements ISecureStorageService {
		private static class Proxy implements ISecureStorageService {
			/**
			 * Set once in the constructor; every call goes through this binder, and asBinder
			 * returns it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public boolean checkEfsMountStatus(String efsName, String apiTypeName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Written first so that enforceInterface on the receiving side can reject a
					// Parcel meant for a different interface.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(efsName);
					data.writeString(apiTypeName);
					// Flags 0 makes the call synchronous, so the reply Parcel is filled before
					// transact returns.
					mRemote.transact(TRANSACTION_checkEfsMountStatus, data, reply, 0);
					// Rethrows on this side any exception that the service reported, before any
					// result is read.
					reply.readException();
					// Booleans travel as ints, and any nonzero value counts as true: a reply of 1
					// gives true and 0 gives false.
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					// Both Parcels go back to the pool in finally, so they are released even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			public boolean createEfs(String efsName, String efsBackendType, String keyName, String mountPoint,
					boolean autoMount, long efsSize) throws RemoteException {
				// Starts true and is cleared only on a zero reply, which gives the same mapping as
				// the other methods: 0 is false and anything else is true.
				boolean result = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The four strings, the int flag and the long must stay in this order, because
					// the Stub reads them back by position.
					data.writeString(efsName);
					data.writeString(efsBackendType);
					data.writeString(keyName);
					data.writeString(mountPoint);
					// Sent as 1 or 0, and the Stub turns any nonzero value back into true.
					data.writeInt(autoMount ? 1 : 0);
					data.writeLong(efsSize);

					mRemote.transact(TRANSACTION_createEfs, data, reply, 0);
					reply.readException();
					if (reply.readInt() == 0)
						result = false;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean deleteEfs(String efsName, String apiTypeName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(efsName);
					data.writeString(apiTypeName);
					mRemote.transact(TRANSACTION_deleteEfs, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Returns the same DESCRIPTOR string used for the interface token and for
			 * attachInterface.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public boolean encryptSdcard(String keyName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(keyName);
					mRemote.transact(TRANSACTION_encryptSdcard, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean formatSdcard() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_formatSdcard, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public List<Bundle> getEfsList(String apiTypeName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(apiTypeName);
					mRemote.transact(TRANSACTION_getEfsList, data, reply, 0);
					reply.readException();
					// Builds a new list of Bundles from the typed list the Stub wrote; if the
					// service returned a null list, the caller gets null.
					return reply.createTypedArrayList(Bundle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public List<Bundle> getKeyList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getKeyList, data, reply, 0);
					reply.readException();
					return reply.createTypedArrayList(Bundle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean getSdcardEncryptionState() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getSdcardEncryptionState, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getSdcardEncryptedKeyName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getSdcardEncryptedKeyName, data, reply, 0);
					reply.readException();
					// May be null if the service returned null, since writeString and readString
					// both carry null.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The key name is written before the private key, and the Stub reads its two strings
			 * in that same order.
			 */
			public boolean installEncryptKey(String keyName, String privateKey) throws RemoteException {
				boolean result = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(keyName);
					data.writeString(privateKey);
					mRemote.transact(TRANSACTION_installEncryptKey, data, reply, 0);
					reply.readException();
					if (reply.readInt() == 0)
						result = false;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isSdcardMounted() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isSdcardMounted, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean mountEfs(String efsName, String apiTypeName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(efsName);
					data.writeString(apiTypeName);
					mRemote.transact(TRANSACTION_mountEfs, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean revokeEncryptKey(String keyName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(keyName);
					mRemote.transact(TRANSACTION_revokeEncryptKey, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean unmountEfs(String efsName, String apiTypeName) throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(efsName);
					data.writeString(apiTypeName);
					mRemote.transact(TRANSACTION_unmountEfs, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = true;
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * The token written by the Proxy, checked by the Stub, and used to look up the local
		 * interface; all three must be equal.
		 */
		private static final String DESCRIPTOR = "com.zalvidor.emdk.securestorage.ISecureStorageService";
		/**
		 * The Proxy and the Stub each use these codes, so a call reaches the right case only if
		 * both sides hold the same value for it.
		 */
		static final int TRANSACTION_checkEfsMountStatus = 12;
		static final int TRANSACTION_createEfs = 3;
		static final int TRANSACTION_deleteEfs = 4;
		static final int TRANSACTION_encryptSdcard = 8;
		static final int TRANSACTION_formatSdcard = 13;
		static final int TRANSACTION_getEfsList = 7;
		static final int TRANSACTION_getKeyList = 11;
		static final int TRANSACTION_getSdcardEncryptedKeyName = 10;
		static final int TRANSACTION_getSdcardEncryptionState = 9;
		static final int TRANSACTION_installEncryptKey = 1;
		static final int TRANSACTION_isSdcardMounted = 14;
		static final int TRANSACTION_mountEfs = 5;
		static final int TRANSACTION_revokeEncryptKey = 2;
		static final int TRANSACTION_unmountEfs = 6;

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface on it returns
			// this object and same-process callers skip Parcels entirely.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when the binder is local and
		 * implements this interface, and a new Proxy otherwise.
		 */
		public static ISecureStorageService asInterface(IBinder obj) {
			if (obj == null)
				return null;

			// Gives a non-null result only for a binder living in this process that was attached
			// under the same descriptor.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if ((iin != null) && (iin instanceof ISecureStorageService)) {
				return (ISecureStorageService) iin;
			}
			// Reached for remote binders, and also when the local object under this descriptor is
			// not an ISecureStorageService.
			return new Proxy(obj);
		}

		/**
		 * The Stub is itself the Binder, so it returns this rather than a wrapped remote.
		 */
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true when the code was handled here; in each case the reply gets the
		 * no-exception marker first and then the result, which is the order the Proxy reads them
		 * in.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result;
			switch (code) {
			default:
				// Codes not listed below go to Binder's own handling, which decides the result for
				// them.
				result = super.onTransact(code, data, reply, flags);
				break;
			// Reply with the interface descriptor
			case INTERFACE_TRANSACTION:
				// Answers the standard descriptor query without checking any interface token.
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			case TRANSACTION_installEncryptKey:
				// Throws if the caller's token is not DESCRIPTOR, so nothing is read from the
				// Parcel or run.
				data.enforceInterface(DESCRIPTOR);

				// Java evaluates arguments from left to right, so the first readString gives the
				// key name and the second the private key, just as the Proxy wrote them.
				boolean installed = installEncryptKey(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(installed ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_revokeEncryptKey:
				data.enforceInterface(DESCRIPTOR);

				boolean revoked = revokeEncryptKey(data.readString());
				reply.writeNoException();
				reply.writeInt(revoked ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_createEfs:
				data.enforceInterface(DESCRIPTOR);

				// Read into locals in the Proxy's write order, which is four strings, then the
				// flag int, then the long size.
				String efsName = data.readString();
				String storageType = data.readString();
				String keyName = data.readString();
				String mountPath = data.readString();
				// Any nonzero int becomes true, which matches the Proxy sending 1 or 0.
				boolean autoMount = data.readInt() != 0;
				long efsSize = data.readLong();

				boolean created = createEfs(efsName, storageType, keyName, mountPath, autoMount, efsSize);
				reply.writeNoException();
				reply.writeInt(created ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_deleteEfs:
				data.enforceInterface(DESCRIPTOR);

				boolean deleted = deleteEfs(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(deleted ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_mountEfs:
				data.enforceInterface(DESCRIPTOR);

				boolean mounted = mountEfs(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(mounted ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_unmountEfs:
				data.enforceInterface(DESCRIPTOR);

				boolean unmounted = unmountEfs(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(unmounted ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_getEfsList:
				data.enforceInterface(DESCRIPTOR);

				List efsList = getEfsList(data.readString());
				reply.writeNoException();
				// Written as a typed list, so the Proxy can rebuild it with Bundle.CREATOR; a null
				// list is written as a null marker.
				reply.writeTypedList(efsList);
				result = true;
				break;
			case TRANSACTION_encryptSdcard:
				data.enforceInterface(DESCRIPTOR);

				boolean encrypted = encryptSdcard(data.readString());
				reply.writeNoException();
				reply.writeInt(encrypted ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_getSdcardEncryptionState:
				data.enforceInterface(DESCRIPTOR);

				boolean encryptionState = getSdcardEncryptionState();
				reply.writeNoException();
				reply.writeInt(encryptionState ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_getSdcardEncryptedKeyName:
				data.enforceInterface(DESCRIPTOR);

				String encryptedKeyName = getSdcardEncryptedKeyName();
				reply.writeNoException();
				// A null name from the service is written as null and read back as null by the
				// Proxy.
				reply.writeString(encryptedKeyName);
				result = true;
				break;
			case TRANSACTION_getKeyList:
				data.enforceInterface(DESCRIPTOR);

				List keyList = getKeyList();
				reply.writeNoException();
				reply.writeTypedList(keyList);
				result = true;
				break;
			case TRANSACTION_checkEfsMountStatus:
				data.enforceInterface(DESCRIPTOR);

				boolean mountStatus = checkEfsMountStatus(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(mountStatus ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_formatSdcard:
				data.enforceInterface(DESCRIPTOR);

				boolean formatted = formatSdcard();
				reply.writeNoException();
				reply.writeInt(formatted ? 1 : 0);
				result = true;
				break;
			case TRANSACTION_isSdcardMounted:
				data.enforceInterface(DESCRIPTOR);

				boolean sdcardMounted = isSdcardMounted();
				reply.writeNoException();
				reply.writeInt(sdcardMounted ? 1 : 0);
				// This is the last case, so it needs no break before the switch ends.
				result = true;
			}
			// Any exception thrown by an implementation method skips this return, and the Binder
			// layer then handles it.
			return result;
		}
	}

	/**
	 * Implemented by the service's Stub subclass; a caller holding a Proxy blocks here until the
	 * service replies.
	 */
	public abstract boolean checkEfsMountStatus(String efsName, String apiType) throws RemoteException;

	/**
	 * The arguments are matched by position, not by name, so storageType here receives what the
	 * Proxy sends as efsBackendType, and mountPath what it sends as mountPoint.
	 */
	public abstract boolean createEfs(String efsName, String storageType, String keyName, String mountPath,
			boolean autoMount, long efsSize) throws RemoteException;

	public abstract boolean deleteEfs(String efsName, String apiType) throws RemoteException;

	public abstract boolean encryptSdcard(String keyName) throws RemoteException;

	public abstract boolean formatSdcard() throws RemoteException;

	/**
	 * The result is carried as a typed list of Bundles, so its entries must be Bundles for
	 * writeTypedList and createTypedArrayList to rebuild them.
	 */
	public abstract List<Bundle> getEfsList(String apiType) throws RemoteException;

	public abstract List<Bundle> getKeyList() throws RemoteException;

	public abstract boolean getSdcardEncryptionState() throws RemoteException;

	public abstract String getSdcardEncryptedKeyName() throws RemoteException;

	/**
	 * The private key is sent inside the Parcel as a plain string argument.
	 */
	public abstract boolean installEncryptKey(String keyName, String privateKey) throws RemoteException;

	public abstract boolean isSdcardMounted() throws RemoteException;

	public abstract boolean mountEfs(String efsName, String apiTypeName) throws RemoteException;

	public abstract boolean revokeEncryptKey(String keyName) throws RemoteException;

	public abstract boolean unmountEfs(String efsName, String apiTypeName) throws RemoteException;
}
