/*
 * A check on whether a pooled object has been released, used with FactoryPools.
 */
package app.pool;

import android.support.annotation.NonNull;

/**
 * 对状态检查
 */
public abstract class StateVerifier {

    /**
     * DEBUG is fixed at false, so create() always returns FlagStateVerifier.
     */
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;

    @NonNull
    public static StateVerifier create() {
        if (DEBUG) {
            return new ThrowingStateVerifier();
        } else {
            return new FlagStateVerifier();
        }
    }

    /**
     * The private constructor limits subclasses to the nested classes below.
     */
    private StateVerifier() {
    }

    /**
     * Package-private, so it can be called only from this package, which includes FactoryPools.
     */
    abstract void setReleased(boolean isReleased);

    public abstract void throwIfReleased();

    private static class ThrowingStateVerifier extends StateVerifier {
        /**
         * The exception is created at release time, so its stack trace shows where the release
         * happened; throwIfReleased attaches it as the cause.
         */
        private volatile RuntimeException releaseStack;

        ThrowingStateVerifier() {
            super();
        }

        @Override
        public void throwIfReleased() {
            if (releaseStack != null) {
                throw new IllegalStateException("Already released", releaseStack);
            }
        }

        @Override
        void setReleased(boolean isReleased) {
            if (isReleased) {
                releaseStack = new RuntimeException("Released");
            } else {
                releaseStack = null;
            }
        }
    }

    private static class FlagStateVerifier extends StateVerifier {
        /**
         * volatile, so a release made on one thread is seen by throwIfReleased on another.
         */
        private volatile boolean released;

        FlagStateVerifier() {
            super();
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean isReleased) {
            released = isReleased;
        }
    }
}
