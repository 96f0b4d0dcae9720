package com.dradetia.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dradetia.core.models.ComRequest;

import java.util.List;

/**
 * Interface of ComUpdateService, written in the shape aidl generates. Requests are queued and run
 * in the background; each gets an index by which the caller polls for and collects its result.
 *
 * The service runs in the app's own process: asInterface hands back its own stub, so requests and
 * results are passed as they are.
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

		/**
		 * Gets the interface of a bound service
		 * @param obj The binder passed to onServiceConnected: the service runs in the app's own
		 *        process, so it is the service's own stub
		 * @return The service's stub
		 */
		public static FeedService asInterface(IBinder obj) {
			return (FeedService) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
