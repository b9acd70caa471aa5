/*
 * Supplies a fixed list of interval choices (1, 3, 5, 10 and 30) to a drop-down, using the same
 * item layout for the closed view and the open list.
 */
package velneria.android.ui.templates.gallery;

import android.content.Context;
import android.widget.ArrayAdapter;

import velneria.android.ui.R;

public class TimePickAdapter extends ArrayAdapter<TimePickAdapter.TimeInterval> {

	// publics
	public static class TimeInterval {
		private static final String TIME_FORMAT = "%d с.";

		public final int value;

		public TimeInterval(final int value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// ArrayAdapter puts this text into the row's text view, so 5 shows as "5 с.".
			return String.format(TIME_FORMAT, value);
		}
	}

	// statics
	private static final TimeInterval[] DATA = new TimeInterval[] {
			new TimeInterval(1),
			new TimeInterval(3),
			new TimeInterval(5),
			new TimeInterval(10),
			new TimeInterval(30)
	};

	// constructors
	public TimePickAdapter(final Context context) {
		super(context, R.layout.kom_gallery_slideshow_timepick_item, R.id.gallery_slide_time_pick_text,
				DATA);

		setDropDownViewResource(R.layout.kom_gallery_slideshow_timepick_item);
	}
}
