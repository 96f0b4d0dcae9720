/*
 * Mutable settings holder for a sync: display name, description, priority, retry count and token,
 * with no checks on the values set.
 */
package com.dradetia.core.models;

public class SyncOptions {
    private String displayName;

    private String description;

    /**
     * Defaults are priority 1, zero retries and a null token; displayName and description stay
     * null until set.
     */
    private int priority = 1;

    private int retries = 0;

    private String token = null;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
