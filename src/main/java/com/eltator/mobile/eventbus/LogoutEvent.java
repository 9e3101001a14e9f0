/*
 * Carries no data; its type alone marks the logout event.
 */
package com.eltator.mobile.eventbus;

public class LogoutEvent {
    public LogoutEvent() {

    }
}
