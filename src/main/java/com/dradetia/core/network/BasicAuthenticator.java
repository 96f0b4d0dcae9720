/*
 * Answers every authentication request made through java.net.Authenticator with the fixed username
 * and password given at construction, copying the password into a new char array on each call.
 */
package com.dradetia.core.network;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class BasicAuthenticator extends Authenticator{
    
    final HttpRequester requester;
    private final String username;
    private final String password;
        
    BasicAuthenticator(HttpRequester requester, String username, String password) {
        this.username = username;
        this.password = password;
        this.requester = requester;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {            
        return new PasswordAuthentication(username, password.toCharArray());
    }    
}
