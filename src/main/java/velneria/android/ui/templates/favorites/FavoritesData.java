/*
 * Mutable value object describing one favorites add-or-remove request: item id, sub-id, favorite
 * type and the add flag. FavoritesAddDelReceiver reads all four once, in its constructor, so
 * setter calls after that do not reach a receiver already built.
 */
package velneria.android.ui.templates.favorites;

import velneria.android.ui.connectivitylayer.Types;

public class FavoritesData {

    private String id;
    private int subId;

    private Types.FavoriteType type;

    private boolean addWithTrue;



    public FavoritesData (String id,int subId, Types.FavoriteType type, boolean addWithTrue){
        this.id = id;
        this.subId = subId;
        this.type = type;
        this.addWithTrue = addWithTrue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public Types.FavoriteType getType() {
        return type;
    }

    public void setType(Types.FavoriteType type) {
        this.type = type;
    }

    public boolean isAddWithTrue() {
        return addWithTrue;
    }

    public void setAddWithTrue(boolean addWithTrue) {
        this.addWithTrue = addWithTrue;
    }
}
