// Plain stand-in for Realm's RealmConfiguration, written from the app's callers.
// Configurations naming the same file share one in-memory store.
package io.realm;

public class RealmConfiguration {
    final String fileName;

    private RealmConfiguration(String fileName) {
        this.fileName = fileName;
    }

    public static class Builder {
        private final String fileName = "default.realm";

        /**
         * No effect here; Realm deletes the file on a schema change instead of throwing.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(fileName);
        }
    }
}
