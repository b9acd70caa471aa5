/*
 * One page of search results: a TechnikType header, the page size, the list of search nodes and
 * the list of documents. create converts a Types.SearchDocuments by handing each part to
 * TechnikType.create, SearchNodeType.createList and SearchDocumentType.createList, and createList
 * repeats that for several pages. writeToParcel and CREATOR carry the header, the page size, then
 * the nodes and documents as parcelable arrays, read back in the same order.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class SearchDocumentsType implements Parcelable {

    @Nullable public final TechnikType technik;
    /**
     * Copied as is from getPageSize; this class does not compare it with the number of documents.
     */
    public final int pageSize;
    @Nullable public final List<SearchNodeType> nodes;
    @Nullable public final List<SearchDocumentType> documents;

    public SearchDocumentsType(TechnikType technik, int pageSize, List<SearchNodeType> nodes, List<SearchDocumentType> documents) {
        this.technik = technik;
        this.pageSize = pageSize;
        this.nodes = nodes;
        this.documents = documents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The header goes first with writeParcelable, so createFromParcel must read it first,
        // passing TechnikType's class loader.
        parcel.writeParcelable(technik, i);
        parcel.writeInt(pageSize);
        // Nodes precede documents; each list becomes a typed array of its own size before writing.
        parcel.writeParcelableArray(nodes.toArray(new SearchNodeType[nodes.size()]), i);
        parcel.writeParcelableArray(documents.toArray(new SearchDocumentType[documents.size()]), i);
    }

    public static final Creator<SearchDocumentsType> CREATOR = new Creator<SearchDocumentsType>() {

        @Override
        public SearchDocumentsType createFromParcel(Parcel parcel) {
            final TechnikType technik = parcel.readParcelable(TechnikType.class.getClassLoader());
            final int pageSize = parcel.readInt();
            // readParcelableArray returns a plain Parcelable[], so the items are copied into a typed array
            final Parcelable[] parcelableNodes = parcel.readParcelableArray(
                    SearchNodeType.class.getClassLoader());
            // Arrays.copyOf with SearchNodeType[].class gives a typed array; an element of another
            // class raises ArrayStoreException.
            final SearchNodeType[] arrayNodes = Arrays.copyOf(parcelableNodes, parcelableNodes.length,
                    SearchNodeType[].class);
            // Wrapping in an ArrayList makes the list resizable, unlike the fixed-size view from
            // Arrays.asList.
            final List<SearchNodeType> nodes = new ArrayList<>(Arrays.asList(arrayNodes));
            final Parcelable[] parcelableDocuments = parcel.readParcelableArray(
                    SearchDocumentType.class.getClassLoader());
            // Each document was rebuilt through SearchDocumentType.CREATOR, which reads its own
            // videos, audios and gallery in turn.
            final SearchDocumentType[] arrayDocuments = Arrays.copyOf(parcelableDocuments, parcelableDocuments.length,
                    SearchDocumentType[].class);
            final List<SearchDocumentType> documents = new ArrayList<>(Arrays.asList(arrayDocuments));

            return new SearchDocumentsType(
                    technik,
                    pageSize,
                    nodes,
                    documents);
        }

        @Override
        public SearchDocumentsType[] newArray(int i) {
            return new SearchDocumentsType[i];
        }
    };

    @Nonnull
    public static final SearchDocumentsType create(@Nonnull Types.SearchDocuments searchDocuments) {
        final TechnikType technik = TechnikType.create(searchDocuments.getTechnik());
        final int pageSize = searchDocuments.getPageSize();
        final List<SearchNodeType> nodes = SearchNodeType.createList(searchDocuments.getNodesList());
        final List<SearchDocumentType> documents = SearchDocumentType.createList(searchDocuments.getDocumentsList());

        return new SearchDocumentsType(
                technik,
                pageSize,
                nodes,
                documents);
    }

    @Nonnull
    public static final List<SearchDocumentsType> createList(@Nonnull List<Types.SearchDocuments> searchDocumentsList) {
        // One result per input page, in input order; an empty input gives an empty list.
        List<SearchDocumentsType> searchDocumentsTypeList = new ArrayList<>(searchDocumentsList.size());
        for (Types.SearchDocuments searchDocuments : searchDocumentsList) {
            searchDocumentsTypeList.add(create(searchDocuments));
        }
        return searchDocumentsTypeList;
    }

}
