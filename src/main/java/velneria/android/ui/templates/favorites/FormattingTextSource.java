package velneria.android.ui.templates.favorites;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.DateFormatter;

public class FormattingTextSource {

    /**
     * The issue span relies on both issue templates starting with «name» at index 0. For "Daily"
     * the span is 0..7, covering «Daily». Changing a template prefix means changing these.
     */
    private static final int ISSUE_ENDS_IN_TEMPLATE_ADD_TO_ISSUE_LENGTH = 2; //length of the two quote characters «»
    private static final int ISSUE_STARTS_IN_TEMPLATE = 0;//as we start 0
    @Nonnull
    private static final String TEMPLATE_ISSUE_DATE_NON_PERIODICAL = "\u00AB%1$s\u00BB %3$s";
    @Nonnull
    private static final String TEMPLATE_ISSUE_DATE_PERIODICAL = "\u00AB%1$s\u00BB \u2116 %2$s %3$s";
    @Nonnull
    private static final String TEMPLATE_PART_ISSUE = "\u00AB%1$s\u00BB";
    private static final char LAQUO = 0xAB; // «
    private static final char RAQUO = 0xBB; // »


    /**
     * Returns "TITLE / SUBTITLE" in upper case. A null title counts as "", and the separator is
     * added only for a non-empty subtitle.
     */
    protected static @Nonnull SpannableString formatTitle(@Nullable String title, @Nullable String subtitle, @Nullable Resources res) {
        // title and subtitle are shown in upper case, the subtitle part is colored
        String subTitleSplitter = ((subtitle ==null) || (subtitle.length() <= 0)) ? "" : " / ";
        int ostStart  = ((title == null) ? "" : title).length();
        SpannableString  finalString = new  SpannableString(((title == null) ? "" : title).toUpperCase() + subTitleSplitter + (subtitle == null ? "" : subtitle).toUpperCase());
        // Without Resources the subtitle falls back to gray.
        int color = res != null
                ? res.getColor(R.color.kom_documents_documentItem_subtitle)
                : Color.GRAY;
        ForegroundColorSpan OstColorSpan = new ForegroundColorSpan(color);
        // The color runs from the end of the original title to the end, covering " / " and the
        // subtitle. For "Economy" and "Daily" the result is "ECONOMY / DAILY" with the span over
        // 7..15. With no subtitle the span is empty.
        finalString.setSpan(OstColorSpan, ostStart , finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return  finalString;
    }


    /**
     * @param issueName - Name of the issue
     * @param isPeriodical - flag, whether the issue number should be included in the result.
     * @param color - Color to be applied to the quoted issueName
     * @param issueNumber issue number, included if periodical
     * @param pubDateUnixTime time when published, formatted into the date
     * @return Char sequence representing the result of formatting. The quoted issueName would have the color applied.
     */
    public static @Nonnull SpannableString formatIssueAndDate(
            @Nonnull String issueName, boolean isPeriodical, int color,
            @Nonnull String issueNumber, long pubDateUnixTime) {

        String date = DateFormatter.formatTime(pubDateUnixTime, isPeriodical, true);
        // The non-periodical template skips %2$s, so `issueNumber` is ignored there but must still
        // be passed.
        String issueDateString = String.format(
                isPeriodical ? TEMPLATE_ISSUE_DATE_PERIODICAL : TEMPLATE_ISSUE_DATE_NON_PERIODICAL,
                issueName,
                issueNumber,
                date);

        SpannableString spanned = new SpannableString(issueDateString);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int spanIssueStart = ISSUE_STARTS_IN_TEMPLATE;
        int spanIssueEnd = ISSUE_STARTS_IN_TEMPLATE + issueName.length() + ISSUE_ENDS_IN_TEMPLATE_ADD_TO_ISSUE_LENGTH;//exclusive end, right after the closing quote
        spanned.setSpan(span, spanIssueStart , spanIssueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanned;
    }

}
