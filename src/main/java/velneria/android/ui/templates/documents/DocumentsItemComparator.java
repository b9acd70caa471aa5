package velneria.android.ui.templates.documents;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.init.RubricatorItem;

/**
 * Sorts items in ascending order of their rubric's order value, looked up by nodeId.
 */
public class DocumentsItemComparator implements Comparator<DocumentsItem>, Serializable {

	Map<String, RubricatorItem> mNodesByIds;

	public DocumentsItemComparator(Map<String, RubricatorItem> nodesByIds){
		mNodesByIds = nodesByIds;
	}

	@Override
	public int compare(DocumentsItem lhs, DocumentsItem rhs) {
		// Stays 0 when both nodeIds are missing from the map or the orders are equal, so such
		// pairs compare as equal. Items missing from the map sort after those present in it.
		int result = 0;
		RubricatorItem rItemLhs = getCategoryById(lhs.nodeId);
		RubricatorItem rItemRhs = getCategoryById(rhs.nodeId);
		if(rItemLhs != null && rItemRhs != null){
			if(rItemLhs.getOrder() > rItemRhs.getOrder()){
				result = 1;
			}else if(rItemLhs.getOrder() < rItemRhs.getOrder()){
				result = -1;
			}
		}else if(rItemLhs != null){
			result = -1;
		}else if(rItemRhs != null){
			result = 1;
		}
		return result;
	}

	@Nullable
	private RubricatorItem getCategoryById(@Nonnull String nodeId) {
		return mNodesByIds.get(nodeId);
	}
}
