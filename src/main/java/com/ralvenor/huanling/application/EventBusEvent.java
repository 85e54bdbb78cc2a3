/*
 * Pairs an integer code with an optional payload for EventBus posts.
 */
package com.ralvenor.huanling.application;

public class EventBusEvent {
    public int what;
    public Object obj;

    public EventBusEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
