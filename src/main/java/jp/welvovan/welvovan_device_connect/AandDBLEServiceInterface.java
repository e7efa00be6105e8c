/*
 * Defines a Binder contract that declares no calls of its own. Stub is the receiving side: its
 * constructor registers it under DESCRIPTOR so queryLocalInterface in the same process can find
 * it, and asInterface gives callers either that local object or a Proxy that only wraps the remote
 * IBinder.
 */
package jp.welvovan.welvovan_device_connect;

public interface AandDBLEServiceInterface extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements AandDBLEServiceInterface
	{
		private static final java.lang.String DESCRIPTOR = "jp.welvovan.welvovan_device_connect.AandDBLEServiceInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Cast an IBinder object into an jp.welvovan.welvovan_device_connect.AandDBLEServiceInterface interface,
		 *  generating a proxy if needed. */
		public static AandDBLEServiceInterface asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A non-null match means the binder lives in this process, so the object is used
			// directly and no parcel is ever written.
			android.os.IInterface iin = obj.queryLocalInterface( DESCRIPTOR );
			if (((iin!=null)&&(iin instanceof AandDBLEServiceInterface)))
			{
				return ((AandDBLEServiceInterface)iin);
			}
			return new AandDBLEServiceInterface.Stub.Proxy(obj);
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
			}
			// Only the descriptor query is answered here; every other code falls through to
			// Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements AandDBLEServiceInterface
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
		}
	}
}
