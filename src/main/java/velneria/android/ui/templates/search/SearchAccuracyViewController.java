/*
 * Drives a search period panel: a tab host with day, week, month and year tabs, a list of nodes
 * filled from outside, and an apply button that hides the panel. The owner talks to it only
 * through ISearchAccuracyViewController: it receives the chosen node and period changes, and calls
 * back to show the panel, deliver loaded nodes or ask for a state bundle. The chosen node and the
 * visibility flag are saved with createStateBundle and read back by restoreStateBundle. Restore
 * runs in the constructor before the views are wired, so the last show call applies the saved
 * visibility. The panel size is computed once, on the first pre-draw pass, from the measured size
 * of the passed view.
 */
package velneria.android.ui.templates.search;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.types.SearchNodeType;
import velneria.android.ui.types.SearchPeriodType;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.utils.view.ButtonWithSelector;

import org.omich.velo.handlers.IListenerVoid;

public class SearchAccuracyViewController {

    /**
     * Bundle key for the Parcelable chosen node, written by createStateBundle and read by
     * restoreStateBundle.
     */
    @Nonnull
    public static final String BF_NODE = "SearchAccuracyViewController.BF_NODE";
    /**
     * Bundle key for the panel visibility flag.
     */
    @Nonnull
    public static final String BF_IS_SHOWED = "SearchAccuracyViewController.BF_IS_SHOWED";
    /**
     * Number of list rows that calculateSize reserves height for.
     */
    public static final int CONST_ITEM_SHOWED_COUNT = 6;

    @Nonnull
    private final Context mContext;
    @Nonnull
    private final SearchAccuracyAdapter mAdapter;
    @Nonnull
    private final ISearchAccuracyViewController mISearchAccuracyViewController;
    /**
     * Last node picked in the list; starts as a new SearchNodeType and is replaced by a restored
     * or picked one.
     */
    @Nonnull
    private SearchNodeType mNode;
    /**
     * Period code of the selected tab; setCurrentIndexTabHost uses code minus one as the tab
     * index, so code 1 selects day, the first tab added in setTabHost.
     */
    private int mCurrentTab;
    /**
     * Whether the panel root is visible; kept in step with the view by show and saved across
     * recreation.
     */
    private boolean mIsShowed;

    /**
     * Builds a controller and keeps no reference to it; the instance stays reachable through the
     * listeners it registers on the views and with the owner.
     */
    public static void initClass(@Nonnull Context context, @Nonnull View view, @Nullable Bundle savedInstanceState,
            @Nonnull ISearchAccuracyViewController listener, int searchPeriodType) {

        new SearchAccuracyViewController(context, view, savedInstanceState, listener, searchPeriodType);
    }

    public SearchAccuracyViewController(@Nonnull Context context, @Nonnull final View view,
            @Nullable Bundle savedInstanceState, @Nonnull ISearchAccuracyViewController listener,
            int searchPeriodType) {

        mContext = context;
        mISearchAccuracyViewController = listener;
        mNode = new SearchNodeType();
        mCurrentTab = searchPeriodType;

        // Restore comes first so that mNode and mIsShowed already hold saved values when the final
        // show call and later callbacks read them.
        restoreStateBundle(savedInstanceState);

        // инициализация view
        final SearchAccuracyHolder holder = new SearchAccuracyHolder(view);
        // The listener removes itself and returns false, so sizing runs only on the first pre-draw
        // and that frame is skipped, letting the new layout params apply before anything is drawn.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                calculateSize(mContext, view, holder.container);
                return false;
            }
        });

        setTabHost(holder);

        // инициализация адаптера
        mAdapter = new SearchAccuracyAdapter(mContext, null, new SearchAccuracyAdapter.ISearchAccuracyAdapter() {

            @Override
            public void choiceItem(@Nonnull SearchAccuracyAdapterItem item) {
                // The owner is told first, then mNode records the pick so the next saved bundle
                // carries it.
                mISearchAccuracyViewController.sendNode(item.node);
                mNode = item.node;
            }
        });
        holder.listView.setAdapter(mAdapter);

        // инициализация кнопки
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The apply button only hides the panel; the node was already sent when the list
                // item was picked.
                show(holder.root, false);
            }
        });

        // слушаем событие снаружи о show разметки
        mISearchAccuracyViewController.setOnShowListener(new IListenerVoid() {

            @Override
            public void handle() {
                show(holder.root, true);
            }
        });

        // слушаем событие снаружи при прихожении элементов вариантов точности
        mISearchAccuracyViewController.setOnLoadedDataHandler(new SearchConnectivityManager.ISearchResponseNodesLoadedHandler() {

            @Override
            public void handle(@Nonnull SearchAccuracyItem searchAccuracyItem) {

                // Each delivery replaces the list: old items are cleared, the new nodes are added
                // and then sorted.
                mAdapter.clean();
                mAdapter.addAll(searchAccuracyItem.nodes);
                mAdapter.sort();

                // The tab switch is posted, so it reads mCurrentTab when it runs; if that is after
                // the next line, onTabChanged sees an equal code and sends no period change back
                // to the owner.
                setCurrentIndexTabHost(holder);
                mCurrentTab = searchAccuracyItem.period.getCode();
            }
        });

        // слушаем событие снаружи при желании сохранить данные в бандл
        mISearchAccuracyViewController.setOnSaveInstanceStateListener(new SearchFragment.ISearchFragmentSavedInstanceStateListener() {

            @Override
            @Nonnull
            public Bundle getStateBundle() {
                return createStateBundle();
            }
        });

        // Applies the restored visibility; with no saved state mIsShowed is false, so the panel
        // starts hidden.
        show(holder.root, mIsShowed);
    }

    private void calculateSize(@Nonnull Context context, @Nonnull View parent, @Nonnull View view) {

        Resources res = context.getResources();
        int orientation = context.getResources().getConfiguration().orientation;

        // The point holds measured height in x and width in y; the larger side then becomes
        // sizeHeight and the smaller sizeWidth, and landscape swaps them. Example: a view measured
        // 1080 high and 1920 wide in landscape gives sizeHeight 1920, sizeWidth 1080, so
        // displayHeight is 1080 and displayWidth is 1920.
        Point point = new Point(parent.getMeasuredHeight(), parent.getMeasuredWidth());
        int sizeHeight = point.x > point.y ? point.x : point.y;
        int sizeWidth = point.x < point.y ? point.x : point.y;

        int displayHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ? sizeWidth : sizeHeight;
        int displayWidth = orientation == Configuration.ORIENTATION_LANDSCAPE ? sizeHeight : sizeWidth;

        // высчитываем размер, всё должно быть видно
        int height = res.getDimensionPixelSize(R.dimen.kom_search_accuracy_title_view_hight)
                + res.getDimensionPixelSize(R.dimen.kom_search_accuracy_apply_button_height)
                + res.getDimensionPixelSize(R.dimen.kom_search_accuracy_period_view_hight)
                + res.getDimensionPixelSize(R.dimen.kom_search_accuracy_divider_hight)
                + res.getDimensionPixelSize(R.dimen.kom_search_accuracy_period_item_view_hight) * CONST_ITEM_SHOWED_COUNT;
        // The height sum above covers the title, the apply button, the tab bar, a divider and
        // CONST_ITEM_SHOWED_COUNT list rows; the width is a fixed dimension truncated to whole
        // pixels.
        int width = (int) res.getDimension(R.dimen.kom_search_accuracy_width);
        if (DimenTools.isTablet(mContext)) {
            // On tablets the banner height is taken off the space available to the panel.
            displayHeight -= (int) res.getDimension(R.dimen.kom_roll_banner_height);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // If the content fits, the panel gets exactly its content height; otherwise it gets the
        // available height less two vertical margins. Example: available 800 and content 900 gives
        // 800 minus twice the margin, while content 600 gives 600. An exact tie takes the margin
        // branch.
        lp.height = displayHeight <= height ? displayHeight
                - res.getDimensionPixelSize(R.dimen.kom_search_accuracy_vertical_margin) * 2
                : height;
        // The width is capped at the available width.
        lp.width = displayWidth <= width ? displayWidth : width;
        view.setLayoutParams(lp);
    }

    private void setTabHost(@Nonnull SearchAccuracyHolder holder) {
        // setup must run before addTab for a TabHost taken from a layout. Each tag is a
        // SearchPeriodType string, which onTabChanged turns back into a code with
        // SearchPeriodType.toCode.
        holder.tabHost.setup();

        Resources res = mContext.getResources();
        TabHost.TabSpec spec = holder.tabHost.newTabSpec(SearchPeriodType.toString(SearchPeriodType.DAY));
        spec.setIndicator(res.getString(R.string.kom_search_accuracy_tab_day));
        spec.setContent(R.id.kom_search_accuracy_period_space_day);
        holder.tabHost.addTab(spec);

        spec = holder.tabHost.newTabSpec(SearchPeriodType.toString(SearchPeriodType.WEEK));
        spec.setIndicator(res.getString(R.string.kom_search_accuracy_tab_week));
        spec.setContent(R.id.kom_search_accuracy_period_space_week);
        holder.tabHost.addTab(spec);

        spec = holder.tabHost.newTabSpec(SearchPeriodType.toString(SearchPeriodType.MONTH));
        spec.setIndicator(res.getString(R.string.kom_search_accuracy_tab_month));
        spec.setContent(R.id.kom_search_accuracy_period_space_month);
        holder.tabHost.addTab(spec);

        spec = holder.tabHost.newTabSpec(SearchPeriodType.toString(SearchPeriodType.YEAR));
        spec.setIndicator(res.getString(R.string.kom_search_accuracy_tab_year));
        spec.setContent(R.id.kom_search_accuracy_period_space_year);
        holder.tabHost.addTab(spec);

        // достаём TabWidget для настройки TextView в табах
        TabWidget tw = (TabWidget) holder.tabHost.findViewById(android.R.id.tabs);
        // Every tab title gets a pixel text size and a color from resources.
        for (int i = 0; i < tw.getTabCount(); i++) {
            TextView tv = (TextView) tw.getChildTabViewAt(i).findViewById(android.R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
                    .getDimensionPixelSize(R.dimen.kom_search_accuracy_period_tab_item_text_size));
            tv.setTextColor(res.getColor(R.color.kom_search_accuracy_period_view_text_color));
        }

        // выставляем вкладку по текущему периоду
        setCurrentIndexTabHost(holder);

        // A tab change is forwarded only when its code differs from mCurrentTab, and mCurrentTab
        // is updated before sending, so reselecting the current period sends nothing.
        holder.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tag) {
                int currentTab = SearchPeriodType.toCode(tag);
                if (mCurrentTab != currentTab) {
                    mCurrentTab = currentTab;
                    mISearchAccuracyViewController.sendChangedPeriod(new SearchPeriodType(currentTab));
                }
            }
        });
    }

    /**
     * A zero delay still defers the switch to a later pass of the message loop. Example:
     * mCurrentTab 3 selects index 2, the month tab.
     */
    private void setCurrentIndexTabHost(@Nonnull final SearchAccuracyHolder holder) {
        holder.tabHost.postDelayed(new Runnable() {

            @Override
            public void run() {
                holder.tabHost.setCurrentTab(mCurrentTab - 1);
            }
        }, 0);
    }

    /**
     * GONE removes the panel from layout, not just from sight; the flag is kept alongside so
     * createStateBundle reports the last visibility set.
     */
    private void show(@Nonnull View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        mIsShowed = visible;
    }

    /**
     * Called by the owner through the listener registered in the constructor; the result is the
     * input restoreStateBundle expects on recreation.
     */
    @Nonnull
    public Bundle createStateBundle() {
        Bundle onSaveInstanceStateBundle = new Bundle();
        onSaveInstanceStateBundle.putParcelable(BF_NODE, mNode);
        onSaveInstanceStateBundle.putBoolean(BF_IS_SHOWED, mIsShowed);
        return onSaveInstanceStateBundle;
    }

    /**
     * Each key is read only if present, so a bundle lacking one keeps the constructor default for
     * that field.
     */
    private void restoreStateBundle(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(BF_NODE)) {
                mNode = (SearchNodeType) savedInstanceState.getParcelable(BF_NODE);
            }
            if (savedInstanceState.containsKey(BF_IS_SHOWED)) {
                mIsShowed = savedInstanceState.getBoolean(BF_IS_SHOWED);
            }
        }
    }

    /**
     * The owner implements this: three setters hand it callbacks for showing, data delivery and
     * state saving, and two send methods report the user's choices.
     */
    public interface ISearchAccuracyViewController {

        public void setOnShowListener(@Nonnull IListenerVoid listener);

        public void setOnLoadedDataHandler(@Nonnull SearchConnectivityManager.ISearchResponseNodesLoadedHandler searchResponseDetailNodesLoadedHandler);

        public void setOnSaveInstanceStateListener(@Nonnull SearchFragment.ISearchFragmentSavedInstanceStateListener listener);

        public void sendChangedPeriod(@Nonnull SearchPeriodType searchPeriodType);

        public void sendNode(@Nonnull SearchNodeType node);
    }
    
    /**
     * Looks up the panel views once by id inside the view passed to the constructor.
     */
    private static final class SearchAccuracyHolder {
        
        @Nonnull 
        public final View root;
        @Nonnull 
        public final View container;
        @Nonnull 
        public final TabHost tabHost;
        @Nonnull 
        public final ListView listView;
        @Nonnull 
        public final ButtonWithSelector button;
        
        private SearchAccuracyHolder(@Nonnull View view) {
            root = view.findViewById(R.id.kom_search_accuracy_period_root_view);
            container = view.findViewById(R.id.kom_search_accuracy_period_container_view);
            tabHost = (TabHost) view.findViewById(R.id.kom_search_accuracy_period_tabhost);
            listView = (ListView) view.findViewById(R.id.kom_search_accuracy_period_listview);
            button = (ButtonWithSelector) view.findViewById(R.id.kom_search_accuracy_period_apply_button);
        }
    }
}
