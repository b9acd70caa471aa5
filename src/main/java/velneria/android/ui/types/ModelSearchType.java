package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

/**
 * Search request and result snapshot built from a Types.ModelSearch and made Parcelable. create
 * converts the headers and documents through their own create methods and the period through
 * SearchPeriodType.convertToSearchPeriodType, copying the query, offset and node as they are. In
 * the parcel the period travels as its int code, and CREATOR rebuilds it with new
 * SearchPeriodType(code). The write order, which the read must mirror, is request header, response
 * header, query, period code, offset, node, documents.
 */
public class ModelSearchType implements Parcelable {
	
	@Nullable
	public final RequestHeaderType requestHeader;
	@Nullable
	public final ResponseHeaderType responseHeader;
	@Nullable
	public final String query;
	@Nullable
	public final SearchPeriodType period;
	public final int offset;
	@Nullable
	public final String node;
	@Nullable
	public final SearchDocumentsType documents;
	
	/**
	 * Stores values as given; every reference may be null.
	 */
	public ModelSearchType(RequestHeaderType requestHeader, ResponseHeaderType responseHeader, String query, SearchPeriodType period, int offset, String node, SearchDocumentsType documents) {
		this.requestHeader = requestHeader;
		this.responseHeader = responseHeader;
		this.query = query;
		this.period = period;
		this.offset = offset;
		this.node = node;
		this.documents = documents;
	}
	
	@Nonnull
	public final static ModelSearchType create(@Nonnull Types.ModelSearch modelSearch) {
		final RequestHeaderType requestHeader = RequestHeaderType.create(modelSearch.getRequestHeader());
		final ResponseHeaderType responseHeader = ResponseHeaderType.create(modelSearch.getResponseHeader());
		final String query = modelSearch.getQuery();
		final SearchPeriodType period = SearchPeriodType.convertToSearchPeriodType(modelSearch.getPeriod());
		final int offset = modelSearch.getOffset();
		final String node = modelSearch.getNode();
		final SearchDocumentsType documents = SearchDocumentsType.create(modelSearch.getDocuments());
		return new ModelSearchType(requestHeader, responseHeader, query, period, offset, node, documents);
	}

	/**
	 * Overloads create with a list parameter and maps each element in order through the
	 * single-item create.
	 */
	@Nonnull
	public final static List<ModelSearchType> create(@Nonnull List<Types.ModelSearch> modelSearchList) {
		final List<ModelSearchType> modelSearchTypeList = new ArrayList<ModelSearchType>(modelSearchList.size());
		for (Types.ModelSearch modelSearch : modelSearchList) {
			modelSearchTypeList.add(create(modelSearch));
		}
		return modelSearchTypeList;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must stay aligned with createFromParcel, field for field.
		dest.writeParcelable(requestHeader,  flags);
		dest.writeParcelable(responseHeader, flags);
		dest.writeString(    query);
		// Only the period's code is parcelled, so a restored period holds just what
		// SearchPeriodType's int constructor builds from it.
		dest.writeInt(       period.getCode());
		dest.writeInt(       offset);
		dest.writeString(    node);
		dest.writeParcelable(documents,      flags);
	}
	
	public static final Parcelable.Creator<ModelSearchType> CREATOR = new Parcelable.Creator<ModelSearchType>() {
		
		// Reads in write order, rebuilding the period from the int code between query and offset.
		public ModelSearchType createFromParcel(Parcel dest) {
			final RequestHeaderType  requestHeader  = (RequestHeaderType)dest.readParcelable(RequestHeaderType.class.getClassLoader());
			final ResponseHeaderType responseHeader = (ResponseHeaderType)dest.readParcelable(ResponseHeaderType.class.getClassLoader());
			final String query = dest.readString();
			final SearchPeriodType period = new SearchPeriodType(dest.readInt());
			final int offset = dest.readInt();
			final String node = dest.readString();
			final SearchDocumentsType documents = (SearchDocumentsType)dest.readParcelable(SearchDocumentsType.class.getClassLoader());
			return new ModelSearchType(requestHeader, responseHeader, query, period, offset, node, documents);
		}
		
		@Override
		public ModelSearchType[] newArray(int size) {
			return new ModelSearchType[size];
		}
	};
}
