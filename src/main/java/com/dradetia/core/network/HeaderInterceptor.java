/*
 * Sets every entry of the given map as a header on each outgoing request through HttpClient's
 * interceptor hook, and setHeader replaces any existing header of the same name. Keys and values
 * must be Strings, or the casts throw ClassCastException.
 */
package com.dradetia.core.network;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

class HeaderInterceptor implements HttpRequestInterceptor {
    
    final HttpRequester requester;
    private final Map headers;
        
    HeaderInterceptor(HttpRequester requester, Map headers) {
        this.requester = requester;
        this.headers = headers;
    }

	@Override
	public void process(HttpRequest request, HttpContext context) {
        Set headerKeys = headers.keySet();
        for( Iterator keys = headerKeys.iterator(); keys.hasNext(); ) {
            String key = (String)keys.next();                
            request.setHeader(key, (String)headers.get((Object)key));
        }
	}
}
