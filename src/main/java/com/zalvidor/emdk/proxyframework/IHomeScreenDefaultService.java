/*
 * Binder IPC glue for one remote call, setDefaultHomeScreen, which passes a package name string
 * and returns an int. Clients get an instance through Stub.asInterface. Proxy writes the interface
 * token and the name, sends transaction 1 and reads back either an exception or the int.
 * Stub.onTransact checks the token, reads the name and calls the implementation. The sides agree
 * only through DESCRIPTOR and the transaction code.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IHomeScreenDefaultService extends IInterface
{
  public abstract int setDefaultHomeScreen(String pkgName)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IHomeScreenDefaultService
  {
    private static final String DESCRIPTOR = "com.zalvidor.emdk.proxyframework.IHomeScreenDefaultService";
    static final int TRANSACTION_setDefaultHomeScreen = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the in-process implementation when one is registered under
     * DESCRIPTOR, and otherwise a Proxy that marshals each call.
     */
    public static IHomeScreenDefaultService asInterface(IBinder iBinder)
    {
      if (iBinder == null) {
        return null;
      }
      IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IHomeScreenDefaultService))) {
        return (IHomeScreenDefaultService)localInterface;
      }
      return new Proxy(iBinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      // This case leaves the switch, and every other case returns inside it. The code after the
      // switch therefore serves only setDefaultHomeScreen.
      case TRANSACTION_setDefaultHomeScreen:
      }
      data.enforceInterface(DESCRIPTOR);
      String pkgName = data.readString();
      int result = setDefaultHomeScreen(pkgName);
      reply.writeNoException();
      // The implementation's int follows the no-exception marker unchanged, because the proxy
      // reads that marker first.
      reply.writeInt(result);
      return true;
    }

    private static class Proxy
      implements IHomeScreenDefaultService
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

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public int setDefaultHomeScreen(String pkgName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          this.mRemote.transact(TRANSACTION_setDefaultHomeScreen, data, reply, 0);
          reply.readException();
          // The service's int is returned exactly as the implementation produced it.
          int result = reply.readInt();
          return result;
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
