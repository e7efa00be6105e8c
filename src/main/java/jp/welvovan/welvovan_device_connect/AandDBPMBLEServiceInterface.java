/*
 * Carries one call, BleBpmDataRecv, which passes a byte array and a map across a Binder
 * connection. Proxy.BleBpmDataRecv writes the interface token, then the bytes, then the map, and
 * sends them under TRANSACTION_BleBpmDataRecv. Stub.onTransact checks the token, reads the same
 * values back in the same order and hands them to the implementation's BleBpmDataRecv. The write
 * order in the proxy and the read order in the stub must stay identical, or the map is read from
 * the wrong position.
 */
package jp.welvovan.welvovan_device_connect;

public interface AandDBPMBLEServiceInterface extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface
	{
		private static final java.lang.String DESCRIPTOR = "jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Cast an IBinder object into an jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface interface,
		 *  generating a proxy if needed. */
		public static jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface)))
			{
				return ((jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface)iin);
			}
			return new jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_BleBpmDataRecv:
				{
					// enforceInterface throws SecurityException when the parcel's token does not
					// match DESCRIPTOR, so a caller using another contract never reaches
					// BleBpmDataRecv.
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0;
					_arg0 = data.createByteArray();
					java.util.Map _arg1;
					// The stub's own class loader is used to rebuild any parcelable values stored
					// in the map.
					_arg1 = data.readHashMap(getClass().getClassLoader());
					this.BleBpmDataRecv(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override
			public void BleBpmDataRecv(byte[] data, java.util.Map resultData) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					_data.writeMap(resultData);
					// Flags 0 makes the call blocking: it returns only after the remote onTransact
					// has written its reply.
					mRemote.transact(Stub.TRANSACTION_BleBpmDataRecv, _data, _reply, 0);
					// Rethrows in this process any exception the remote side recorded in the reply
					// in place of writeNoException.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		static final int TRANSACTION_BleBpmDataRecv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public void BleBpmDataRecv(byte[] data, java.util.Map resultData) throws android.os.RemoteException;
}
