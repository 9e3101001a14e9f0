/*
 * Carries no data; the event type alone is the signal.
 */
package com.eltator.mobile.eventbus;

public class ChangePasswordEvent {
    public ChangePasswordEvent() {

    }
}
