/*
 * Cancels the web view's pending hide task, then sets allowDestroy before calling destroy.
 */
package com.dradetia.core.views;

class SeedWebViewDestroyTask implements Runnable {
	final SeedWebView webView;
	
	SeedWebViewDestroyTask(SeedWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void run() {		
		webView.handler.removeCallbacks(webView.hideTask);
		webView.allowDestroy = true;		
		webView.destroy();
	}

}
