// Stands in for org.omich.velo's handler type INistener (no registry serves it): one callback.
package org.omich.velo.handlers;

import javax.annotation.Nonnull;

public interface INistener<T> {
    void handle(@Nonnull T value);
}
