// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
package org.phoenixframework.channels;

public enum ChannelEvent {
    CLOSE("phx_close"), ERROR("phx_error"), JOIN("phx_join"), REPLY("phx_reply"), LEAVE("phx_leave");

    private final String phxEvent;

    ChannelEvent(String phxEvent) {
        this.phxEvent = phxEvent;
    }

    public String getPhxEvent() {
        return phxEvent;
    }
}
