/*
 * Holds one int period, fixed at construction and never changed.
 */
package velneria.android.ui.types;

public class SearchHeaderType {

    public final int period;

    public SearchHeaderType(int period) {
        this.period = period;
    }
}
