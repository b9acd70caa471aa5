// Stands in for org.omich.velo's handler type IListener (no registry serves it): one callback.
package org.omich.velo.handlers;

import javax.annotation.Nullable;

public interface IListener<T> {
    void handle(@Nullable T value);
}
