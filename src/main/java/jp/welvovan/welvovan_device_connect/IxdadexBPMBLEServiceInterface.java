/*
 * Defines a two-method Binder interface for blood pressure data, with the same Stub and Proxy
 * layout as the single-method interface. BleBpmDataRecv (code 1) carries raw bytes plus a map, and
 * BleBpfDataRecv (code 2) carries raw bytes only. The Proxy writes the interface token, then the
 * arguments, in a fixed order, and Stub.onTransact checks the token and reads them back in that
 * same order before calling the implementation. In the same process, asInterface returns the Stub
 * itself, so the map arrives as the caller's object rather than as a copy made by a Parcel.
 */
package jp.welvovan.welvovan_device_connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IxdadexBPMBLEServiceInterface extends IInterface {
    abstract class Stub extends Binder implements IxdadexBPMBLEServiceInterface {
        private static final String DESCRIPTOR = "jp.welvovan.welvovan_device_connect.IxdadexBPMBLEServiceInterface";
        /**
         * The codes only need to match between Proxy.transact and the switch in onTransact; the
         * order of the cases does not matter.
         */
        static final int TRANSACTION_BleBpfDataRecv = 2;
        static final int TRANSACTION_BleBpmDataRecv = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IxdadexBPMBLEServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IxdadexBPMBLEServiceInterface) {
                return (IxdadexBPMBLEServiceInterface) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_BleBpmDataRecv:
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array must be read before the map because Proxy writes them in that
                    // order. readHashMap uses the class loader of the runtime Stub subclass to
                    // rebuild the map's values.
                    BleBpmDataRecv(data.createByteArray(), data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_BleBpfDataRecv:
                    data.enforceInterface(DESCRIPTOR);
                    // Carries only a byte array, with no map.
                    BleBpfDataRecv(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IxdadexBPMBLEServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder servicebinder) {
                mRemote = servicebinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void BleBpmDataRecv(byte[] values, Map param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(values);
                    // writeMap accepts only values a Parcel can write, such as strings and nested
                    // maps; any other value type makes it throw a RuntimeException.
                    data.writeMap(param);
                    // Flags 0 block until the other side replies, and readException rethrows an
                    // exception it reported.
                    mRemote.transact(TRANSACTION_BleBpmDataRecv, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void BleBpfDataRecv(byte[] values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(values);
                    mRemote.transact(TRANSACTION_BleBpfDataRecv, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void BleBpmDataRecv(byte[] values, Map param) throws RemoteException;

    public void BleBpfDataRecv(byte[] values) throws RemoteException;
}
