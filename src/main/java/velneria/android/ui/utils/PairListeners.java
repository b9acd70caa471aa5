/*
 * Groups small callback interfaces that each take two arguments of fixed kinds, such as an index
 * with a flag or a flag with a value.
 */
package velneria.android.ui.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PairListeners {

    public static interface IListenerIntBoolean {
        void handle(final int a, final boolean b);
    }

    public static interface INistenerIntObject<Param> {
        void handle(final int a, @Nonnull final Param b);
    }

    /**
     * Unlike INistenerBooleanObject, this one marks its object argument nullable.
     */
    public static interface IListenerBooleanObject<Param> {
        void handle(final boolean a, @Nullable final Param b);
    }

    public static interface INistenerBooleanObject<Param> {
        void handle(final boolean a, @Nonnull final Param b);
    }

    public static interface INistenerOO<Param1, Param2> {
        void handle(@Nonnull final Param1 p1, @Nonnull final Param2 p2);
    }
}
