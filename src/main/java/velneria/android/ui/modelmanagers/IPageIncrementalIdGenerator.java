/*
 * Contract for a counter that advances through increment and reports its latest value.
 */
package velneria.android.ui.modelmanagers;

public interface IPageIncrementalIdGenerator {
    public void increment();

    public int getLastIncrementalId();
}
