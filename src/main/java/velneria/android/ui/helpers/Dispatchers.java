/*
 * Provides listener registries that are also listeners, so calling handle on a dispatcher forwards
 * that call to every registered listener. One base class holds registrations as WeakHashMap keys,
 * so a listener with no strong reference elsewhere can drop out through garbage collection. The
 * other base holds them in a list that keeps them alive until removed. Six public subclasses pair
 * each base with a listener kind: a nullable value, no value, or a required value. Both bases copy
 * their listeners into a scratch list before dispatch, so listeners may add or remove
 * registrations while being called.
 */
package velneria.android.ui.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

public class Dispatchers {

    private static abstract class BaseWeakDispatcher<ListenerT> {
        /**
         * Keys are the listeners and the values are always null, so the map serves as a weak set.
         */
        private final WeakHashMap<ListenerT,Void> mHandlers = new WeakHashMap<>();
        /**
         * This scratch list is reused by every dispatch. It is filled at the start of process and
         * cleared at the end, so it is empty between calls.
         */
        private final List<ListenerT> mHandlersCopy = new ArrayList<>();

        public boolean hasListener(@Nonnull ListenerT handler) {
            return mHandlers.containsKey(handler);
        }

        /**
         * Adding a listener that is already present does nothing, so each listener is called at
         * most once per dispatch.
         */
        public void addListener(@Nonnull ListenerT handler) {
            if (!hasListener(handler)) {
                mHandlers.put(handler, null);
            }
        }

        public void removeListener(@Nonnull ListenerT handler) {
            mHandlers.remove(handler);
        }

        public void removeAllListeners() {
            mHandlers.clear();
        }

        public boolean isEmpty() {
            return mHandlers.isEmpty();
        }

        /**
         * Loops over a snapshot of the key set, not the live map, so registration changes made by
         * a handler apply from the next dispatch on. Call order follows WeakHashMap iteration
         * order, which is not registration order.
         */
        protected void process(@Nonnull INistener<ListenerT> processor) {
            mHandlersCopy.addAll(mHandlers.keySet());
            for (ListenerT handler : mHandlersCopy) {
                // the map may hold a null key
                if (handler != null) {
                    processor.handle(handler);
                }
            }
            mHandlersCopy.clear();
        }
    }


    private static abstract class BaseDispatcher<ListenerT> {
        /**
         * Holds strong references in registration order, and listeners stay registered until
         * removeListener or removeAllListeners.
         */
        private final List<ListenerT> mHandlers = new ArrayList<>();
        private final List<ListenerT> mHandlersCopy = new ArrayList<>();

        public boolean hasListener(@Nonnull ListenerT handler) {
            // Membership uses equals through List.contains, so two distinct listener objects that
            // compare equal count as one.
            return mHandlers.contains(handler);
        }

        public void addListener(@Nonnull ListenerT handler) {
            if (!hasListener(handler)) {
                mHandlers.add(handler);
            }
        }

        public void removeListener(@Nonnull ListenerT handler) {
            mHandlers.remove(handler);
        }

        public void removeAllListeners() {
            mHandlers.clear();
        }

        public boolean isEmpty() {
            return mHandlers.isEmpty();
        }

        /**
         * Uses the same snapshot approach as the weak variant, but calls follow registration
         * order.
         */
        protected void process(@Nonnull INistener<ListenerT> processor) {
            mHandlersCopy.addAll(mHandlers);
            for (ListenerT handler : mHandlersCopy) {
                processor.handle(handler);
            }
            mHandlersCopy.clear();
        }
    }



    //region Simple value listeners

    public static class WeakDispatcher<T>
            extends BaseWeakDispatcher<IListener<T>>
            implements IListener<T> {
        /**
         * Wraps the call in an INistener so the shared process loop passes the same param, which
         * may be null, to each registered listener.
         */
        @Override
        public void handle(@Nullable final T param) {
            process(new INistener<IListener<T>>() {
                @Override
                public void handle(@Nonnull IListener<T> tiListener) {
                    tiListener.handle(param);
                }
            });
        }
    }


    public static class Dispatcher<T>
            extends BaseDispatcher<IListener<T>>
            implements IListener<T> {
        @Override
        public void handle(@Nullable final T param) {
            process(new INistener<IListener<T>>() {
                @Override
                public void handle(@Nonnull IListener<T> tiListener) {
                    tiListener.handle(param);
                }
            });
        }
    }
    //endregion



    //region Void listeners

    public static class WeakDispatcherVoid
            extends BaseWeakDispatcher<IListenerVoid>
            implements IListenerVoid {
        /**
         * The void variants forward a call that carries no argument through the same snapshot
         * loop.
         */
        @Override
        public void handle() {
            process(new INistener<IListenerVoid>() {
                @Override
                public void handle(@Nonnull IListenerVoid tiListener) {
                    tiListener.handle();
                }
            });
        }
    }


    public static class DispatcherVoid
            extends BaseDispatcher<IListenerVoid>
            implements IListenerVoid {
        @Override
        public void handle() {
            process(new INistener<IListenerVoid>() {
                @Override
                public void handle(@Nonnull IListenerVoid tiListener) {
                    tiListener.handle();
                }
            });
        }
    }
    //endregion


    //region Mandatory value listeners

    public static class WeakNispatcher<T>
            extends BaseWeakDispatcher<INistener<T>>
            implements INistener<T> {
        /**
         * The required-value variants forward a param annotated non-null and otherwise match the
         * value dispatchers.
         */
        @Override
        public void handle(@Nonnull final T param) {
            process(new INistener<INistener<T>>() {
                @Override
                public void handle(@Nonnull INistener<T> tiListener) {
                    tiListener.handle(param);
                }
            });
        }
    }


    public static class Nispatcher<T>
            extends BaseDispatcher<INistener<T>>
            implements INistener<T> {
        @Override
        public void handle(@Nonnull final T param) {
            process(new INistener<INistener<T>>() {
                @Override
                public void handle(@Nonnull INistener<T> tiListener) {
                    tiListener.handle(param);
                }
            });
        }
    }
    //endregion

}
