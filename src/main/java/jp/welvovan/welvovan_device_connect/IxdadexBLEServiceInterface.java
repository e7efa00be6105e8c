/*
 * Defines a one-method Binder interface, BleCtsDataRecv, that carries a byte array between
 * processes. Stub is the receiving side. Its asInterface returns the local object when caller and
 * Stub share a process, and otherwise wraps the binder in Proxy. Proxy writes the interface token
 * and the bytes into a Parcel and transacts with code 1. Stub.onTransact checks the token, reads
 * the bytes back in the same order and calls the implementation.
 */
package jp.welvovan.welvovan_device_connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IxdadexBLEServiceInterface extends IInterface {
    abstract class Stub extends Binder implements IxdadexBLEServiceInterface {
        private static final String DESCRIPTOR = "jp.welvovan.welvovan_device_connect.IxdadexBLEServiceInterface";
        /**
         * Proxy sends this code and onTransact matches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_BleCtsDataRecv = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IxdadexBLEServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match means caller and Stub share a process, so calls go directly to the
            // object without marshalling; a null binder gives null.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IxdadexBLEServiceInterface) {
                return (IxdadexBLEServiceInterface) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and is answered before any token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_BleCtsDataRecv:
                    // enforceInterface throws SecurityException when the token written by the
                    // caller is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    BleCtsDataRecv(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IxdadexBLEServiceInterface {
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

            public void BleCtsDataRecv(byte[] values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(values);
                    // Flags 0 make the call synchronous, so it waits for the reply; readException
                    // then rethrows an exception that the receiving side wrote.
                    mRemote.transact(TRANSACTION_BleCtsDataRecv, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void BleCtsDataRecv(byte[] values) throws RemoteException;
}
