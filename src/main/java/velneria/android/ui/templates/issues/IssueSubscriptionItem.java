/*
 * Mutable holder for two nullable path strings with plain getters and setters and no validation.
 * Both fields start as null until set.
 */
package velneria.android.ui.templates.issues;

import javax.annotation.Nullable;

/**
 * Информация о пути к скачанным данным о подписке
 */
public class IssueSubscriptionItem {
    @Nullable
    private String mThumbnailUrlPath;
    @Nullable
    private String mThumbnailListPath;

    @Nullable
    public String getThumbnailUrlPath() {
        return mThumbnailUrlPath;
    }

    public void setThumbnailUrlPath(@Nullable String mThumbnailPath) {
        this.mThumbnailUrlPath = mThumbnailPath;
    }

    @Nullable
    public String getThumbnailListPath() {
        return mThumbnailListPath;
    }

    public void setThumbnailListPath(@Nullable String thumbnailListPath) {
        this.mThumbnailListPath = thumbnailListPath;
    }

}
