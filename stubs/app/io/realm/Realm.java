// Plain stand-in for Realm Java (Realm can't run on a JVM), written from the app's callers.
// Objects live in memory, one store per realm file; transactions lock the store and roll back on an exception.
// executeTransactionAsync runs on a background thread and posts OnSuccess/OnError to the main looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    final Store store;
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    static class Store {
        private final List<RealmObject> objects = new ArrayList<>();

        synchronized <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
            List<E> out = new ArrayList<>();
            for (RealmObject o : objects) {
                if (o.getClass() == clazz) out.add(clazz.cast(o));
            }
            return out;
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store s = STORES.get(configuration.fileName);
            if (s == null) STORES.put(configuration.fileName, s = new Store());
            store = s;
        }
    }

    public static void init(Context context) {
        // Nothing to open: the stores are in memory.
    }

    /**
     * A new Realm on every call, whereas Realm Java returns a reference-counted instance cached
     * per thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            List<RealmObject> before = new ArrayList<>(store.objects);
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.objects.clear();
                store.objects.addAll(before);
                throw e;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Callbacks go to the main looper here; Realm Java posts them to the calling thread's looper
     * and throws on a thread without one.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        ASYNC.execute(() -> {
            Throwable failure = null;
            try {
                new Realm(configuration).executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            }
            final Throwable error = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                }
            });
        });
    }

    /**
     * Adds the object without checking for an open transaction, whereas Realm Java throws
     * IllegalStateException outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            synchronized (store) {
                store.objects.add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public void insert(Collection<? extends RealmObject> objects) {
        synchronized (store) {
            store.objects.addAll(objects);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            store.objects.removeIf(o -> o.getClass() == clazz);
        }
    }

    public void deleteAll() {
        synchronized (store) {
            store.objects.clear();
        }
    }

    public boolean isEmpty() {
        synchronized (store) {
            return store.objects.isEmpty();
        }
    }

    /**
     * Only sets the flag and this Realm stays usable, whereas a closed Realm Java instance throws
     * IllegalStateException on further use.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
