/*
 * Event object carrying a single success flag, fixed at construction.
 */
package com.eltator.mobile.eventbus;

public class AntiOauthEvent {
    private boolean success;

    public AntiOauthEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
