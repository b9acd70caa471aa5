/*
 * Renders rubricator items as drawer rows of two kinds: items of type NONE appear as group
 * headers, all others as tappable entries. Selection lives on the items themselves; both
 * setSelection overloads rewrite every item's flag and then refresh, and getView draws a
 * translucent foreground over selected rows. Tapping an entry selects it by position and forwards
 * the item to the registered listener. A touch listener shows the same overlay as delayed press
 * feedback.
 */
package velneria.android.ui.viewcontrollers.drawer.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.ETemplateType;

import org.omich.velo.handlers.IListener;

public final class MenuDrawerAdapter extends ArrayAdapter<RubricatorItem> {

	/**
	 * Colour string for the foreground overlay drawn on selected and pressed rows.
	 */
	private static final String WHITE_MASK = "#4dffffff";
	/**
	 * Milliseconds to wait after a press begins before showing the overlay; a touch released or
	 * cancelled within that time gets no overlay from the delayed runnable.
	 */
	private static final int INITIAL_MOTION_DELAY = 100;
	
	@Nullable
	private IListener<RubricatorItem> mOnRubricatorItemClickListener;
	/**
	 * One flag is shared by all rows: each ACTION_DOWN clears it, each release or cancel sets it,
	 * and the delayed runnable reads it.
	 */
	private boolean mMotionCanceled;
	
	private static final class ViewHolder {
		@Nonnull
		public final TextView mGroupTitleTextView;
		@Nonnull
		public final View mGroupTitleHolder;
		@Nonnull
		public final TextView mTitleTextView;
		@Nonnull
		public final View mItemHolder;
		
		private ViewHolder(@Nullable View itemHolder,
				@Nullable TextView titleTextView,
				@Nullable View groupTitleHolder,
				@Nullable TextView groupTitleTextView) {
			// Every part must exist in the row layout; otherwise construction fails with
			// Resources.NotFoundException.
			if (itemHolder == null || groupTitleHolder == null
					|| titleTextView == null || groupTitleTextView == null)
				throw new Resources.NotFoundException();
			
			mGroupTitleTextView = groupTitleTextView;
			mGroupTitleHolder = groupTitleHolder;
			mTitleTextView = titleTextView;
			mItemHolder = itemHolder;
		}
	}
	
	public MenuDrawerAdapter(@Nonnull Context context) {
		super(context, R.layout.kom_menu_drawer_item_layout,
				R.id.menu_item_title_textview);
	}
	
	public void setOnRubricatorItemClickListener(
			IListener<RubricatorItem> onRubricatorItemClickListener) {
		mOnRubricatorItemClickListener = onRubricatorItemClickListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only newly inflated rows get a ViewHolder tag; recycled rows reuse the one already
		// attached.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.kom_menu_drawer_item_layout,
					null);

			if (rowView != null) {
				View itemLayout = rowView
						.findViewById(R.id.menu_drawer_item_layout);
				TextView title = (TextView) rowView
						.findViewById(R.id.menu_item_title_textview);

				View groupLayout = rowView
						.findViewById(R.id.menu_drawer_group_title_layout);
				TextView groupTitle = (TextView) rowView
						.findViewById(R.id.menu_group_title_textview);

				ViewHolder viewHolder = new ViewHolder(
						itemLayout, title,
						groupLayout, groupTitle);

				rowView.setTag(viewHolder);
			}
		}

		// set data
		final RubricatorItem item = getItem(position);
		
		if (rowView != null) {
			
			final View row = rowView; 
			
			
			final ViewHolder holder = (ViewHolder) rowView.getTag();

			// The row root is cast to FrameLayout, so the item layout's root must be one for the
			// foreground overlay to work.
			if (item.isSelected()) {
				((FrameLayout) rowView).setForeground(new ColorDrawable(
						Color.parseColor(WHITE_MASK)));
			} else {
				((FrameLayout) rowView).setForeground(null);
			}

			// NONE marks a group header: only the header part is shown, and no listeners are
			// attached for it.
			if (item.getTemplateType() == ETemplateType.NONE) {

				holder.mGroupTitleTextView.setText(item.getTitle());
				holder.mGroupTitleTextView.setTextColor(item.getTextColor());
				holder.mGroupTitleHolder.setBackgroundColor(item.getBgColor());
				holder.mGroupTitleHolder.setVisibility(View.VISIBLE);

				holder.mItemHolder.setVisibility(View.GONE);

			} else {

				holder.mTitleTextView.setText(item.getTitle());
				holder.mTitleTextView.setTextColor(item.getTextColor());
				holder.mItemHolder.setBackgroundColor(item.getBgColor());

				holder.mGroupTitleHolder.setVisibility(View.GONE);
				holder.mItemHolder.setVisibility(View.VISIBLE);

				// Listeners are replaced on every bind so they capture this row's current position
				// and item.
				holder.mItemHolder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MenuDrawerAdapter.this.setSelection(position);
						
						if (mOnRubricatorItemClickListener != null)
							mOnRubricatorItemClickListener.handle(item);
					}
				});
				
				holder.mItemHolder.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_UP falls through to ACTION_CANCEL; both cancel the pending
						// highlight and reset the overlay to the row's selection state.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mMotionCanceled = false;
							
							// Shows the pressed overlay after the delay unless the touch has ended
							// or been cancelled by then.
							holder.mItemHolder.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (!mMotionCanceled) {
										((FrameLayout) row).setForeground(new ColorDrawable(
												Color.parseColor(WHITE_MASK)));
									}
								}
							}, INITIAL_MOTION_DELAY);
							break;
							
						case MotionEvent.ACTION_UP:
							
						case MotionEvent.ACTION_CANCEL:
							mMotionCanceled = true;
							
							((FrameLayout) row).setForeground(item.isSelected()
									? new ColorDrawable(Color.parseColor(WHITE_MASK)) : null);
							break;
						}
						// Returning false leaves the event unconsumed, so the click listener above
						// still fires.
						return false;
					}
				});
				
			}
			
		}

		return rowView;
	}


	/**
	 * Marks each item whose id equals the link's id, ignoring case, and clears all others; with
	 * duplicate ids every match ends up selected.
	 */
	public void setSelection(
			@Nonnull
			PageManager.INodeLink selectedLink) {
		for (int i = 0; i < this.getCount(); i++) {
			RubricatorItem item = getItem(i);
			
			if (selectedLink.getId().equalsIgnoreCase(item.getId()))
				item.setIsSelected(true);
			else
				item.setIsSelected(false);

		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Used by row clicks: clears every flag, then selects the given position, so exactly one item
	 * is selected afterwards.
	 */
	private void setSelection(int position) {
		for (int i = 0; i < this.getCount(); i++) {
			RubricatorItem item = getItem(i);
			item.setIsSelected(false);
		}
		
		getItem(position).setIsSelected(true);
		
		notifyDataSetChanged();
	}
}
