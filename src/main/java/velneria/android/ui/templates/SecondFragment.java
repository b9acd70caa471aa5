/*
 * Test page that shows its start-page details and loads two fixed images. onCreateView inflates
 * the layout, keeps the two image views and writes a text built from the arguments. onResume
 * starts a fresh ImageManager that loads each URL, and the two listeners put the downloaded file
 * into its view on the UI thread. onStop closes the manager.
 */
package velneria.android.ui.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.PageManager.StartPageData;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.ImageManager;

// Constructors: no args
public class SecondFragment extends KomFragment implements IKomFragment {


    /**
     * Image URLs loaded into the first and second view on every resume.
     */
    @Nonnull public static final String URL_1 = "http://images.example/Issues.photo/CORP/2013/10/17/KMO_128908_01185_1_t206.jpg";
    @Nonnull public static final String URL_2 = "http://images.example/Issues.photo/CORP/2013/10/17/KMO_096855_02623_1_t206.jpg";

    @Inject
    IPageConnectivity mPageConnectivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View vi = inflater.inflate(R.layout.kom_testfragments, container, false);

        final TextView titleText = (TextView) vi.findViewById(R.id.testfragments_nameTextView);
        mImageView1 = (ImageView) vi.findViewById(R.id.testfragments_imageView1);
        mImageView2 = (ImageView) vi.findViewById(R.id.testfragments_imageView2);

        // Setting config info
        titleText.setText(createDisplayString());

        return vi;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A manager is created per resume, keyed by this page's incremental id, and closed in
        // onStop or when the next resume replaces it.
        if (mImageManager != null) {
            mImageManager.close();
        }
        mImageManager = new ImageManager(getIncrementalId(), mPageConnectivity);

        Toast.makeText(getActivity(), "Loading imageView 1", Toast.LENGTH_SHORT).show();
        // Ids 1 and 2 pass to the loader as view ids; the listeners ignore them, and each writes
        // only to its own ImageView.
        mImageManager.load(URL_1, 1, mImage1Listener);
        Toast.makeText(getActivity(), "Loading imageView 2", Toast.LENGTH_SHORT).show();
        mImageManager.load(URL_2, 2, mImage2Listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageManager.close();
        // Set to null so that the next onResume does not close it a second time.
        mImageManager = null;
    }

    private ImageLoader.IImageLoadingListener mImage1Listener = new ImageLoader.IImageLoadingListener() {
        @Override
        public void onImageLoaded(int viewID, @Nonnull String imagePath) {
            setImage(imagePath, mImageView1);
        }
    };

    private ImageLoader.IImageLoadingListener mImage2Listener = new ImageLoader.IImageLoadingListener() {
        @Override
        public void onImageLoaded(int viewID, @Nonnull String imagePath) {
            setImage(imagePath, mImageView2);
        }
    };

    private ImageManager mImageManager;

    private ImageView mImageView1;
    private ImageView mImageView2;

    private void setImage(@Nonnull String imagePath, final ImageView imageView) {
        Toast.makeText(getActivity(), "Image path: " + imagePath, Toast.LENGTH_SHORT).show();
        // Decoding happens on the calling thread; only the view update is posted to the UI thread.
        final Drawable pic = Drawable.createFromPath(imagePath);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(pic);
            }
        });
    }

    @Nonnull
    private String createDisplayString() {
        String act = "Second. ";
        // Re-reads the arguments instead of using getStartPageData, which gives the same data
        // restored in onAttach. Example: page "p1" with tag "documents" and incremental id 5 shows
        // "Second. PageId: p1", then "ETemplateType: documents" and "incrementalId: 5" on separate
        // lines.
        StartPageData startPageData = extractStartPageDataFromKomArguments();

        return act
                + "PageId: " + startPageData.pageId
                + "\nETemplateType: " + startPageData.templateType.tag
                + "\nincrementalId: " + getIncrementalId()
                ;
    }

}
