/*
 * Declares a Binder contract for installing and deleting Android packages through a service that
 * may live in another process. Callers get an implementation from Stub.asInterface, which returns
 * the local object when the binder is in the same process and otherwise wraps it in a Proxy. The
 * Proxy writes an interface token and the arguments into a Parcel and sends them under a
 * transaction code. Stub.onTransact checks the token, reads the arguments back in the same order
 * and calls the concrete method. Both sides must agree on the field order and on the codes.
 */
package com.zalvidor.emdk.proxyframework;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAppInstallerService extends IInterface
{
  public abstract void deletePackage(String packageName, IPackageDeleteObserver observer, int flags)
    throws RemoteException;

  public abstract void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAppInstallerService
  {
    /**
     * Sent as the interface token and checked by enforceInterface, which throws a
     * SecurityException if the strings differ.
     */
    private static final String DESCRIPTOR = "com.zalvidor.emdk.proxyframework.IAppInstallerService";
    /**
     * Proxy and onTransact both use these codes, so changing one side alone would route a call to
     * the wrong method.
     */
    static final int TRANSACTION_deletePackage = 2;
    static final int TRANSACTION_installPackage = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IAppInstallerService asInterface(IBinder binder)
    {
      IAppInstallerService service;
      if (binder == null)
        service = null;
      else {
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);

        // In the same process the Stub itself is returned, so calls skip marshalling entirely.
        if (localInterface != null && localInterface instanceof IAppInstallerService)
          service = (IAppInstallerService)localInterface;
        else
          service = new Proxy(binder);
      }
      return service;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      // Answers descriptor queries from the framework without running either method.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        handled = true;
        break;
      case TRANSACTION_installPackage:
        data.enforceInterface(DESCRIPTOR);
        Uri packageUri;
        // A leading int marks whether a Uri follows: 0 means null. This mirrors the 1 or 0 written
        // by Proxy.installPackage.
        if (0 != data.readInt())
          packageUri = Uri.CREATOR.createFromParcel(data);
        else
          packageUri = null;
        // Java evaluates arguments left to right, so the observer binder, flags and installer name
        // are read in the order the Proxy wrote them.
        installPackage(packageUri, IPackageInstallObserver.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readString());
        // Lets the caller's readException return normally; an exception thrown above propagates
        // instead of being written here.
        reply.writeNoException();
        handled = true;
        break;
      case TRANSACTION_deletePackage:
        data.enforceInterface(DESCRIPTOR);
        deletePackage(data.readString(), IPackageDeleteObserver.Stub.asInterface(data.readStrongBinder()), data.readInt());
        reply.writeNoException();
        handled = true;
        break;
      }
      return handled;
    }

    private static class Proxy
      implements IAppInstallerService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          // A null observer is sent as a null binder, and asInterface on the receiving side turns
          // that back into null.
          IBinder observerBinder = null;
          if (observer != null)
            observerBinder = observer.asBinder();
          data.writeStrongBinder(observerBinder);
          data.writeInt(flags);
          // Flag 0 makes this a blocking call that waits for the reply Parcel.
          this.mRemote.transact(TRANSACTION_deletePackage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Runs even when transact or readException throws, so both pooled Parcels are always
          // returned.
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence marker that onTransact reads before deciding whether to unparcel a
          // Uri.
          if (packageUri != null)
          {
            data.writeInt(1);
            packageUri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          IBinder observerBinder = null;
          if (observer != null)
            observerBinder = observer.asBinder();
          data.writeStrongBinder(observerBinder);
          data.writeInt(flags);
          data.writeString(installerPackageName);
          this.mRemote.transact(TRANSACTION_installPackage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
