/*
 * Binds issue rows into row_issue, choosing a cover for each row and formatting its
 * number-and-date line. bindView maps the row's title to an Issues constant, and a bundled
 * drawable qualifies only when the row's image timestamp equals the constant's stored timestamp. A
 * cached file named by image id on external storage wins over that drawable. When neither exists,
 * the icon is cleared and tagged "id|url", with the URL fetched by getUriImage through a separate
 * provider query. Column indexes are taken once from the constructor's cursor, so later cursors
 * must keep the same layout.
 */
package com.dorsatix.velneria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;

import java.io.File;

public class IssuesAdapter extends CursorAdapter {
    /**
     * Column indexes are resolved once in the constructor; getColumnIndex yields -1 for an absent
     * column.
     */
    private int rowImage;
    private int rowOldImage;
    private int rowNumber;
    private int rowDate;
    private int rowUrl;
    private int rowName;
    private int rowIssueId;
    private int rowImgTimeStamp;
    private int rowImageGray;
    private int rowImageH;
    private int rowImageHGray;
    /**
     * A value of -1 means no row is selected.
     */
    private int selectedRow = -1;

    public IssuesAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        rowImage = c.getColumnIndex(IssuesTable.rowImage);
        rowOldImage = c.getColumnIndex(IssuesTable.rowOldImage);
        rowNumber = c.getColumnIndex(IssuesTable.rowNumber);
        rowDate = c.getColumnIndex(IssuesTable.rowDate);
        rowUrl = c.getColumnIndex(ImagesTable.rowUrl);
        rowName = c.getColumnIndex(IssuesTable.rowName);
        rowIssueId = c.getColumnIndex(IssuesTable.rowIssueId);
        rowImgTimeStamp = c.getColumnIndex(IssuesTable.rowImageTimeStamp);
        
        rowImageGray = c.getColumnIndex(IssuesTable.rowImageGray);
        rowImageH = c.getColumnIndex(IssuesTable.rowImageH);
        rowImageHGray = c.getColumnIndex(IssuesTable.rowImageHGray);
    }
    
    /**
     * The list is redrawn only when the value actually changes, so repeated calls with the same
     * value trigger nothing.
     */
    public void setSelectedRow(int value) {
    	if(selectedRow != value) {
    		selectedRow = value;
    		notifyDataSetChanged();
    	}
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        @SuppressWarnings("unused") int selectedIssueId = cursor.getInt(rowIssueId);
        String cursorIssuseName = cursor.getString(rowName);
        String currentTimeStamp = cursor.getString(rowImgTimeStamp);
        // Title matching ignores case and surrounding spaces; null means this title has no bundled
        // cover.
        Issues issues = Issues.valueOfName(cursorIssuseName);
        int defaultImageResourseIdentifier = -1;
        if (issues != null) {
        	// A null timestamp, or any value other than the constant's, leaves the identifier at
        	// -1, so the bundled cover is skipped.
        	if (currentTimeStamp != null && currentTimeStamp.equals(issues.getIssuesImgTimeStamp())) {
        		defaultImageResourseIdentifier = issues.getIssuesImgResourse();
        	}
        }
        File image = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(cursor.getInt(rowImage)));
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        
        TextView issueNumberAndDate = (TextView) view.findViewById(R.id.issue_number_and_date);
        
        
        // The null checks let this bind run against a layout that lacks these views.
        if (iconImageView != null) {
            // The order is cached file first, then bundled drawable, then an empty icon. A null
            // tag goes with a drawn image, and an "id|url" tag is set only when nothing could be
            // shown.
            if (image.exists()) {
                Log.d("KOMM", "using load resourse issues:" + (issues != null ? issues.name() : cursorIssuseName));
                iconImageView.setImageURI(Uri.parse(image.toString()));
                iconImageView.setTag(null);
            } else if (defaultImageResourseIdentifier != -1) {
                Log.d("KOMM", "using default resourse issues:" + (issues != null ? issues.name() : cursorIssuseName));
                iconImageView.setImageResource(defaultImageResourseIdentifier);
                iconImageView.setTag(null);
            } else {
                // The URL half becomes the text "null" when getUriImage finds no row, because
                // string concatenation turns a null reference into that text.
                iconImageView.setTag(String.valueOf(cursor.getInt(rowImage)) + "|" + getUriImage(context, cursor.getInt(rowImage)));
                iconImageView.setImageDrawable(null);
                Log.d("KOMM", "change timestamp issues:" + (issues != null ? issues.name() : cursorIssuseName));
            }
        }
        
        if (issueNumberAndDate != null) {
        	// The line is shown only when a date exists and the number is non-zero; for example,
        	// number 12 becomes prefix + "12" + " " + divider + " " + short date. Otherwise the
        	// text is emptied, so a recycled row drops its old text.
        	if(cursor.getString(rowDate) != null && cursor.getInt(rowNumber) != 0)
        		issueNumberAndDate.setText(context.getResources().getString(R.string.issues_number_prefix)+String.valueOf(cursor.getInt(rowNumber))+" "+context.getResources().getString(R.string.issues_nubmer_date_divider)+" "+DateTimeHelper.getStringSMALLDateFormat(cursor.getString(rowDate)));
        	else
        		issueNumberAndDate.setText("");
        }
    }

    /**
     * Returns the url column of the image row whose id equals idImg, or null when the query gives
     * no cursor or no rows. The finally block closes the cursor on every path, including the early
     * return.
     */
    private String getUriImage(Context ctx, int idImg) {
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(
                    Uri.parse("content://com.ipspirates.velneria.images"),
                    new String[]{ImagesTable.rowUrl},
                    ImagesTable.rowId + " = " + idImg, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.row_issue, parent, false);

        return view;
    }
    
    /**
     * Known titles with their bundled covers. VELNERIA_UA has no numeric id, so valueOfId never
     * returns it.
     */
    private enum Issues {
    	VELNERIA,			// 67142
    	VELNERIA_UA,
    	VLAST,				// 67730
    	MONEY,				// 67679
    	OGONEK,				// 67829
    	WEEKEND,        	// 67779
    	AVTOPILOT,			// 68032
    	NAUKA,				// 66987
    	SF,					// 68018
    	CITIZEN;			// 67897

    	/**
    	 * All ten constants return the same string, and a row's cover timestamp must equal it
    	 * exactly for the bundled drawable to be used.
    	 */
    	public String getIssuesImgTimeStamp() {
    		switch (this) {
            case VELNERIA:
            	return "1667688753";
            case VELNERIA_UA:
            	return "1667688753";
            case VLAST:
            	return "1667688753";
            case MONEY:
            	return "1667688753";
            case OGONEK:
            	return "1667688753";
            case WEEKEND:
            	return "1667688753";
            case AVTOPILOT:
            	return "1667688753";
            case NAUKA:
            	return "1667688753";
            case SF:
            	return "1667688753";
            case CITIZEN:
            	return "1667688753";
            // The default case is unreachable while every constant has its own case, so the
            // trailing null is never returned for these constants.
            default: break;
    		}
    		return null;
    	}
    	
    	/**
    	 * Maps each constant to its bundled cover drawable; -1 is the not-found value that
    	 * bindView tests for.
    	 */
    	public int getIssuesImgResourse() {
    		switch (this) {
            case VELNERIA:
            	return R.drawable.kommers;
            case VELNERIA_UA:
            	return R.drawable.velneria_ua;
            case VLAST:
            	return R.drawable.vlast;
            case MONEY:
            	return R.drawable.money;
            case OGONEK:
            	return R.drawable.ogonek;
            case WEEKEND:
            	return R.drawable.weekend;
            case AVTOPILOT:
            	return R.drawable.autopilot;
            case NAUKA:
            	return R.drawable.nauka;
            case SF:
            	return R.drawable.sf;
            case CITIZEN:
            	return R.drawable.citizen;
            default: break;
    		}
    		return -1;
    	}
    	
    	/**
    	 * Reverse lookup from a numeric id; any id not listed gives null.
    	 */
    	public static Issues valueOfId(int id) {
	        switch (id) {
	            case 67142: return VELNERIA;
	            case 67730: return VLAST;
	            case 67679: return MONEY;
	            case 67829: return OGONEK;
	            case 67779: return WEEKEND;
	            case 68032: return AVTOPILOT;
	            case 66987: return NAUKA;
	            case 68018: return SF;
	            case 67897: return CITIZEN;
	        }
	        return null;
    	}
    	
    	/**
    	 * Compares the lowercased, trimmed title against fixed titles in the order shown. A null
    	 * or empty title gives null, as does any title not listed.
    	 */
    	public static Issues valueOfName(String title) {
    		if (TextUtils.isEmpty(title)) return null;
    		String cursorIssuseName = title.toLowerCase().trim();
            if(cursorIssuseName.equals("коммерсантъ")) return VELNERIA;
            if(cursorIssuseName.equals("коммерсантъ украина")) return VELNERIA_UA;
            if(cursorIssuseName.equals("власть")) return VLAST;
            if(cursorIssuseName.equals("деньги")) return MONEY;
            if(cursorIssuseName.equals("огонёк")) return OGONEK;
            if(cursorIssuseName.equals("weekend")) return WEEKEND;
            if(cursorIssuseName.equals("секрет фирмы")) return SF;
            if(cursorIssuseName.equals("наука")) return NAUKA;
            if(cursorIssuseName.equals("автопилот")) return AVTOPILOT;
            if(cursorIssuseName.equals("citizen k")) return CITIZEN;
	        return null;
    	}
    	
    }
}
