/*
 * Feeds DocumentSupportData rows into a PinnedSectionListView. Each row's type field is its view
 * type, and getView routes by it to one helper per type. A helper inflates its layout only when no
 * recycled view is given, keeps a view holder in the view's tag, then binds the row at that
 * position, so every helper must reset whatever it changes. Header rows are pinned and, with theme
 * titles, disabled. Item clicks arrive through onItemClick, which forwards the row and its view
 * type to an optional OnDocumentSupportDataClickListener, but only when this adapter is also set
 * as the list's item click listener.
 */
package velneria.android.ui.templates.document.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.documents.DocumentsBaseAdapter;
import velneria.android.ui.templates.videos.VideosAdapter;
import velneria.android.ui.utils.DateFormatter;

public class DocumentSupportAdapter extends ArrayAdapter<DocumentSupportData> implements PinnedSectionListView.PinnedSectionListAdapter,AdapterView.OnItemClickListener {

    /**
     * Receives the clicked row together with its view type so the receiver can cast the row to the
     * matching subclass, such as TYPE_AUDIO to DocumentSupportData.Audio.
     */
    public interface OnDocumentSupportDataClickListener {
        void onSupportDataClick(int type, DocumentSupportData data);
    }

    @Nullable
    private OnDocumentSupportDataClickListener mClickListener;

    public DocumentSupportAdapter(Context context) {
        super(context, android.R.id.text1);
    }

    public void setClickListener(@Nullable OnDocumentSupportDataClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int type = getItemViewType(position);
        final DocumentSupportData data = getItem(position);

        if(view == null || data == null || mClickListener == null) {
            return;
        }

        mClickListener.onSupportDataClick(type, data);
    }

    @Override
    public boolean isEnabled(int position) {
        final int type = getItemViewType(position);

        return type != DocumentSupportData.TYPE_HEADER && type != DocumentSupportData.TYPE_THEME_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final int type = getItemViewType(position);

        switch (type) {
            case DocumentSupportData.TYPE_VIDEO:
                view = getVideoView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_AUDIO:
                view = getAudioView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_RELATED:
                view = getRelatedView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_THEME_TITLE:
                view = getThemeTitleView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_THEME_DOCUMENT:
                view = getThemeDocumentView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_HEADER:
                view = getHeaderView(position, convertView, parent);
                break;
            case DocumentSupportData.TYPE_BOTTOM_SHADOW:
                view = getBottomShadowView(position, convertView, parent);
                break;
            default:
                view = super.getView(position, convertView, parent);
                break;
        }

        return view;
    }

    private View getBottomShadowView(int position, View convertView, ViewGroup parent) {
        // Nothing is bound for this row: the shadow layout is static, so a recycled view is
        // returned untouched.
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null parent means the layout root's layout_ attributes are not
            // applied.
            view = inflater.inflate(R.layout.kom_document_theme_bottom_shadow, null);

            final ThemeBottomShadowViewHolder holder = new ThemeBottomShadowViewHolder(view);

            view.setTag(holder);
        }

        return view;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_support_header, null);

            final HeaderViewHolder holder = new HeaderViewHolder(view);

            view.setTag(holder);
        }

        // The holder is read back from the tag for both fresh and recycled views, so binding is
        // the same in either case.
        final HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
        // The cast holds because getView sends only TYPE_HEADER rows here and Header is the
        // subclass built with that type.
        final DocumentSupportData.Header data = (DocumentSupportData.Header)getItem(position);

        if(data != null && holder != null) {
            holder.headerTitle.setText(data.title);
        }

        return view;
    }

    private View getThemeDocumentView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_theme_document_item_layout, null);

            final ThemeDocumentViewHolder holder = new ThemeDocumentViewHolder(view);

            view.setTag(holder);
        }

        final ThemeDocumentViewHolder holder = (ThemeDocumentViewHolder) view.getTag();
        final DocumentSupportData.ThemeDocument data = (DocumentSupportData.ThemeDocument)getItem(position);

        if(data != null && holder != null) {
            // The subtitle colour comes from app resources; if the view has no Resources,
            // Color.GRAY is used instead.
            final Resources resources = holder.title.getResources();

            // Combines the publication name, periodical flag and colour with the item's issue
            // number and publication date into one styled line.
            final SpannableString issueAndDate = DocumentsBaseAdapter.formatIssueAndDate(
                    data.komPublishing.name, data.komPublishing.isPeriodical, data.komPublishing.color,
                    data.data.issueNumber, data.data.pubdate);

            final SpannableString title = DocumentsBaseAdapter.formatTitle(
                    data.data.title, data.data.subtitle, Color.BLACK,
                    resources != null ? resources.getColor(R.color.kom_documents_documentItem_subtitle) : Color.GRAY);

            holder.date.setText(issueAndDate);
            holder.title.setText(title);

            // The divider is shown only between consecutive theme documents
            if(position + 1 < getCount()) {
                // Both outcomes set visibility explicitly because a recycled row keeps the state
                // of its previous use. Example: rows [ThemeTitle, ThemeDocument, ThemeDocument,
                // BottomShadow] give position 1 a visible divider, since the next row is a theme
                // document. Position 2 gets none, since the next row is the shadow. The last row
                // never has one because position + 1 equals getCount().
                final DocumentSupportData nextData = getItem(position + 1);

                if(nextData.type == DocumentSupportData.TYPE_THEME_DOCUMENT) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                else {
                    holder.divider.setVisibility(View.GONE);
                }
            }
            else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private View getThemeTitleView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_theme_title_item_layout, null);

            final ThemeTitleViewHolder holder = new ThemeTitleViewHolder(view);

            view.setTag(holder);
        }

        final ThemeTitleViewHolder holder = (ThemeTitleViewHolder) view.getTag();
        final DocumentSupportData.ThemeTitle data = (DocumentSupportData.ThemeTitle)getItem(position);

        if(data != null && holder != null) {
            holder.titleView.setText(data.title);
        }

        return view;
    }

    private View getAudioView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_audio_item_layout, null);

            final AudioViewHolder holder = new AudioViewHolder(view);

            view.setTag(holder);
        }

        final AudioViewHolder holder = (AudioViewHolder) view.getTag();
        final DocumentSupportData.Audio data = (DocumentSupportData.Audio)getItem(position);

        if(data != null && holder != null) {
            // Title and duration come through Audio's delegating getters; the duration is
            // formatted by the same helper the video rows use.
            holder.titleTextView.setText(data.getTitle());
            holder.durationTextview.setText(VideosAdapter.getDurationString(data.getDuration()));
            holder.progressBar.setVisibility(View.GONE);

            // The thumbnail is a local file path, so Picasso loads it from a File rather than a
            // URL.
            final String thumb = data.data.getThumbnailPath();

            if (thumb != null) {
                Picasso.with(getContext()).load(new File(thumb)).into(holder.thumbnailImageView);
                holder.overflow.setVisibility(View.GONE);
            }
            else {
                // Cancelling first stops a pending load, started for this recycled view's earlier
                // row, from filling the image after it is cleared.
                Picasso.with(getContext()).cancelRequest(holder.thumbnailImageView);
                holder.thumbnailImageView.setImageDrawable(null);
            }
        }

        return view;
    }

    /**
     * Binds a related-document row exactly like a theme document row, but this layout has no
     * divider to manage.
     */
    public View getRelatedView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_related_item_layout, null);

            final RelatedViewHolder holder = new RelatedViewHolder(view);

            view.setTag(holder);
        }

        final RelatedViewHolder holder = (RelatedViewHolder) view.getTag();
        final DocumentSupportData.Related data = (DocumentSupportData.Related)getItem(position);

        if(data != null && holder != null) {
            final Resources resources = holder.title.getResources();

            final SpannableString issueAndDate = DocumentsBaseAdapter.formatIssueAndDate(
                    data.komPublishing.name, data.komPublishing.isPeriodical, data.komPublishing.color,
                    data.data.issueNumber, data.data.pubdate);

            final SpannableString title = DocumentsBaseAdapter.formatTitle(
                    data.data.title, data.data.subtitle, Color.BLACK,
                    resources != null ? resources.getColor(R.color.kom_documents_documentItem_subtitle) : Color.GRAY);

            holder.date.setText(issueAndDate);
            holder.title.setText(title);
        }

        return view;
    }

    /**
     * Unlike the other helpers, this one looks up every child view before building the holder and
     * throws Resources.NotFoundException if any is missing, so the video layout must contain all
     * six ids.
     */
    public View getVideoView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.kom_document_video_item_layout, null);

            if (view != null) {
                final TextView titleTextView = (TextView) view.findViewById(R.id.videos_title_textview);
                final TextView pubdateTextView = (TextView) view.findViewById(R.id.videos_pubdate_textview);
                final TextView durationTextview = (TextView) view.findViewById(R.id.videos_duration_textview);
                final ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.videos_image_thumbnail);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.videos_loader_progressbar);
                final View overflow = view.findViewById(R.id.videos_item_overflow);

                if (titleTextView != null && pubdateTextView != null && durationTextview != null
                        && thumbnailImageView != null && progressBar != null && overflow != null) {
                    final VideoViewHolder holder = new VideoViewHolder(titleTextView, pubdateTextView,
                            durationTextview, thumbnailImageView, progressBar, overflow);

                    view.setTag(holder);
                }
                else {
                    throw new Resources.NotFoundException();
                }
            }
        }

        if (view != null) {
            final VideoViewHolder holder = (VideoViewHolder) view.getTag();
            final DocumentSupportData.Video data = (DocumentSupportData.Video)getItem(position);

            if(data != null && holder != null) {

                // Every bind resets title, overflow, duration and date, so recycled rows never
                // show stale text.
                holder.titleTextView.setText(data.data.getTitle());
                holder.overflow.setVisibility(View.GONE);
                holder.durationTextview.setText(VideosAdapter.getDurationString(data.data.getDuration()));
                holder.pubdateTextView.setText(DateFormatter.formatTime(data.data.getPubDate(), false));

                // Without a thumbnail path the pending Picasso request is cancelled and the image
                // cleared, so a recycled row does not keep the previous video's picture.
                if (data.data.getThumbnailPath() != null) {
                    Picasso.with(getContext()).load(new File(data.data.getThumbnailPath())).into(holder.thumbnailImageView);
                }
                else {
                    Picasso.with(getContext()).cancelRequest(holder.thumbnailImageView);
                    holder.thumbnailImageView.setImageDrawable(null);
                }
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return DocumentSupportData.TYPES_COUNT;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == DocumentSupportData.TYPE_HEADER;
    }


    /**
     * Built only from views already checked to be non-null in getVideoView.
     */
    private static final class VideoViewHolder {
        @Nonnull
        public final TextView titleTextView;

        @Nonnull
        public final TextView pubdateTextView;

        @Nonnull
        public final TextView durationTextview;

        @Nonnull
        public final ImageView thumbnailImageView;

        @Nonnull
        public final ProgressBar progressBar;

        @Nonnull
        public final View overflow;

        private VideoViewHolder(@Nonnull TextView titleTextView,
                                @Nonnull TextView pubdateTextView,
                                @Nonnull TextView durationTextview,
                                @Nonnull ImageView thumbnailImageView,
                                @Nonnull ProgressBar progressBar,
                                @Nonnull View overflow) {
            this.titleTextView = titleTextView;
            this.pubdateTextView = pubdateTextView;
            this.durationTextview = durationTextview;
            this.thumbnailImageView = thumbnailImageView;
            this.progressBar = progressBar;
            this.overflow = overflow;
        }
    }

    private static final class AudioViewHolder {

        @Nonnull
        public final TextView titleTextView;

        @Nonnull
        public final TextView pubdateTextView;

        @Nonnull
        public final TextView durationTextview;

        @Nonnull
        public final ImageView thumbnailImageView;

        @Nonnull
        public final ProgressBar progressBar;

        @Nonnull
        public final View overflow;

        @Nonnull
        public final View border;

        public AudioViewHolder(@Nonnull View view) {
            this.titleTextView = (TextView) view.findViewById(R.id.audio_title_textview);
            this.pubdateTextView = (TextView) view.findViewById(R.id.audio_pubdate_textview);
            this.durationTextview = (TextView) view.findViewById(R.id.audio_duration_textview);
            this.thumbnailImageView = (ImageView) view.findViewById(R.id.audio_image_thumbnail);
            this.progressBar = (ProgressBar) view.findViewById(R.id.audio_loader_progressbar);
            this.overflow = view.findViewById(R.id.audio_item_overflow);
            this.border = view.findViewById(R.id.border_for_selection);
        }
    }

    public static final class RelatedViewHolder {

        @Nonnull
        public final TextView date;

        @Nonnull
        public final TextView title;

        private RelatedViewHolder(@Nonnull View view) {
            this.date = (TextView) view.findViewById(R.id.document_related_item_date_text);
            this.title = (TextView) view.findViewById(R.id.document_related_item_title_text);
        }
    }

    private static final class ThemeTitleViewHolder {

        @Nonnull
        public final TextView titleView;

        private ThemeTitleViewHolder(@Nonnull View view) {
            this.titleView = (TextView) view.findViewById(R.id.document_theme_title_text);
        }
    }

    /**
     * Uses the same date and title ids as RelatedViewHolder, plus a divider, so the theme document
     * layout must define those ids too.
     */
    public static final class ThemeDocumentViewHolder {

        @Nonnull
        public final TextView date;

        @Nonnull
        public final TextView title;

        @Nonnull
        public final View divider;

        private ThemeDocumentViewHolder(@Nonnull View view) {
            this.date = (TextView) view.findViewById(R.id.document_related_item_date_text);
            this.title = (TextView) view.findViewById(R.id.document_related_item_title_text);
            this.divider = view.findViewById(R.id.document_related_divider);
        }
    }

    public static final class HeaderViewHolder {

        @Nonnull
        public final TextView headerTitle;

        public HeaderViewHolder(@Nonnull View view) {
            headerTitle = (TextView) view.findViewById(R.id.kom_document_support_stick_header);
        }
    }

    /**
     * Keeps only the row root; the shadow row has no child views to bind.
     */
    public static final class ThemeBottomShadowViewHolder {

        @Nonnull
        public final View container;

        public ThemeBottomShadowViewHolder(@Nonnull View view) {
            container = view;
        }
    }
}
