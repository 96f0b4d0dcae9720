package com.dradetia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import com.dradetia.core.feeds.ContentLoader;
import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.StoryGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs network requests for the screens in the background. A request is queued through the
 * FeedService binder and gets an index; one worker thread runs the requests in turn through
 * ContentLoader and keeps each result (a StoryGroup) under its index until the caller collects
 * it. The request code is the ContentLoader request type (1 fetch text, 8 feed stories, 12
 * Facebook id, 17 push tags...).
 */
public class ComUpdateService extends Service {

	/** Every request received, in order; a request's index is its position here */
	private final ArrayList<ComRequest> requests = new ArrayList<ComRequest>();

	/** Results of the finished requests, by index; a removed result leaves no entry */
	private final SparseArray<StoryGroup> results = new SparseArray<StoryGroup>();

	/** Whether each request has been run, by index */
	private final ArrayList<Boolean> completed = new ArrayList<Boolean>();

	/** Indexes waiting for the worker */
	private final LinkedBlockingQueue<Integer> pending = new LinkedBlockingQueue<Integer>();

	/** The worker thread; it runs from onCreate to onDestroy */
	private Thread worker;

	/** The binder handed to the clients */
	private final FeedService.RemoteServiceStub binder = new FeedService.RemoteServiceStub() {

		@Override
		public int submitRequest(ComRequest request) {
			return queueRequest(request);
		}

		@Override
		public boolean isRequestComplete(int index) {
			return isComplete(index);
		}

		@Override
		public List fetchResult(int index, boolean remove) {
			StoryGroup result = takeResult(index, remove);
			return result != null ? result.getStories() : null;
		}

		@Override
		public boolean hasContent(int index) {
			StoryGroup result = takeResult(index, false);
			return result != null && result.getTitle() != null;
		}

		@Override
		public String getContent(int index, boolean remove) {
			StoryGroup result = takeResult(index, remove);
			return result != null ? result.getTitle() : null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		worker = new Thread(new ComUpdateRequestsRunnable(this), "ComUpdateService");
		worker.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started only to outlive its bindings; the work comes through the binder.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The request running now is left to end; its result is no longer collected.
		worker.interrupt();
		worker = null;
		super.onDestroy();
	}

	/**
	 * Adds a request to the queue
	 * @param request The request
	 * @return The index of the request
	 */
	int queueRequest(ComRequest request) {
		int index;
		synchronized (requests) {
			index = requests.size();
			requests.add(request);
			completed.add(Boolean.FALSE);
		}
		pending.add(Integer.valueOf(index));
		return index;
	}

	/**
	 * @param index The index of a request
	 * @return true once the request has been run; false for an unknown index
	 */
	boolean isComplete(int index) {
		synchronized (requests) {
			return index >= 0 && index < completed.size() && completed.get(index).booleanValue();
		}
	}

	/**
	 * Gets the result of a request
	 * @param index The index of the request
	 * @param remove true to drop the result
	 * @return The result, or null when the request is not finished, its result was removed or
	 *         ContentLoader gave none
	 */
	StoryGroup takeResult(int index, boolean remove) {
		synchronized (requests) {
			StoryGroup result = results.get(index);
			if (remove) {
				results.remove(index);
			}
			return result;
		}
	}

	/**
	 * The worker's loop: runs the queued requests one at a time until the service is destroyed
	 */
	void processRequests() {
		ContentLoader loader = new ContentLoader(this);
		try {
			while (!Thread.currentThread().isInterrupted()) {
				int index = pending.take().intValue();
				ComRequest request;
				synchronized (requests) {
					request = requests.get(index);
				}
				StoryGroup result = null;
				if (request != null) {
					try {
						result = loader.fetch(request.title, request.requestCode, customDataOf(request));
					} catch (Exception e) {
						// ContentLoader catches its own failures; this keeps the worker alive for
						// anything else.
						e.printStackTrace();
					}
				}
				synchronized (requests) {
					if (result != null) {
						results.put(index, result);
					}
					completed.set(index, Boolean.TRUE);
				}
			}
		} catch (InterruptedException e) {
			// onDestroy: stop
		}
	}

	/**
	 * The extra data ContentLoader needs for a request type: the feeds of a feed request (8), as
	 * the Vector it reads, and the sync request of a Facebook id request (12).
	 */
	private Object customDataOf(ComRequest request) {
		switch (request.requestCode) {
		case 8:
			return request.feeds != null ? new Vector<Feed>(request.feeds) : new Vector<Feed>();
		case 12:
			return request.syncRequest;
		default:
			return null;
		}
	}
}
