package com.dradetia.core;

/**
 * The service's worker: runs the queued requests.
 */
class ComUpdateRequestsRunnable implements Runnable {
	final ComUpdateService service;

	ComUpdateRequestsRunnable(ComUpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.processRequests();
	}
}
