package velneria.android.ui.templates.search;

import javax.annotation.Nonnull;

import velneria.android.ui.types.SearchNodeType;

/**
 * One node of the accuracy panel's list.
 */
public class SearchAccuracyAdapterItem {
    @Nonnull
    public final SearchNodeType node;

    public SearchAccuracyAdapterItem(@Nonnull SearchNodeType node) {
        this.node = node;
    }
}
