// Stands in for org.omich.velo's handler type IListenerBoolean (no registry serves it): one callback.
package org.omich.velo.handlers;

public interface IListenerBoolean {
    void handle(boolean value);
}
