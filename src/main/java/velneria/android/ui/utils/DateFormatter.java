/*
 * Formats a Unix timestamp in seconds as a short label chosen by how it relates to the start of
 * today. Times after today's midnight, times during the previous day and older times each get
 * their own pattern. The showDatesOnly flag picks the date-only patterns instead of the ones with
 * hours and minutes.
 */
package velneria.android.ui.utils;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateFormatter {

    private static final int MDAY = 25;

    private static final int MILLIS_IN_SEC = 1000;

    @Nonnull
    private static final String TODAY = "Сегодня";

    @Nonnull
    private static final String TODAY_TIME = "HH:mm";

    @Nonnull
    private static final String PAST_WEEK_TIME = "HH:mm, dd.MM.yyyy";

    @Nonnull
    private static final String YESTERDAY = "Вчера";

    @Nonnull
    private static final String YESTERDAY_TIME = "HH:mm, " + YESTERDAY;

    @Nonnull
    private static final String PAST_WEEK = "dd.MM.yyyy";

    private static final String TAG = "DateFormatter";

    @Nonnull
    private static final Locale LOCALE = new Locale("ru");

    private static DateTime mDateTime = new DateTime();

    /**
     * Shorthand for the three-argument form with hide2DaysInterval set to false.
     */
    public static String formatTime(final long untimeSec, final boolean showDatesOnly) {
        return formatTime(untimeSec, showDatesOnly, false);
    }

    public static String formatTime(
            final long untimeSec,
            final boolean showDatesOnly,
            final boolean hide2DaysInterval) {
        String str;

        int hoursToMinus = 0;

        DateTime threeHoursAgoTime = mDateTime.toDateTime(DateTimeZone.getDefault());
        // The input is in seconds, so it is scaled to milliseconds before the conversion below;
        // for example 1700000000 becomes 1700000000000.
        final long unixTime = untimeSec * MILLIS_IN_SEC;

        threeHoursAgoTime = threeHoursAgoTime.withMillis(DateTimeZone.UTC.convertUTCToLocal(unixTime));

        // The shared static mDateTime is refreshed on each call, so midnight is computed from the
        // current moment every time.
        mDateTime = new DateTime();
        final DateTime midNightToday = mDateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);

        if (showDatesOnly) {
            if (threeHoursAgoTime.isAfter(midNightToday)) {
                str = threeHoursAgoTime.toString(TODAY);
            } else if (threeHoursAgoTime.isAfter(midNightToday.minusDays(1))) {
                str = threeHoursAgoTime.toString(YESTERDAY);
            } else {
                str = threeHoursAgoTime.toString(PAST_WEEK);
            }
        } else {
            if (threeHoursAgoTime.isAfter(midNightToday)) {
                if (hoursToMinus == 0) {
                    str = threeHoursAgoTime.toString(TODAY_TIME);
                } else {
                    str = threeHoursAgoTime.minusHours(hoursToMinus).toString(TODAY_TIME);
                }
            } else if (threeHoursAgoTime.isAfter(midNightToday.minusDays(1))) {
                if (hoursToMinus == 0) {
                    str = threeHoursAgoTime.toString(YESTERDAY_TIME);
                } else {
                    str = threeHoursAgoTime.minusHours(hoursToMinus).toString(YESTERDAY_TIME);
                }
            } else {

                if (hoursToMinus == 0) {
                    str = threeHoursAgoTime.toString(PAST_WEEK_TIME);
                } else {
                    str = threeHoursAgoTime.minusHours(hoursToMinus).toString(PAST_WEEK_TIME);
                }
            }
        }

        return str;
    }
}
