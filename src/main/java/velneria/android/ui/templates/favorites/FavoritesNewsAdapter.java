/*
 * Shows favorite news items as rows with a title, a formatted date and a selection border. When
 * edit mode is on, a tap toggles the item's selection and reports it to the connector as a
 * deletion candidate. Otherwise a tap opens the item through the connector and logs an analytics
 * event. Edit mode arrives as an Otto bus event, and a select-all signal arrives through a
 * listener that the constructor hands to the connector. The constructor must run with a non-null
 * connector and bus, because it calls both right away.
 */
package velneria.android.ui.templates.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.utils.DateFormatter;

import org.omich.velo.handlers.INistener;

public class FavoritesNewsAdapter extends ArrayAdapter<DocumentItem> {
    private final Context mContext;
    private final int mIdResource;
    private final int mTextResId;
    /**
     * The same list given to the superclass, so changes made through the select-all loop are the
     * ones getItem later returns.
     */
    private final List<DocumentItem> mItems;
    /**
     * False until the first EditModeOnOffEvent arrives. Until then every tap opens the item
     * instead of toggling selection.
     */
    private boolean mIsEditModeOn;
    private final FavoritesViewController.IFavoritesConnector mConnector;
    /**
     * The most recent select-all state from the connector. It is applied to every item at once.
     */
    private boolean mSelectedFlag;
    private final Bus mBus;

    public FavoritesNewsAdapter(final Context context, final int resource,
                                final int textViewResourceId, final List<DocumentItem> objects,
                                final FavoritesViewController.IFavoritesConnector connector,
                                final Bus bus) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mIdResource = resource;
        mTextResId = textViewResourceId;
        mItems = objects;
        mConnector = connector;
        mBus = bus;
        // Registration is what lets isEditionModeStart receive edit-mode events from the bus.
        mBus.register(this);
        // Passes this adapter to the connector, typed only as Object.
        mConnector.getInstanceAdapter(this);
        // On a select-all signal, stores the flag, marks and reports every item, then redraws the
        // rows so their borders match.
        mConnector.selectedAllItems( new INistener<Boolean>() {
            @Override
            public void handle(@Nonnull Boolean aBoolean) {
                mSelectedFlag = aBoolean;
                selectedAllNewsInTablet(mItems);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends one add or remove request per item. For example, three items with the flag true
     * produce three requests marked selected.
     */
    private void selectedAllNewsInTablet(final List<DocumentItem> items) {
        for (DocumentItem item : items) {
            item.setSelected(mSelectedFlag);
            addDelItem(item.getId(), FavoritesItem.ITEM_NEWS, mSelectedFlag);
        }
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(mIdResource, parent, false);
        final TextView textView = (TextView) rowView.findViewById(mTextResId);
        final TextView dateText = (TextView) rowView.findViewById(R.id.news_item_date_text);
        final View border = rowView.findViewById(R.id.border_for_selection);
        final View overflow = rowView.findViewById(R.id.overflow);

        textView.setText(getItem(position).getTitle());
        dateText.setText(DateFormatter.formatTime(getItem(position).getPubDateUnixTime(), true));
        // The border is the only visible sign of selection, so it must follow isSelected on each
        // bind.
        if( getItem(position).isSelected() ){
            border.setVisibility(View.VISIBLE);
        }else{
            border.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode, the item's flag, the border and the deletion request are updated
                // together, so the three stay in step.
                if (mIsEditModeOn) {
                    if( getItem(position).isSelected() ){
                        getItem(position).setSelected(false);
                        border.setVisibility(View.GONE);
                        addDelItem(getItem(position).getId(), FavoritesItem.ITEM_NEWS, false);
                    }else{
                        getItem(position).setSelected(true);
                        border.setVisibility(View.VISIBLE);
                        addDelItem(getItem(position).getId(), FavoritesItem.ITEM_NEWS, true);
                    }
                } else {
                    // Guards against a null connector, but addDelItem and the constructor call the
                    // connector without any such check.
                    if (mConnector != null) {
                        mConnector.handleLinkClick(getItem(position));
                        // The event argument maps the configured id key to the item's id string.
                        Map<String, String> flurryArgument = new HashMap<String, String>();
                        flurryArgument.put(
                                getContext().getResources().getString(R.string.flurry_argument_id),
                                getItem(position).getId());
                        FlurryAgent.logEvent(getContext().getResources()
                                .getString(R.string.event_news_favorites),
                                flurryArgument);
                    }
                }
            }
        });

        // Shows the overflow view only while the row is pressed. Returning false leaves the event
        // unconsumed, so the click listener still fires.
        rowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        overflow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        overflow.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        return rowView;
    }

    /**
     * Long.decode accepts decimal, 0x-prefixed hexadecimal and leading-zero octal. For example,
     * "31" and "0x1F" both give 31, and "010" gives 8. A non-numeric id throws
     * NumberFormatException.
     */
    private void addDelItem(String id, int itemType, boolean selectedForDelete) {
        mConnector.addDelItemToListForDelete( new FavoritesFragment.DeleteItem(Long.decode(id),
                itemType), selectedForDelete);
    }

    /**
     * Otto calls this for each posted EditModeOnOffEvent while the adapter is registered.
     */
    @Subscribe
    public void isEditionModeStart(FavoritesFragment.EditModeOnOffEvent editModeOnOffEvent) {
        mIsEditModeOn = editModeOnOffEvent.isEditModeOn();
    }
}
