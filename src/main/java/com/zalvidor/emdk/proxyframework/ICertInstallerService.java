/*
 * Binder IPC glue for a certificate and key-store service. The interface declares fifteen remote
 * operations. Stub turns incoming transactions back into calls on a local implementation, and
 * Proxy turns client calls into transactions on a remote IBinder. A caller obtains an instance
 * through Stub.asInterface; each Proxy method writes the interface token and its arguments into a
 * Parcel, sends it under a fixed code and reads back either an exception or one result, while
 * Stub.onTransact checks the token, reads the same arguments in the same order and writes the
 * result. The two sides share only DESCRIPTOR and the TRANSACTION_ codes, so any change to codes,
 * argument order or result encoding must be made on both together.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface ICertInstallerService extends IInterface
{
  /**
   * Each boolean method in this interface crosses the Binder as an int: Stub.onTransact writes 1
   * for true and 0 for false, and Proxy reads any nonzero value back as true.
   */
  public abstract boolean installCACertificate(String alias, byte[] cert, String storeType)
    throws RemoteException;

  /**
   * Int results of this and the other keystore-import calls pass unchanged from the implementation
   * to the caller.
   */
  public abstract int installCACertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat, String storeType)
    throws RemoteException;

  public abstract boolean removeCACertificate(String alias, String storeType)
    throws RemoteException;

  public abstract boolean installClientCertificate(String alias, byte[] cert)
    throws RemoteException;

  public abstract int installClientCertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat)
    throws RemoteException;

  public abstract boolean removeClientCertificate(String alias)
    throws RemoteException;

  public abstract int installPrivateKeysFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat)
    throws RemoteException;

  public abstract boolean removePrivateKey(String alias)
    throws RemoteException;

  public abstract List<String> getCACertificateList(String storeType)
    throws RemoteException;

  public abstract List<String> getClientCertificateList()
    throws RemoteException;

  public abstract byte[] getCACertificateInfo(String alias, String storeType)
    throws RemoteException;

  public abstract byte[] getClientCertificateInfo(String alias)
    throws RemoteException;

  public abstract boolean unlockAndroidKeyStore(String password)
    throws RemoteException;

  public abstract boolean setAndroidKeyStorePassword(String password)
    throws RemoteException;

  public abstract boolean resetFactoryDefault(String storeType)
    throws RemoteException;

  /**
   * An implementation extends Stub and supplies the fifteen methods; Binder then delivers each
   * client transaction to onTransact, which routes it to the matching method.
   */
  public static abstract class Stub extends Binder
    implements ICertInstallerService
  {
    /**
     * Written first in every request and checked on receipt, and also used as the key for the
     * local-interface lookup in asInterface, so client and service must use the same string.
     */
    private static final String DESCRIPTOR = "com.zalvidor.emdk.proxyframework.ICertInstallerService";
    /**
     * Shared with Proxy; each number selects one method in onTransact, so renumbering one side
     * alone sends calls to the wrong method without any error.
     */
    static final int TRANSACTION_installCACertificate = 1;
    static final int TRANSACTION_installCACertificatesFromKeyStore = 2;
    static final int TRANSACTION_removeCACertificate = 3;
    static final int TRANSACTION_installClientCertificate = 4;
    static final int TRANSACTION_installClientCertificatesFromKeyStore = 5;
    static final int TRANSACTION_removeClientCertificate = 6;
    static final int TRANSACTION_installPrivateKeysFromKeyStore = 7;
    static final int TRANSACTION_removePrivateKey = 8;
    static final int TRANSACTION_getCACertificateList = 9;
    static final int TRANSACTION_getClientCertificateList = 10;
    static final int TRANSACTION_getCACertificateInfo = 11;
    static final int TRANSACTION_getClientCertificateInfo = 12;
    static final int TRANSACTION_unlockAndroidKeyStore = 13;
    static final int TRANSACTION_setAndroidKeyStorePassword = 14;
    static final int TRANSACTION_resetFactoryDefault = 15;

    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
     * asInterface avoids a proxy inside the same process.
     */
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. It returns the object itself when the binder lives in this
     * process and implements the interface, so in-process calls skip parceling entirely. Otherwise
     * it wraps the binder in a new Proxy that marshals every call.
     */
    public static ICertInstallerService asInterface(IBinder iBinder)
    {
      if (iBinder == null) {
        return null;
      }
      IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof ICertInstallerService))) {
        return (ICertInstallerService)localInterface;
      }
      return new Proxy(iBinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * For each incoming call, every handled case checks the token, unpacks the arguments, invokes
     * the implementation, writes a no-exception marker and then the result, and returns true to
     * mark the call handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Shared by all boolean cases to carry true as 1 and false as 0 in the reply.
      int booleanReply;
      switch (code)
      {
      // Codes not listed here are passed to Binder's own handling.
      default:
        return super.onTransact(code, data, reply, flags);
      // The descriptor query is answered without a token check, so a client can ask which
      // interface this binder serves before making typed calls.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_installCACertificate:
        // enforceInterface throws a SecurityException when the request's token is not DESCRIPTOR,
        // so a parcel meant for another interface never reaches the implementation.
        data.enforceInterface(DESCRIPTOR);
        String installAlias = data.readString();
        // Reads must follow the proxy's write order exactly (string, byte array, string); a Parcel
        // carries no field names, so a swapped pair would deliver wrong values without failing.
        byte[] installCert = data.createByteArray();
        String installStoreType = data.readString();
        boolean installed = installCACertificate(installAlias, installCert, installStoreType);
        // The no-exception marker must come before the result because the proxy calls
        // readException before it reads the value.
        reply.writeNoException();
        // Example: a true result writes 1, and the proxy's nonzero test turns that 1 back into
        // true.
        if (installed)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_installCACertificatesFromKeyStore:
        data.enforceInterface(DESCRIPTOR);
        // Here the keystore bytes come first, then password, format and store type, mirroring the
        // write order in Proxy.installCACertificatesFromKeyStore.
        byte[] caKeyStore = data.createByteArray();
        String caKeyStorePassword = data.readString();
        String caKeyStoreFormat = data.readString();
        String caStoreType = data.readString();
        int caInstalledCount = installCACertificatesFromKeyStore(caKeyStore, caKeyStorePassword, caKeyStoreFormat, caStoreType);
        reply.writeNoException();
        reply.writeInt(caInstalledCount);
        return true;
      case TRANSACTION_removeCACertificate:
        data.enforceInterface(DESCRIPTOR);
        String removeAlias = data.readString();
        String removeStoreType = data.readString();
        boolean removed = removeCACertificate(removeAlias, removeStoreType);
        reply.writeNoException();
        if (removed)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_installClientCertificate:
        data.enforceInterface(DESCRIPTOR);
        String clientAlias = data.readString();
        byte[] clientCert = data.createByteArray();
        boolean clientInstalled = installClientCertificate(clientAlias, clientCert);
        reply.writeNoException();
        if (clientInstalled)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_installClientCertificatesFromKeyStore:
        data.enforceInterface(DESCRIPTOR);
        byte[] clientKeyStore = data.createByteArray();
        String clientKeyStorePassword = data.readString();
        String clientKeyStoreFormat = data.readString();
        int clientInstalledCount = installClientCertificatesFromKeyStore(clientKeyStore, clientKeyStorePassword, clientKeyStoreFormat);
        reply.writeNoException();
        reply.writeInt(clientInstalledCount);
        return true;
      case TRANSACTION_removeClientCertificate:
        data.enforceInterface(DESCRIPTOR);
        String removeClientAlias = data.readString();
        boolean clientRemoved = removeClientCertificate(removeClientAlias);
        reply.writeNoException();
        if (clientRemoved)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_installPrivateKeysFromKeyStore:
        data.enforceInterface(DESCRIPTOR);
        byte[] keyStore = data.createByteArray();
        String keyStorePassword = data.readString();
        String keyStoreFormat = data.readString();
        int keysInstalledCount = installPrivateKeysFromKeyStore(keyStore, keyStorePassword, keyStoreFormat);
        reply.writeNoException();
        reply.writeInt(keysInstalledCount);
        return true;
      case TRANSACTION_removePrivateKey:
        data.enforceInterface(DESCRIPTOR);
        String keyAlias = data.readString();
        boolean keyRemoved = removePrivateKey(keyAlias);
        reply.writeNoException();
        if (keyRemoved)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_getCACertificateList:
        data.enforceInterface(DESCRIPTOR);
        String listStoreType = data.readString();
        List<String> caList = getCACertificateList(listStoreType);
        reply.writeNoException();
        // A null list is written as a null marker, and the proxy's createStringArrayList then
        // yields null rather than an empty list.
        reply.writeStringList(caList);
        return true;
      case TRANSACTION_getClientCertificateList:
        data.enforceInterface(DESCRIPTOR);
        // No arguments follow the token for this code.
        List<String> clientList = getClientCertificateList();
        reply.writeNoException();
        reply.writeStringList(clientList);
        return true;
      case TRANSACTION_getCACertificateInfo:
        data.enforceInterface(DESCRIPTOR);
        String infoAlias = data.readString();
        String infoStoreType = data.readString();
        byte[] caInfo = getCACertificateInfo(infoAlias, infoStoreType);
        reply.writeNoException();
        // A null array travels as length -1 and comes back as null from createByteArray on the
        // client.
        reply.writeByteArray(caInfo);
        return true;
      case TRANSACTION_getClientCertificateInfo:
        data.enforceInterface(DESCRIPTOR);
        String clientInfoAlias = data.readString();
        byte[] clientInfo = getClientCertificateInfo(clientInfoAlias);
        reply.writeNoException();
        reply.writeByteArray(clientInfo);
        return true;
      case TRANSACTION_unlockAndroidKeyStore:
        data.enforceInterface(DESCRIPTOR);
        String unlockPassword = data.readString();
        boolean unlocked = unlockAndroidKeyStore(unlockPassword);
        reply.writeNoException();
        if (unlocked)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      case TRANSACTION_setAndroidKeyStorePassword:
        data.enforceInterface(DESCRIPTOR);
        String newPassword = data.readString();
        boolean passwordSet = setAndroidKeyStorePassword(newPassword);
        reply.writeNoException();
        if (passwordSet)
          booleanReply = 1;
        else
          booleanReply = 0;
        reply.writeInt(booleanReply);
        return true;
      // This case leaves the switch, and every other case returns inside it. The code after the
      // switch therefore runs only for resetFactoryDefault.
      case TRANSACTION_resetFactoryDefault:
      }
      data.enforceInterface(DESCRIPTOR);
      String storeType = data.readString();
      boolean result = resetFactoryDefault(storeType);
      reply.writeNoException();
      if (result)
        booleanReply = 1;
      else
        booleanReply = 0;
      reply.writeInt(booleanReply);
      return true;
    }

    /**
     * Client side of the interface. Each method packs its arguments into a Parcel and blocks on
     * mRemote.transact until the service replies.
     */
    private static class Proxy
      implements ICertInstallerService
    {
      /**
       * Binder of the service. Every call goes through it, and asBinder hands it back.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /**
       * Not declared by the interface; it reports the same token that the proxy writes into each
       * request.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public boolean installCACertificate(String alias, byte[] cert, String storeType)
        throws RemoteException
      {
        // Both parcels come from Android's pool and are recycled in the finally block whether the
        // call returns or throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          data.writeByteArray(cert);
          data.writeString(storeType);
          // Flag 0 makes the call synchronous, so reply is filled in when transact returns. A dead
          // or unreachable service surfaces here as a RemoteException.
          this.mRemote.transact(TRANSACTION_installCACertificate, data, reply, 0);
          // Rethrows an exception that the service side recorded in the reply. The reply holds the
          // result only once this returns normally.
          reply.readException();
          // Any nonzero int counts as true, which matches the 1 or 0 written by onTransact.
          result = reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      /**
       * The return sits inside try, but the finally block still recycles both parcels before the
       * count reaches the caller.
       */
      public int installCACertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat, String storeType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(keyStore);
          data.writeString(keyStorePassword);
          data.writeString(keyStoreFormat);
          data.writeString(storeType);
          this.mRemote.transact(TRANSACTION_installCACertificatesFromKeyStore, data, reply, 0);
          reply.readException();
          int count = reply.readInt();
          return count;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean removeCACertificate(String alias, String storeType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Starts false and becomes true only when the reply int is nonzero. If transact or
        // readException throws, the exception propagates and this default is never returned.
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          data.writeString(storeType);
          this.mRemote.transact(TRANSACTION_removeCACertificate, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean installClientCertificate(String alias, byte[] cert)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          data.writeByteArray(cert);
          this.mRemote.transact(TRANSACTION_installClientCertificate, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public int installClientCertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(keyStore);
          data.writeString(keyStorePassword);
          data.writeString(keyStoreFormat);
          this.mRemote.transact(TRANSACTION_installClientCertificatesFromKeyStore, data, reply, 0);
          reply.readException();
          int count = reply.readInt();
          return count;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean removeClientCertificate(String alias)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          this.mRemote.transact(TRANSACTION_removeClientCertificate, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public int installPrivateKeysFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(keyStore);
          data.writeString(keyStorePassword);
          data.writeString(keyStoreFormat);
          this.mRemote.transact(TRANSACTION_installPrivateKeysFromKeyStore, data, reply, 0);
          reply.readException();
          int count = reply.readInt();
          return count;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean removePrivateKey(String alias)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          this.mRemote.transact(TRANSACTION_removePrivateKey, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public List<String> getCACertificateList(String storeType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(storeType);
          this.mRemote.transact(TRANSACTION_getCACertificateList, data, reply, 0);
          reply.readException();
          // Rebuilds the list that the service wrote with writeStringList, as a new list held by
          // the caller.
          List<String> certificates = reply.createStringArrayList();
          return certificates;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> getClientCertificateList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is sent, matching the service side, which reads no arguments for this
          // code.
          this.mRemote.transact(TRANSACTION_getClientCertificateList, data, reply, 0);
          reply.readException();
          List<String> certificates = reply.createStringArrayList();
          return certificates;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte[] getCACertificateInfo(String alias, String storeType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          data.writeString(storeType);
          this.mRemote.transact(TRANSACTION_getCACertificateInfo, data, reply, 0);
          reply.readException();
          // createByteArray copies the bytes out of the reply, so the returned array stays valid
          // after the reply is recycled.
          byte[] info = reply.createByteArray();
          return info;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte[] getClientCertificateInfo(String alias)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(alias);
          this.mRemote.transact(TRANSACTION_getClientCertificateInfo, data, reply, 0);
          reply.readException();
          byte[] info = reply.createByteArray();
          return info;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean unlockAndroidKeyStore(String password)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(password);
          this.mRemote.transact(TRANSACTION_unlockAndroidKeyStore, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean setAndroidKeyStorePassword(String password)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(password);
          this.mRemote.transact(TRANSACTION_setAndroidKeyStorePassword, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean resetFactoryDefault(String storeType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(storeType);
          // This request is served by the code after the switch in onTransact, not by a return
          // inside a case.
          this.mRemote.transact(TRANSACTION_resetFactoryDefault, data, reply, 0);
          reply.readException();
          int replyCode = reply.readInt();
          if (replyCode != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
