/*
 * Shows a dialog listing the subscription offers for one publishing, with a colored title bar and
 * an optional logo, and runs the purchase of the offer the user taps. initClass packs the offers
 * and display parameters into the arguments. onCreateDialog reads them back, letting saved state
 * win over arguments, and builds the view holder; onActivityCreated then loads the logo and fills
 * the list. A row tap opens a PurchaseWaitDialog, whose outcome dismisses this dialog and is
 * passed on to the ISubscriptionCallback if one is set.
 */
package velneria.android.ui.templates.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.images.ImageRequest;
import velneria.android.ui.templates.purchase.IPurchaseWaitCallback;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

import org.omich.velo.handlers.IListener;

public class SubscriptionDialogFragment extends DialogFragment
{
	/**
	 * Filled by the injector in onAttach and used for the logo download in onActivityCreated.
	 */
	@Inject
	IPageConnectivity mPageConnectivity;
	
	@Nonnull private static final String BF_DIALOG_PARAMS = "SubscriptionDialogFragment.BF_DIALOG_PARAMS";
	@Nonnull private static final String BF_DIALOG_LIST_ITEMS = "SubscriptionDialogFragment.BF_DIALOG_LIST_ITEMS";
	
	@Nonnull private SubscriptionAdapter mAdapter;
	@Nonnull private SupscriptionDialogFragmentItem mSupscriptionDialogFragmentItem;
	@Nonnull private ArrayList<SubscriptionItem> mItems;
	@Nonnull private SupscriptionDialogHolder mHolder;
	/**
	 * Set only through setCallback and never put in a bundle, so a fragment re-created from saved
	 * state has none; both callback paths check for null.
	 */
	@Nullable private ISubscriptionCallback mISubscriptionCallback;
	
	@Nonnull
	private SubscriptionAdapter.ISubscriptionAdapter mISubscriptionAdapter = new SubscriptionAdapter.ISubscriptionAdapter()
	{
		@Override
		public void purchaseIssue(@Nonnull PurchaseRequestData item)
		{
			// Passes the dialog item's incrementalId and routes the purchase outcome back through
			// mIPurchaseWaitCallback.
			PurchaseWaitDialog.initClass(mSupscriptionDialogFragmentItem.incrementalId,
										 getActivity().getFragmentManager(),
										 item,
										 mIPurchaseWaitCallback);
		}
	};
	
	@Nonnull
	private IPurchaseWaitCallback mIPurchaseWaitCallback = new IPurchaseWaitCallback()
	{
		// On either outcome the dialog is dismissed first and the caller is notified afterwards.
		@Override public void sucess()
		{
			dismiss();
			if (mISubscriptionCallback != null) {
				mISubscriptionCallback.success();
			}
		}
		
		@Override public void failure()
		{
			dismiss();
			if (mISubscriptionCallback != null) {
				mISubscriptionCallback.failure();
			}
		}
	};
	
	public static void initClass(@Nonnull FragmentManager fragmentManager,
								 @Nonnull List<SubscriptionItem> subscriptions,
								 @Nonnull SupscriptionDialogFragmentItem supscriptionDialogFragmentItem,
								 @Nonnull ISubscriptionCallback callback)
	{
		final Bundle args = new Bundle();
		// Copied into a new ArrayList because a Bundle stores Parcelable lists only as ArrayList.
		args.putParcelableArrayList(BF_DIALOG_LIST_ITEMS, new ArrayList<SubscriptionItem>(subscriptions));
		args.putParcelable(BF_DIALOG_PARAMS, supscriptionDialogFragmentItem);
		
		final SubscriptionDialogFragment dialog = new SubscriptionDialogFragment();
		// The callback is set on the instance rather than in the arguments, since
		// ISubscriptionCallback is not Parcelable.
		dialog.setCallback(callback);
		dialog.setArguments(args);
		// Shown with no tag, so the fragment cannot be found later by tag.
		dialog.show(fragmentManager, null);
	}
	
	public void setCallback(@Nonnull ISubscriptionCallback iSubscriptionCallback)
	{
		mISubscriptionCallback = iSubscriptionCallback;
	}
	
	/**
	 * The cast requires the host to be a SplashScreenActivity, and any other host throws
	 * ClassCastException. Injecting here fills mPageConnectivity before onActivityCreated needs
	 * it.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		((SplashScreenActivity)activity).inject(this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Arguments are read first and saved state second. After re-creation, the saved item,
		// which may hold a downloaded imageLocalPath, therefore replaces the original one.
		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(BF_DIALOG_PARAMS)) {
				mSupscriptionDialogFragmentItem =(SupscriptionDialogFragmentItem)args.getParcelable(BF_DIALOG_PARAMS);
			}
			if (args.containsKey(BF_DIALOG_LIST_ITEMS)) {
				mItems = args.getParcelableArrayList(BF_DIALOG_LIST_ITEMS);
			}
		}
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BF_DIALOG_PARAMS)) {
				mSupscriptionDialogFragmentItem = (SupscriptionDialogFragmentItem)savedInstanceState.getParcelable(BF_DIALOG_PARAMS);
			}
			if (savedInstanceState.containsKey(BF_DIALOG_LIST_ITEMS)) {
				mItems = savedInstanceState.getParcelableArrayList(BF_DIALOG_LIST_ITEMS);
			}
		}
		
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.kom_subscription_dialog_layout, null, false);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Removes the dialog's own title area, leaving the layout's title bar view, colored below,
		// as the only header.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// mHolder and mSupscriptionDialogFragmentItem must be set here, because onActivityCreated
		// and setLogoImage read both without checks.
		mHolder = new SupscriptionDialogHolder(view);
		mHolder.titleview.setBackgroundColor(mSupscriptionDialogFragmentItem.color);
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Called before the download so that a local path already known, such as one restored from
		// saved state, shows at once; the download listener calls it again with the new path.
		setLogoImage();
		
		if (mSupscriptionDialogFragmentItem.imageUrlPath != null) {
			new ImageRequest(mSupscriptionDialogFragmentItem.imageUrlPath,
							 -1,
							 mSupscriptionDialogFragmentItem.incrementalId,
							 mPageConnectivity)
				.execute(new IListener<String>()
				{
					@Override
					public void handle(@Nullable String imagePath)
					{
						// The result, which may be null, overwrites imageLocalPath; with null,
						// setLogoImage does nothing.
						mSupscriptionDialogFragmentItem.imageLocalPath = imagePath;
						setLogoImage();
					}
				});
		}
		
		// Built after mItems has been restored. createList keeps the offers' order, and
		// mISubscriptionAdapter links row taps to the purchase flow.
		mAdapter = new SubscriptionAdapter(
			getActivity(),
			mSupscriptionDialogFragmentItem.publishingId,
			SubscriptionAdapter.SubscriptionAdapterItem.createList(mItems),
			mSupscriptionDialogFragmentItem.color,
			mISubscriptionAdapter);
		mHolder.listview.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		final Dialog dialog = getDialog();
 	    WindowManager.LayoutParams lpw = dialog.getWindow().getAttributes();
 	    // On tablets the window gets a fixed width from resources; on other devices the dialog
 	    // keeps its default width.
 	    if (DimenTools.isTablet(getActivity())) {
 	    	lpw.width = (int)getActivity().getResources().getDimension(R.dimen.kom_subscription_dialog_width);
 	    }
 	    // Dims the activity behind the dialog by BG_DARK_BLURE_LOCKSCREEN, 0.8 on the platform's 0
 	    // to 1 scale.
 	    lpw.dimAmount = BG_DARK_BLURE_LOCKSCREEN;
 	    dialog.getWindow().setAttributes(lpw);
 	    dialog.setCancelable(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saves the current item, including any downloaded imageLocalPath, together with the
		// offers so that onCreateDialog can restore both.
		outState.putParcelable(BF_DIALOG_PARAMS, mSupscriptionDialogFragmentItem);
		outState.putParcelableArrayList(BF_DIALOG_LIST_ITEMS, mItems);
	}
	
	private void setLogoImage()
	{
		if (mSupscriptionDialogFragmentItem.imageLocalPath != null) {
			// Waits for the next draw pass so the title bar has its laid-out height, which sets
			// the logo's height.
			mHolder.root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
					// Removed at once, so the logo is decoded once per call rather than on every
					// redraw.
					mHolder.root.getViewTreeObserver().removeOnPreDrawListener(this);
					Bitmap bitmap = resizeBitmapByHeight(
						mSupscriptionDialogFragmentItem.imageLocalPath,
						mHolder.titleview.getHeight());
					// A null bitmap means the file could not be decoded or the height gave no
					// usable size. Picasso then loads the file straight into the image view, and a
					// load failure is ignored.
					if (bitmap != null) {
						mHolder.image.setImageBitmap(bitmap);
					} else {
						Picasso
							.with(getActivity())
							.load(new File(mSupscriptionDialogFragmentItem.imageLocalPath))
							.into(mHolder.image, new Callback()
							{
								@Override public void onSuccess() {}
								@Override public void onError() {}
							});
					}
					// Returning false cancels the current drawing pass.
					return false;
				}
			});
		}
	}
	
	/**
	 * Scales the decoded image to the given height while keeping its aspect ratio; for example, a
	 * 400 by 200 image with height 50 gives ratio 4 and width 100. With height 0 the ratio is
	 * infinite, width rounds to 0 and null is returned. Null is also returned when decoding fails.
	 */
	private Bitmap resizeBitmapByHeight(@Nonnull String imageLocalPath, int height)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(imageLocalPath);
		if (bitmap != null) {
			int heightBitmap = bitmap.getHeight();
			int widthBitmap = bitmap.getWidth();
			float ratio = (float)heightBitmap / (float)height;
			int width = Math.round((float)widthBitmap / ratio);
			if ((width>0) && (height>0)) {
				return Bitmap.createScaledBitmap(bitmap, width, height, false);
			}			
		}
		return null;
	}
	
	/**
	 * Display parameters of the dialog, carried through the arguments and saved state;
	 * imageLocalPath is the only field that changes after creation.
	 */
	public static final class SupscriptionDialogFragmentItem implements Parcelable
	{
		public static final Parcelable.Creator<SupscriptionDialogFragmentItem> CREATOR = new Parcelable.Creator<SupscriptionDialogFragmentItem>()
		{
			@Override
			public SupscriptionDialogFragmentItem createFromParcel(Parcel in)
			{
				// Reads the fields in the exact order writeToParcel writes them, so changing one
				// side without the other mixes up values.
				int publishingId = in.readInt();
				int color = in.readInt();
				int incrementalId = in.readInt();
				String imageUrlPath = in.readString();
				String imageLocalPath = in.readString();
				return (new SupscriptionDialogFragmentItem(publishingId,
														   color,
														   incrementalId,
														   imageUrlPath,
														   imageLocalPath));
			}
			
			@Override
			public SupscriptionDialogFragmentItem[] newArray(int size)
			{
				return new SupscriptionDialogFragmentItem[size];
			}
		};
		
		private final int publishingId;
		private final int color;
		private final int incrementalId;
		@Nullable private final String imageUrlPath;
		/**
		 * Not final because the logo download result replaces it.
		 */
		@Nullable private String imageLocalPath;
		
		public SupscriptionDialogFragmentItem(int newPublishingId,
											  int newColor,
											  int newIncrementalId,
											  @Nullable String newImageUrlPath,
											  @Nullable String newImageLocalPath)
		{
			publishingId = newPublishingId;
			color = newColor;
			incrementalId = newIncrementalId;
			imageUrlPath = newImageUrlPath;
			imageLocalPath = newImageLocalPath;
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(publishingId);
			dest.writeInt(color);
			dest.writeInt(incrementalId);
			dest.writeString(imageUrlPath);
			dest.writeString(imageLocalPath);
		}
	}
	
	/**
	 * Looks up the views once per dialog view. root receives the pre-draw listener, and titleview
	 * gives the logo its height and the dialog its color.
	 */
	public static final class SupscriptionDialogHolder
	{
		@Nonnull public RelativeLayout root;
		@Nonnull public View titleview;
		@Nonnull public ImageView image;
		@Nonnull public ListView listview;
		
		public SupscriptionDialogHolder(@Nonnull View view)
		{
			root = (RelativeLayout)view.findViewById(R.id.kom_subscription_dialog_inner_container);
			titleview = view.findViewById(R.id.kom_subscriptions_title_bar_view);
			image = (ImageView)view.findViewById(R.id.kom_subscriptions_dialog_image);
			listview = (ListView)view.findViewById(R.id.kom_subscriptions_dialog_listview);
		}
	}
	
	private final static float BG_DARK_BLURE_LOCKSCREEN = 0.8f;
}
