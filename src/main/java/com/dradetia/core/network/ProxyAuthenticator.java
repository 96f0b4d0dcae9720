/*
 * Returns the same username and password, held since construction, for every credential request
 * that java.net.Authenticator passes to it; the password is turned into a fresh char array each
 * time.
 */
package com.dradetia.core.network;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator {
    
    final HttpRequester requester;
    private final String username;
    private final String password;
        
    ProxyAuthenticator(HttpRequester requester, String username, String password) {
        this.requester = requester;
        this.username = username;
        this.password = password;
    }
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }        
}
