/*
 * Record of an id, an address and a send state; the constructor sets the state to Idle.
 */
package com.ad.core.message;

public final class Session {

    public int id;

    public String address;

    public SendState state = SendState.Idle;

    public Session(int id, String address) {
        this.id = id;
        this.address = address;
        this.state = SendState.Idle;
    }
}
