// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
package org.phoenixframework.channels;

public interface ISocketOpenCallback {
    void onOpen();
}
