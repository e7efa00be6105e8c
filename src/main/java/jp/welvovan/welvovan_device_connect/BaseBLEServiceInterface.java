/*
 * Carries seven calls across a Binder connection, taking nothing, a BluetoothDevice, a map, a byte
 * array or an int. Each Proxy method writes the interface token and its argument into a pooled
 * parcel, sends it with its own transaction code and waits for the reply. Stub.onTransact switches
 * on that code, checks the token, rebuilds the argument in the same order and calls the
 * implementation. The codes are consecutive offsets from FIRST_CALL_TRANSACTION, so both ends must
 * be built from this same declaration order.
 */
package jp.welvovan.welvovan_device_connect;

public interface BaseBLEServiceInterface extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface
	{
		private static final java.lang.String DESCRIPTOR = "jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Cast an IBinder object into an jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface interface,
		 *  generating a proxy if needed. */
		public static jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface)))
			{
				return ((jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface)iin);
			}
			return new jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface.Stub.Proxy(obj);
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
				case TRANSACTION_BleConnected:
				{
					// Calls without arguments only verify the token; enforceInterface throws
					// SecurityException on a mismatch, before the implementation runs.
					data.enforceInterface(DESCRIPTOR);
					this.BleConnected();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleDisConnected:
				{
					data.enforceInterface(DESCRIPTOR);
					this.BleDisConnected();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleAdvCatchDevice:
				{
					data.enforceInterface(DESCRIPTOR);
					android.bluetooth.BluetoothDevice _arg0;
					// A leading 0 marks a null device and 1 a present one, matching what
					// Proxy.BleAdvCatchDevice writes; the device fields follow only after a 1.
					if ((0!=data.readInt())) {
						_arg0 = android.bluetooth.BluetoothDevice.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.BleAdvCatchDevice(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleTerminateProcess:
				{
					data.enforceInterface(DESCRIPTOR);
					this.BleTerminateProcess();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleDeviceInformation:
				{
					data.enforceInterface(DESCRIPTOR);
					java.util.Map _arg0;
					// The map's values are rebuilt with the stub's own class loader, so any
					// parcelable or serializable types in it must be loadable there.
					_arg0 = data.readHashMap(getClass().getClassLoader());
					this.BleDeviceInformation(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleBatteryDataRecv:
				{
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0;
					// createByteArray reads the length written by writeByteArray and then the
					// bytes; a null array sent by the proxy arrives as null.
					_arg0 = data.createByteArray();
					this.BleBatteryDataRecv(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_BleConnectionStateRecv:
				{
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					// The int is passed through unchanged; the values it may take are not checked
					// here.
					_arg0 = data.readInt();
					this.BleConnectionStateRecv(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes go to Binder's default handling, which serves the platform's reserved
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface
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
			public void BleConnected() throws android.os.RemoteException
			{
				// Every proxy method follows the same steps: obtain two pooled parcels, write the
				// token and argument, transact with flags 0 so the call blocks until the reply
				// arrives, then readException rethrows here any exception the remote side
				// reported.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_BleConnected, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// The finally block returns both parcels to the pool even when transact or
					// readException throws; neither may be used afterward.
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleDisConnected() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_BleDisConnected, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleAdvCatchDevice(android.bluetooth.BluetoothDevice dev) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeToParcel with flags 0 writes the device fields right after the 1; a
					// null device writes only the 0 and nothing else.
					if ((dev!=null)) {
						_data.writeInt(1);
						dev.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_BleAdvCatchDevice, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleTerminateProcess() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_BleTerminateProcess, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleDeviceInformation(java.util.Map resultData) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeMap accepts a null map, and the stub's readHashMap then returns null.
					_data.writeMap(resultData);
					mRemote.transact(Stub.TRANSACTION_BleDeviceInformation, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleBatteryDataRecv(byte[] resultData) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(resultData);
					mRemote.transact(Stub.TRANSACTION_BleBatteryDataRecv, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void BleConnectionStateRecv(int connectionState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(connectionState);
					mRemote.transact(Stub.TRANSACTION_BleConnectionStateRecv, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 6 in declaration order; changing an
		 * offset on one side only sends a call to the wrong case or to the default handler.
		 */
		static final int TRANSACTION_BleConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_BleDisConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_BleAdvCatchDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_BleTerminateProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_BleDeviceInformation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_BleBatteryDataRecv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_BleConnectionStateRecv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}
	/**
	 * Implementations run on the receiving side through Stub.onTransact, on a Binder thread for
	 * remote calls, or directly in the caller's thread when asInterface found a local object.
	 */
	public void BleConnected() throws android.os.RemoteException;
	public void BleDisConnected() throws android.os.RemoteException;
	public void BleAdvCatchDevice(android.bluetooth.BluetoothDevice dev) throws android.os.RemoteException;
	public void BleTerminateProcess() throws android.os.RemoteException;
	public void BleDeviceInformation(java.util.Map resultData) throws android.os.RemoteException;
	public void BleBatteryDataRecv(byte[] resultData) throws android.os.RemoteException;
	public void BleConnectionStateRecv(int connectionState) throws android.os.RemoteException;
}
