/*
 * Gives the search layer its own subtype of ModelSearchType, built either from the individual
 * parts or from an existing model.
 */
package velneria.android.ui.templates.search;

import velneria.android.ui.types.ModelSearchType;
import velneria.android.ui.types.RequestHeaderType;
import velneria.android.ui.types.ResponseHeaderType;
import velneria.android.ui.types.SearchDocumentsType;
import velneria.android.ui.types.SearchPeriodType;

public class SearchResponseItem extends ModelSearchType {

    public SearchResponseItem(final RequestHeaderType requestHeader,
                              final ResponseHeaderType responseHeader,
                              final String query,
                              final SearchPeriodType period,
                              final int offset,
                              final String node,
                              final SearchDocumentsType documents) {
        super(requestHeader, responseHeader, query, period, offset, node, documents);
    }

    /**
     * Copies references, not contents: the new item shares the headers, period and documents
     * objects with the source model.
     */
    public SearchResponseItem(final ModelSearchType modelSearchType) {
        super(modelSearchType.requestHeader, modelSearchType.responseHeader, modelSearchType.query,
                modelSearchType.period, modelSearchType.offset, modelSearchType.node, modelSearchType.documents);
    }
}
