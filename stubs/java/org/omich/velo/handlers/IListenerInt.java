// Stands in for org.omich.velo's handler type IListenerInt (no registry serves it): one callback.
package org.omich.velo.handlers;

public interface IListenerInt {
    void handle(int value);
}
