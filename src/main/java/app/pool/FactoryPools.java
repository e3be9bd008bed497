/*
 * Object pools that create a new object when empty and reset an object when it is returned.
 * FactoryPool wraps any Pools.Pool: acquire takes from the inner pool or calls the Factory, and
 * release runs the Resetter before handing the object back. For Poolable objects, acquire and
 * release also flip the StateVerifier's released flag, so later use can be checked. The static
 * builders choose an unsynchronized or synchronized inner pool; list pools clear their lists on
 * return.
 */
package app.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(@NonNull T t);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty inner pool returns null, so a fresh object comes from the factory instead.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The isLoggable check keeps the message from being built unless verbose logging
                // is on for this tag.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // The released flag is cleared on every acquire, whether the object was reused or just
            // created.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The object is marked released and reset even if the inner pool is full; release then
            // returns false and the object is dropped.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";
    /**
     * Size used by createListPool() when no size is given.
     */
    private static final int DEFAULT_POOL_SIZE = 20;
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    private FactoryPools() {
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> create(int poolSize, @NonNull Factory<T> factory) {
        return createWithNoOpResetter(new Pools.SimplePool<T>(poolSize), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronized(int poolSize, @NonNull Factory<T> factory) {
        return createWithNoOpResetter(new Pools.SynchronizedPool<T>(poolSize), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        return createListPool(DEFAULT_POOL_SIZE);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int poolSize) {
        // List pools are always synchronized and clear each list on return, so an acquired list
        // starts empty.
        return createWrappedPool(new Pools.SynchronizedPool<List<T>>(poolSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return newList();
                    }

                    @NonNull
                    public List<T> newList() {
                        return new ArrayList<>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        object.clear();
                    }
                });
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> createWithNoOpResetter(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return createWrappedPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> createWrappedPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @NonNull
    private static <T> Resetter<T> noOpResetter() {
        // The unchecked cast holds because this resetter never reads its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }
}
