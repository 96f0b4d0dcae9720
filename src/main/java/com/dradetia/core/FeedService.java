package com.dradetia.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Story;

import java.util.List;
import java.util.Vector;

/**
 * Interface of ComUpdateService, written in the shape aidl generates. Requests are queued and run
 * in the background; each gets an index by which the caller polls for and collects its result.
 *
 * Bound from the same process, asInterface hands back the service's own stub, so requests and
 * results are passed as they are. Through the proxy a ComRequest travels as a Parcelable, which
 * leaves out its retryCount and syncRequest.
 */
public interface FeedService extends IInterface {

	/**
	 * Queues a request
	 * @param request The request; its requestCode is the ContentLoader request type
	 * @return The index of the request
	 */
	int submitRequest(ComRequest request) throws RemoteException;

	/**
	 * Tells whether a request has been run
	 * @param index The index of the request
	 * @return true once the worker has finished the request, whatever its outcome
	 */
	boolean isRequestComplete(int index) throws RemoteException;

	/**
	 * Gets the stories of a finished feed request (type 8)
	 * @param index The index of the request
	 * @param remove true to drop the result from the service
	 * @return The stories, a Vector of Story; null when the request is not finished or has no
	 *         stories
	 */
	List fetchResult(int index, boolean remove) throws RemoteException;

	/**
	 * Tells whether a finished request came back with text
	 * @param index The index of the request
	 * @return true when the request is finished and its result holds text
	 */
	boolean hasContent(int index) throws RemoteException;

	/**
	 * Gets the text of a finished request, e.g. the page of a fetch text request (type 1)
	 * @param index The index of the request
	 * @param remove true to drop the result from the service
	 * @return The text; null when the request is not finished or has no text
	 */
	String getContent(int index, boolean remove) throws RemoteException;

	/**
	 * Binder side of the interface. The service extends it with the real methods.
	 */
	public static abstract class RemoteServiceStub extends Binder implements FeedService {

		private static final String DESCRIPTOR = "com.dradetia.core.FeedService";

		static final int TRANSACTION_submitRequest = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_isRequestComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_fetchResult = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_hasContent = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getContent = IBinder.FIRST_CALL_TRANSACTION + 4;

		public RemoteServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gets the interface of a bound service
		 * @param obj The binder passed to onServiceConnected
		 * @return The service's stub when it runs in this process, otherwise a proxy; null for a
		 *         null binder
		 */
		public static FeedService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof FeedService) {
				return (FeedService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_submitRequest: {
				data.enforceInterface(DESCRIPTOR);
				ComRequest request = data.readInt() != 0 ? ComRequest.CREATOR.createFromParcel(data) : null;
				int index = submitRequest(request);
				reply.writeNoException();
				reply.writeInt(index);
				return true;
			}
			case TRANSACTION_isRequestComplete: {
				data.enforceInterface(DESCRIPTOR);
				boolean complete = isRequestComplete(data.readInt());
				reply.writeNoException();
				reply.writeInt(complete ? 1 : 0);
				return true;
			}
			case TRANSACTION_fetchResult: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				List result = fetchResult(index, data.readInt() != 0);
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_hasContent: {
				data.enforceInterface(DESCRIPTOR);
				boolean content = hasContent(data.readInt());
				reply.writeNoException();
				reply.writeInt(content ? 1 : 0);
				return true;
			}
			case TRANSACTION_getContent: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				String content = getContent(index, data.readInt() != 0);
				reply.writeNoException();
				reply.writeString(content);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Calls a service in another process through its binder
		 */
		private static class Proxy implements FeedService {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int submitRequest(ComRequest request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_submitRequest, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isRequestComplete(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					remote.transact(TRANSACTION_isRequestComplete, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List fetchResult(int index, boolean remove) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					data.writeInt(remove ? 1 : 0);
					remote.transact(TRANSACTION_fetchResult, data, reply, 0);
					reply.readException();
					// Read into a Vector, the type the local service hands out and the callers cast
					// to; a null list comes back empty.
					Vector<Story> result = new Vector<Story>();
					reply.readList(result, Story.class.getClassLoader());
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean hasContent(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					remote.transact(TRANSACTION_hasContent, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getContent(int index, boolean remove) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					data.writeInt(remove ? 1 : 0);
					remote.transact(TRANSACTION_getContent, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
