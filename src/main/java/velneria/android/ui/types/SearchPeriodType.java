/*
 * Search period held as an int code, with conversions to and from a decimal tag string and to and
 * from the Types.SearchPeriod enum. DAY through YEAR map one to one in both directions, while NONE
 * and unknown values are handled differently by each method.
 */
package velneria.android.ui.types;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class SearchPeriodType {

    public static final int NONE = -1;
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;
    public static final int YEAR = 4;

    /**
     * Any int is accepted; the constructor does not limit it to the constants.
     */
    private int code;

    public SearchPeriodType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Nonnull
    @Override
    public String toString() {
        String tag = toString(code);
        // For a code without a tag, such as NONE, this falls back to the plain number, so NONE
        // prints as "-1".
        return tag != null ? tag : String.valueOf(code);
    }

    @Nullable
    public static String toString(int code) {
        // Known codes use their decimal text as tag: DAY gives "1", YEAR gives "4"; NONE and any
        // other value give null.
        if (code == DAY || code == WEEK || code == MONTH || code == YEAR) {
            return String.valueOf(code);
        }
        else {
            return null;
        }
    }

    public static int toCode(@Nullable String tag) {
        // toString(NONE) is null and equals with null is false, so this branch matches only a null
        // tag; a tag of "-1" falls through to the final return of NONE.
        if (tag == null || tag.equals(SearchPeriodType.toString(SearchPeriodType.NONE))) {
            return NONE;
        }
        else if (tag.equals(SearchPeriodType.toString(SearchPeriodType.DAY))) {
            return DAY;
        }
        else if (tag.equals(SearchPeriodType.toString(SearchPeriodType.WEEK))) {
            return WEEK;
        }
        else if (tag.equals(SearchPeriodType.toString(SearchPeriodType.MONTH))) {
            return MONTH;
        }
        else if (tag.equals(SearchPeriodType.toString(SearchPeriodType.YEAR))) {
            return YEAR;
        }

        return NONE;
    }

    @Nonnull
    public static final SearchPeriodType convertToSearchPeriodType(@Nonnull Types.SearchPeriod searchPeriod) {
        if (searchPeriod == Types.SearchPeriod.Day) {
            return new SearchPeriodType(DAY);
        }
        else if (searchPeriod == Types.SearchPeriod.Week) {
            return new SearchPeriodType(WEEK);
        }
        else if (searchPeriod == Types.SearchPeriod.Month) {
            return new SearchPeriodType(MONTH);
        }
        else if (searchPeriod == Types.SearchPeriod.Year) {
            return new SearchPeriodType(YEAR);
        }
        else {
            // Any enum value other than the four listed maps to NONE.
            return new SearchPeriodType(NONE);
        }
    }

    @Nonnull
    public static final Types.SearchPeriod convertToSearchPeriod(@Nonnull SearchPeriodType searchPeriodType) {
        if (searchPeriodType.getCode() == DAY) {
            return Types.SearchPeriod.Day;
        }
        else if (searchPeriodType.getCode() == WEEK) {
            return Types.SearchPeriod.Week;
        }
        else if (searchPeriodType.getCode() == MONTH) {
            return Types.SearchPeriod.Month;
        }
        else if (searchPeriodType.getCode() == YEAR) {
            return Types.SearchPeriod.Year;
        }
        else {
            // NONE and every unknown code map to Day, so NONE converted to the enum and back
            // becomes DAY rather than NONE.
            return Types.SearchPeriod.Day;
        }
    }
}
