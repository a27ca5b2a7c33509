// Plain stand-in for Realm's RealmObject (Realm can't run on a JVM), written from the app's callers.
package io.realm;

/**
 * Empty here; Realm's RealmObject has methods such as isValid() and deleteFromRealm().
 */
public abstract class RealmObject {
}
