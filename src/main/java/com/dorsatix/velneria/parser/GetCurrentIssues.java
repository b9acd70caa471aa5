/*
 * Rebuilds the visible issue list from a plist dictionary whose Issue array holds one dictionary
 * per issue. It first hides every issue through IssuesProvider, then for each entry builds values
 * marked visible, with issue ID, number, ISO date, publication ID and name, advert URL, four image
 * references and the image timestamp. It updates the row that has that publication ID or inserts
 * one when none matched. Issues absent from the array stay hidden, and rowOrder keeps the array
 * position so the list follows the server's order.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;

import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;
import com.dorsatix.velneria.providers.IssuesProvider;

/**
 * Парсер списка текущих выпусков
 */
public class GetCurrentIssues {

    /**
     * Key of the top-level array; the other keys are read from each array entry, and the two
     * Publishings keys from the dictionary nested under Publishings.
     */
    private static String PARAM_ISSUE = "Issue";

    private static String PARAM_ID = "ID";
    private static String PARAM_NUMBER = "Number";
    private static String PARAM_DATE_PUB = "DatePub";
    private static String PARAM_PUBLISHINGS = "Publishings";
    private static String PARAM_PUBLISHINGS_ID = "ID";
    private static String PARAM_PUBLISHINGS_NAME = "Name";
    private static String PARAM_ADV_URL = "AdvURL";
    private static String PARAM_IMG_URL = "ImgUrl";
    private static String PARAM_IMG_TIMESTAMP = "ImgTimeStamp";
    private static String PARAM_IMG_URL_PUSHED = "ImgUrlPushed";
    private static String PARAM_IMG_URL_H = "ImgUrlH";
    private static String PARAM_IMG_URL_H_PUSHED = "ImgUrlHPushed";


    private Context mContext;


    /**
     * Every value is read through a fixed cast, so an entry of the wrong plist type throws
     * ClassCastException after the reset below has already hidden all issues; rows handled before
     * that entry keep their new values.
     */
    public GetCurrentIssues(Object IssueElement, Context context) {
        mContext = context;
        int size = ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).size();

        // A null selection matches every row, so all issues are hidden before the loop shows the
        // listed ones; an empty Issue array leaves none shown.
        ContentValues cv = new ContentValues(1);
        cv.put(IssuesTable.rowShowIssues, 0);
        context.getContentResolver().update(IssuesProvider.CONTENT_URI, cv, null, null);

        // Rows are keyed by the Publishings ID stored in rowId, so if two entries share a
        // publishing ID the later one overwrites the row written for the earlier one, including
        // its rowOrder.
        for (int i = 0; i < size; i++) {
            ContentValues issueValues = new ContentValues();
            // Set on every listed issue, undoing the reset above for the issues the server still
            // sends.
            issueValues.put(IssuesTable.rowShowIssues, 1);

            //ID
            issueValues.put(IssuesTable.rowIssueId,
                    ((PListInteger)
                            ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_ID)).Value
            );

            //Number
            issueValues.put(IssuesTable.rowNumber,
                    ((PListInteger)
                            ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_NUMBER)).Value
            );

            // Date
            issueValues.put(IssuesTable.rowDate,
                    DateTimeHelper.getISOString(((PListDate)
                            ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_DATE_PUB)).Value)
            );

            // PubId
            issueValues.put(IssuesTable.rowId,
                    ((PListInteger)
                            ((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_PUBLISHINGS)).get(PARAM_PUBLISHINGS_ID)).Value
            );

            // Name
            issueValues.put(IssuesTable.rowName, ((PListString)
                    ((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_PUBLISHINGS)).get(PARAM_PUBLISHINGS_NAME)).Value
            );


            // AdvUrl
            issueValues.put(IssuesTable.rowAdvUrl,
                    ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_ADV_URL)).Value);


            //ImgUrl
            issueValues.put(IssuesTable.rowImage,
                    ImagesTable.insertImageWithContentProvider(
                            context,
                            ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_IMG_URL)).Value));


            //ImgUrlPushed
            issueValues.put(IssuesTable.rowImageGray,
                    ImagesTable.insertImageWithContentProvider(
                            context,
                            ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_IMG_URL_PUSHED)).Value
                            ));


            //ImgUrlH
            issueValues.put(IssuesTable.rowImageH,
                    ImagesTable.insertImageWithContentProvider(
                            context,
                            ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_IMG_URL_H)).Value)
            );


            //ImgUrlHPushed
            issueValues.put(IssuesTable.rowImageHGray,
                    ImagesTable.insertImageWithContentProvider(
                            context,
                            ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_IMG_URL_H_PUSHED)).Value)
            );


            //ImgTimeStamp
            issueValues.put(IssuesTable.rowImageTimeStamp,
                    String.valueOf(((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) IssueElement).get(PARAM_ISSUE)).get(i)).get(PARAM_IMG_TIMESTAMP)).Value)
            );

            // сохраняем порядок вывода выпусков
            issueValues.put(IssuesTable.rowOrder, i);

            // update or insert
            int update = context.getContentResolver().update(
                    IssuesProvider.CONTENT_URI,
                    issueValues,
                    IssuesTable.rowId + " = " + issueValues.getAsString(IssuesTable.rowId),
                    null
            );
            // update returns the number of matched rows; zero means no row had this publishing ID
            // yet, so the same values, visibility flag and order included, are inserted as a new
            // row.
            if (update == 0) {
                context.getContentResolver().insert(IssuesProvider.CONTENT_URI, issueValues);
            }
            issueValues.clear();
        }
    }
}
