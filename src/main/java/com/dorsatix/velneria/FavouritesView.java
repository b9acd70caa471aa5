package com.dorsatix.velneria;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.FavouritesAdapter;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.util.ArrayList;

public class FavouritesView extends TitledListActivity implements AdapterView.OnItemLongClickListener {
	
	/**
	 * Item id added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private static final int MENU_REMOVE = 1;
	
	private Cursor mCursor;
    private SQLiteDatabase mDatabase;
    private FavouritesAdapter mAdapter;
	
	/**
	 * Row of the last long press, set by onItemLongClick and used as the order of the remove item.
	 */
	int position;
	int y;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_news);
		setTitle(R.string.title_favourites);
		
		mDatabase = DatabaseHelper.getInstance(this).getReadableDatabase();
        // Reads lock on DatabaseHelper.class, the same lock the removal updates take.
        synchronized (DatabaseHelper.class)
        {
        	mCursor = mDatabase.rawQuery(getSelectSQLRequest(), null);
        }
        
        // set up the adapter
        mAdapter = new FavouritesAdapter(this, mCursor, true);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemLongClickListener(this);
	}
	
	/**
	 * Both halves of the UNION must give the same number of columns in the same order. The article
	 * half fixes the photo count at 0. The gallery half puts 0 in the rubric id, issue flag, big
	 * image and url2 columns. UNION also drops rows that are exact duplicates.
	 */
	private String getSelectSQLRequest() {
    	StringBuilder sq = new StringBuilder();
    	sq.append("SELECT ");
    	//articles
    	sq.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowId).append(" AS _id, ");
    	sq.append(ArticlesTable.rowRubricId).append(", ");
    	sq.append(ArticlesTable.rowPicThumbnail).append(", ");
    	sq.append(ArticlesTable.rowDate).append(", ");
    	sq.append(ArticlesTable.rowSubtitle).append(", ");
    	sq.append(ArticlesTable.rowTitle).append(", ");
    	sq.append(ArticlesTable.rowIsFavouritesItem).append(", ");
    	sq.append(ArticlesTable.rowGalleryId).append(", ");
    	sq.append(ArticlesTable.rowIsShowAsArticles).append(", ");
    	sq.append(ArticlesTable.rowIsIssueItem).append(", ");
    	// The images table is joined twice, so aliases tell apart the article thumbnail (images1)
    	// and the topic's big image (images2).
    	sq.append("images1.").append(ImagesTable.rowUrl).append(" AS url1, ");
    	//photo count is 0 for articles
    	sq.append("0 AS ").append(PhotosTable.rowCount).append(", ");    	
    	sq.append(TopicsTable.rowImgBig).append(", ");
    	sq.append("images2.").append(ImagesTable.rowUrl).append(" AS url2 ");

    	sq.append("FROM ").append(ArticlesTable.tableName);
    	// LEFT JOINs keep articles that have no thumbnail or topic, with null url columns.
    	sq.append(" LEFT JOIN ").append(ImagesTable.tableName);
    	sq.append(" AS images1").append(" ON ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowPicThumbnail);
    	sq.append(" = images1._id");

    	sq.append(" LEFT JOIN ").append(TopicsTable.tableName);
    	sq.append(" ON ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId);
    	sq.append(" = ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowId);
    	
    	sq.append(" LEFT JOIN ").append(ImagesTable.tableName);
    	sq.append(" AS images2").append(" ON ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig);
    	sq.append(" = images2._id");
    	
    	sq.append(" WHERE ").append(ArticlesTable.rowIsFavouritesItem).append(" = 1");
    	
    	sq.append(" UNION ");
    	
    	sq.append("SELECT ").append(PhotosTable.rowGalleryId).append(" AS _id, ");
    	sq.append("0 AS ").append(ArticlesTable.rowRubricId).append(", ");
    	sq.append(PhotosTable.rowPicThumb).append(" AS ").append(ArticlesTable.rowPicThumbnail).append(", ");
    	sq.append(PhotosTable.rowDate).append(", ");
    	sq.append(PhotosTable.rowSubtitle).append(", ");
    	sq.append(PhotosTable.rowTitle).append(", ");
    	sq.append(PhotosTable.rowIsFavouritesItem).append(", ");
    	sq.append(PhotosTable.rowGalleryId).append(", ");
    	sq.append(PhotosTable.rowIsShowAsArticles).append(", ");
    	sq.append("0 AS ").append(ArticlesTable.rowIsIssueItem).append(", ");
    	sq.append(ImagesTable.rowUrl).append(" AS url1, ");
    	//a non-zero count marks a gallery row, opened as gallery
    	sq.append(PhotosTable.rowCount).append(", ");
    	sq.append(" 0 AS ").append(TopicsTable.rowImgBig).append(", ");
    	sq.append(" 0 AS url2");
    	
    	sq.append(" FROM ").append(PhotosTable.tableName);
            sq.append(" LEFT JOIN ").append(ImagesTable.tableName);
            sq.append(" ON ").append(PhotosTable.tableName).append(".").append(PhotosTable.rowPicThumb);
            sq.append(" = ").append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
        // Only photos with order 1 are kept, so a gallery is listed through that photo and not
        // once per photo.
        sq.append(" WHERE ").append(PhotosTable.rowPhotoOrder).append(" = 1");
        sq.append(" AND ").append(PhotosTable.rowIsFavouritesItem).append(" = 1");
        // In a compound SELECT this ORDER BY sorts the combined result, not just the gallery half.
        sq.append(" ORDER BY ").append(ArticlesTable.rowDate).append(" DESC");
        
        return sq.toString();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent();
        mCursor.moveToPosition(position);
        if (mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowCount)) == 0) {
            //show article in watching list
            intent.setData(Uri.parse("doc://" + String.valueOf(id)));
            ArrayList<Integer> list = new ArrayList<Integer>();
            list.add((int)id);
            intent.putIntegerArrayListExtra("listArticles", list);
        } else
            intent.setData(Uri.parse("gal://" + String.valueOf(id)));

        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it reads from.
        mCursor.close();
        mDatabase.close();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // Passes the long-pressed position as the item's order, because the menu item has no other
        // link to the row.
        menu.add(0, MENU_REMOVE, position, R.string.menu_remove_from_favourites);
     }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case MENU_REMOVE:
        	int pos = item.getOrder();
        	// Reads the row at pos through the adapter, and its id below becomes the update's key.
        	Cursor c = (Cursor) mAdapter.getItem(pos);
        	if (c != null) {
        		SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        		ContentValues cv = new ContentValues();
        		
        		long id = mAdapter.getItemId(pos);
        		
        		// The flag change is committed only if setTransactionSuccessful is reached;
        		// endTransaction in finally rolls it back otherwise.
        		db.beginTransaction();
                try
                {
                	// Uses the same photo count test as a tap to pick the table: 0 means an
                	// article row.
                	if (c.getInt(c.getColumnIndex(PhotosTable.rowCount)) == 0) {
                		cv.put(ArticlesTable.rowIsFavouritesItem, 0);
		        		synchronized(DatabaseHelper.class)
		                {
		        			db.update(ArticlesTable.tableName, cv, ArticlesTable.rowId + " = " + id, null);
		                }
	                } else {
	                	// Matching on gallery id updates every photo row of the gallery. It also
	                	// clears the show-as-articles flag.
	                	cv.put(PhotosTable.rowIsFavouritesItem, 0);
	                	cv.put(PhotosTable.rowIsShowAsArticles, 0);
		        		synchronized(DatabaseHelper.class)
		                {
		        			db.update(PhotosTable.tableName, cv, PhotosTable.rowGalleryId + " = " + id, null);
		                }
	                }
	                
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
        		db.close();
        		
        		// Requerying drops the row, since the query keeps only rows whose favourite flag
        		// is 1.
        		mCursor.requery();
        		mAdapter.notifyDataSetChanged();
            	mAdapter.notifyDataSetInvalidated();
            	
        	}
            break;
        }

        return super.onContextItemSelected(item);
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false lets the list go on and open the context menu registered here.
		position = pos;
		registerForContextMenu(this.getListView());
		return false;
	}
}
