// Stands in for org.omich.velo's handler type IListenerVoid (no registry serves it): one callback.
package org.omich.velo.handlers;

public interface IListenerVoid {
    void handle();
}
