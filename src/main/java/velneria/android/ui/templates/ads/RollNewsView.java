/*
 * Shows one news item, its publication time and its title, in a frame kept to the same 768:56
 * proportion as the banner roller. The constructor inflates the layout, finds the two text views
 * and wires a click listener. handleNews fills the text views and remembers the item, and
 * setConnector supplies who is told about clicks. A click reaches the connector only after both
 * handleNews and setConnector have been called with values. onMeasure limits the view and its
 * children to the screen width.
 */
package velneria.android.ui.templates.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.AspectRatioFrameLayout;
import velneria.android.ui.utils.view.DisplayTools;

/**
 * Роллер с новостью на главном экране.
 */
public class RollNewsView extends AspectRatioFrameLayout {
    private final static int WIDTH = 768;
    private final static int HEIGHT = 56;

    public final static float ASPECT_RATIO = WIDTH / (float) HEIGHT;

    public interface RollNewsViewConnector {
        abstract void onNewsClick(@Nonnull NewsItem newsItem);
    }

    /**
     * Both fields start null, and the click listener checks each one, so a click before
     * handleNews, or with no connector set, does nothing.
     */
    @Nullable
    private NewsItem mNewsItem;
    @Nullable
    private RollNewsViewConnector mConnector;

    /**
     * Found once in the constructor from the inflated layout and reused by every handleNews call.
     */
    @Nonnull
    private final TextView mDateView;
    @Nonnull
    private final TextView mTitleView;

    public RollNewsView(@Nonnull Context context) {
        this(context, null, 0);
    }

    public RollNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kom_roll_news_layout, this);
        mDateView = (TextView) findViewById(R.id.kom_roll_news_date);
        mTitleView = (TextView) findViewById(R.id.kom_roll_news_title);

        setAspectRatio(ASPECT_RATIO);
        setWidthBased(false);
        setClickable(true);
        setFocusable(true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewsItem != null) {
                    if (mConnector != null) mConnector.onNewsClick(mNewsItem);
                }
            }
        });
    }

    /**
     * Баннер может быть больше экрана, нужно ограничить его размер
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Point displaySize = DisplayTools.getDisplaySize(getContext());
        int displayWidth = displaySize.x; // TODO как быть на планшете???
        // Example: a 1080 px screen and a measured width of 1200 give 1080 * 56 / 768 = 78.75, so
        // the height is 78 px.
        if (displayWidth < getMeasuredWidth()) {
            int height = (int) ((float) displayWidth / ASPECT_RATIO);
            setMeasuredDimension(displayWidth, height);
            // super measured the children against the old, wider size, so they are measured again
            // against the clamped width and height, keeping the modes the parent gave. Without
            // this step the children could lay out past the narrower frame.
            final int childWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int childHeightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int childWidthSize = MeasureSpec.makeMeasureSpec(displayWidth, childWidthMode);
            final int childHeightSize = MeasureSpec.makeMeasureSpec(height, childHeightMode);
            measureChildren(childWidthSize, childHeightSize);
        }
    }

    public void setConnector(@Nullable RollNewsViewConnector connector) {
        mConnector = connector;
    }

    @Nullable
    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    /**
     * Replaces the current item. The date comes from pubdate through DateFormatter.formatTime, and
     * the title comes from getTitle.
     */
    public void handleNews(@Nonnull NewsItem newsItem) {
        mNewsItem = newsItem;
        mDateView.setText(DateFormatter.formatTime(newsItem.pubdate, false));
        mTitleView.setText(newsItem.getTitle());
    }
}
