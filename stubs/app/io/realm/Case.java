// Plain stand-in for Realm's Case (string matching in queries), written from the app's callers.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
