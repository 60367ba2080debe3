/*
 * Pairs a Status with an optional message. RUNNING and SUCCESS are shared instances without a
 * message, while failed creates a new FAILED state that carries the given text.
 */
package com.mirotra.customer.core.common.network;

import app.model.Labeled;

/**
 * Holds the state of a network operation.
 */
public class NetworkState implements Labeled {
    public static NetworkState RUNNING = new NetworkState(Status.RUNNING, null);
    public static NetworkState SUCCESS = new NetworkState(Status.SUCCESS, null);

    public final Status state;
    public final String message;

    private NetworkState(Status state, String message) {
        this.state = state;
        this.message = message;
    }

    public static NetworkState failed(String message) {
        return new NetworkState(Status.FAILED, message);
    }

    @Override
    public String getText() {
        // Puts "NetworkState" directly before the status's toString, with no separator, and leaves
        // the message out.
        return "NetworkState" + state.toString();
    }

    public boolean isFailed() {
        return state == Status.FAILED;
    }
}
