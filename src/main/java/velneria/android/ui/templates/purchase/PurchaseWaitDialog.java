/*
 * A modal progress dialog that runs one purchase request and reports the result to an
 * IPurchaseWaitCallback. initClass or initClassEx puts the request data and incremental id into
 * the arguments and shows the fragment. onCreate restores them, builds a PurchaseManager and
 * starts loading. On success, a short AsyncTask delay leads either to a MessageDialogFragment that
 * closes into sendAnswer, or to sendAnswer directly; on failure, sendAnswer runs at once.
 * sendAnswer dismisses the dialog and maps the stored PurchaseItem to sucess or failure.
 */
package velneria.android.ui.templates.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.utils.view.DisplayTools;
import velneria.android.ui.utils.view.MessageDialogFragment;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

import org.omich.velo.handlers.IListenerVoid;

public class PurchaseWaitDialog extends DialogFragment
{
  private static final String BF_PURCHASE_REQUEST_DATA = "PurchaseResultDialog.BF_PURCHASE_REQUEST_DATA";
  private static final String BF_PURCHASE_ITEM = "PurchaseResultDialog.BF_PURCHASE_ITEM";
  private static final String BF_INCRIMENTAL_ID = "PurchaseResultDialog.BF_INCRIMENTAL_ID";

  /**
   * Static, so all instances share it; each onCreate overwrites it from the arguments or the saved
   * state.
   */
  private static int mIncrimentalId;

  /**
   * The window dim amount behind the dialog, applied in onStart, on a scale where 0 is no dimming
   * and 1 is fully dark.
   */
  private static final float BG_DARK_BLURE_LOCKSCREEN = 0.8f;
  private static final int TIME_SLEEP = 100; // 0,1 c

  @Nonnull private IPurchaseWaitCallback mCallback;
  @Nonnull private FragmentManager mFragmentManager;
  @Nonnull private PurchaseManager mPurchaseManager;
  @Inject IPageConnectivity mPageConnectivity;

  @Nonnull private PurchaseItem mPurchaseItem; // нужно для того чтобы пережить ротации
  @Nonnull private PurchaseRequestData mPurchaseRequestData; // нужно для того чтобы пережить ротации

  private PurchaseAsyncTask mAsyncTask;

  public static PurchaseWaitDialog dialog;
  public static Bundle args;

  /**
   * Always creates a new dialog and replaces the static reference. The local Bundle shadows the
   * static args field, which stays untouched.
   */
  public static void initClass(int incrimentalId,@Nonnull FragmentManager fragmentManager,@Nonnull PurchaseRequestData purchaseRequestData,@Nonnull IPurchaseWaitCallback callback)
  {
    mIncrimentalId = incrimentalId;
    Bundle args = new Bundle();
    Log.d("PWaitDialog 64", "item.purchaseID: "+purchaseRequestData.purchaseID);
    args.putSerializable(BF_PURCHASE_REQUEST_DATA,purchaseRequestData);
    args.putInt(BF_INCRIMENTAL_ID,incrimentalId);
    dialog = new PurchaseWaitDialog(fragmentManager,callback);
    dialog.setArguments(args);
    dialog.show(fragmentManager, null);
  }

  /**
   * Builds the dialog only when none exists. Later calls show the existing instance with its
   * original request data, fragment manager and callback, and ignore the new arguments.
   */
  public static void initClassEx(int incrimentalId,@Nonnull FragmentManager fragmentManager,@Nonnull PurchaseRequestData purchaseRequestData,@Nonnull IPurchaseWaitCallback callback)
  {
    if (dialog == null)
    {
      mIncrimentalId = incrimentalId;
      args = new Bundle();
      Log.d("PWaitDialog 80", "item.purchaseID: "+purchaseRequestData.purchaseID);
      args.putSerializable(BF_PURCHASE_REQUEST_DATA,purchaseRequestData);
      args.putInt(BF_INCRIMENTAL_ID,incrimentalId);
      dialog = new PurchaseWaitDialog();
      dialog.mFragmentManager = fragmentManager;
      dialog.mCallback = callback;
      dialog.setArguments(args);
    }
    dialog.show(fragmentManager, null);
  }


  public PurchaseWaitDialog()
  {
    mFragmentManager = null;
    mCallback = null;
  }

  public PurchaseWaitDialog(@Nonnull FragmentManager fragmentManager,@Nonnull IPurchaseWaitCallback callback)
  {
    if (callback == null)
      throw new NullPointerException();
    mFragmentManager = fragmentManager;
    mCallback = callback;
  }




  /**
   * Injection fills mPageConnectivity before onCreate uses it; the cast requires the host activity
   * to be a SplashScreenActivity.
   */
  @Override public void onAttach(Context context)
  {
    super.onAttach(context);
    Activity activity = getActivity();
    if (activity != null)
    {
      ((SplashScreenActivity)activity).inject(this);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setCancelable(false);
    setStyle(STYLE_NO_TITLE, R.style.PurchaseWaitDialogStyle);
    // A retained instance survives configuration changes without onCreate running again, so the
    // request is sent once per instance.
    this.setRetainInstance(true);
    Bundle args = getArguments();
    if (args != null)
    {
      if (args.containsKey(BF_PURCHASE_REQUEST_DATA))
      {
        mPurchaseRequestData = (PurchaseRequestData)args.getSerializable(BF_PURCHASE_REQUEST_DATA);
        Log.d("PWDialog 137", "mPurchaseRequestData.purchaseID: "+ mPurchaseRequestData.purchaseID);
      }
      if (args.containsKey(BF_PURCHASE_ITEM))
        mPurchaseItem = (PurchaseItem)args.getSerializable(BF_PURCHASE_ITEM);
      if (args.containsKey(BF_INCRIMENTAL_ID))
        mIncrimentalId = args.getInt(BF_INCRIMENTAL_ID);
    }

    // Saved state is read after the arguments, so its values win wherever both hold the same key.
    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey(BF_PURCHASE_REQUEST_DATA))
      {
        mPurchaseRequestData = (PurchaseRequestData)savedInstanceState.getSerializable(BF_PURCHASE_REQUEST_DATA);
        Log.d("PWDialog 154", "mPurchaseRequestData.purchaseID: "+ mPurchaseRequestData.purchaseID);
      }
      if (savedInstanceState.containsKey(BF_PURCHASE_ITEM))
        mPurchaseItem = (PurchaseItem)savedInstanceState.getSerializable(BF_PURCHASE_ITEM);
      if (savedInstanceState.containsKey(BF_INCRIMENTAL_ID))
        mIncrimentalId = savedInstanceState.getInt(BF_INCRIMENTAL_ID);
    }

    // Every onCreate creates a manager and sends the request; mPageConnectivity must already have
    // been injected in onAttach.
    mPurchaseManager = new PurchaseManager(mIncrimentalId,mPageConnectivity,mPurchaseEventListener);
    Log.d("PWDialog 172", "mPurchaseRequestData.purchaseID: "+ mPurchaseRequestData.purchaseID);
    mPurchaseManager.load(mPurchaseRequestData);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
  {
    // The default DialogFragment returns no view here, so the layout is inflated and its holder is
    // kept in the view's tag.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (view == null)
    {
      view = inflater.inflate(R.layout.kom_purchase_wait_dialog_fragment, null, false);
      view.setTag(new PurchaseDialogHolder(view));
    }
    PurchaseDialogHolder holder = (PurchaseDialogHolder)view.getTag();
    holder.root.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    return view;
  }


  @Override public void onStart()
  {
    super.onStart();

    //устанавливаем ориентацию на весь диалог
    if (DimenTools.isTablet(getActivity()))
    {
      // On tablets the current orientation is locked while the dialog is visible, so the sensor
      // can only flip within landscape or within portrait; onStop releases the lock.
      DisplayTools.Orientation orientation = DisplayTools.getDisplatOrientation(getActivity());
      getActivity().setRequestedOrientation(orientation == DisplayTools.Orientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }


    //регулируем blure factor
    Dialog dialog = this.getDialog();
    if (dialog != null)
    {
      WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
      wlp.dimAmount = BG_DARK_BLURE_LOCKSCREEN;
      dialog.getWindow().setAttributes(wlp);
    }
  }

  @Override public void onStop()
  {
    super.onStop();
    // Cancelling stops the delayed success step, so no message or answer follows once the dialog
    // has stopped.
    if (mAsyncTask != null)
      mAsyncTask.cancel(true);
    if (DimenTools.isTablet(getActivity()))
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  @Override public void onDestroyView()
  {
    // Clearing the dismiss message keeps the retained dialog from being dismissed when its view is
    // torn down on a configuration change.
    if (getDialog() != null && getRetainInstance())
      getDialog().setDismissMessage(null);
    super.onDestroyView();
  }

  @Override public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putSerializable(BF_PURCHASE_REQUEST_DATA,mPurchaseRequestData);
    outState.putSerializable(BF_PURCHASE_ITEM,mPurchaseItem);
    outState.putInt(PurchaseWaitDialog.BF_INCRIMENTAL_ID,PurchaseWaitDialog.mIncrimentalId);
  }


  // Обработчик ответа от сервера
  private PurchaseManager.IPurchaseReceiverCallback mPurchaseEventListener = new PurchaseManager.IPurchaseReceiverCallback()
  {
    @Override public void success(@Nonnull final PurchaseItem item)
    {
      // The item is stored first so sendAnswer can read its errorCode later, even when it runs
      // after a message dialog.
      mPurchaseItem = item;
      mAsyncTask = new PurchaseAsyncTask(new IListenerVoid()
      {
        @Override public void handle()
        {
          // A positive errorCode with a non-empty errorMessage shows the error, and a code of zero
          // or less with a non-empty message shows that message; anything else answers at once.
          // For example, errorCode 3 with an empty errorMessage skips both and ends in failure,
          // while errorCode 0 with an empty message ends in sucess. Whichever string is tested
          // must be non-null.
          if (item.errorCode > 0 && !item.errorMessage.isEmpty())
            MessageDialogFragment.initClass(mFragmentManager, item.errorMessage, mIMessageDialogCallback);
          else if (item.errorCode <= 0 && !item.message.isEmpty())
            MessageDialogFragment.initClass(mFragmentManager,item.message,mIMessageDialogCallback);
          else
            sendAnswer();
        }
      });
      mAsyncTask.execute();
    }

    // No item is stored here, so the result is failure unless an earlier success or restored state
    // left an item with errorCode zero or less.
    @Override public void failure()
    {
      sendAnswer();
    }
  };

  /**
   * Invoked by the MessageDialogFragment; it ends the flow the same way as the path with no
   * message.
   */
  @Nonnull private MessageDialogFragment.IMessageDialogCallback mIMessageDialogCallback = new MessageDialogFragment.IMessageDialogCallback()
  {
    @Override public void handle()
    {
      sendAnswer();
    }
  };

  private void sendAnswer()
  {
    // The dialog is dismissed before the callback runs. Success needs a stored item with errorCode
    // zero or less, so a null item counts as failure.
    dismiss();
    if (mPurchaseItem != null && mPurchaseItem.errorCode <= 0)
      mCallback.sucess();
    else
      mCallback.failure();
  }

  /**
   * Kept in the root view's tag so onCreateView can reach its views without a second lookup.
   */
  private static final class PurchaseDialogHolder
  {
    @Nonnull public ProgressBar progressbar;
    @Nonnull public View root;

    private PurchaseDialogHolder(@Nonnull View view)
    {
      progressbar = (ProgressBar)view.findViewById(R.id.kom_purchase_wait_dialog_progressbar);
      root = view.findViewById(R.id.kom_purchase_wait_dialog_root_view);
    }
  }

  private static final class PurchaseAsyncTask extends AsyncTask<Void,Void,Void>
  {
    private IListenerVoid mListenerVoid;

    private PurchaseAsyncTask(IListenerVoid listenerVoid)
    {
      mListenerVoid = listenerVoid;
    }

    /**
     * Only sleeps for TIME_SLEEP milliseconds; an interrupt from cancel(true) is caught and the
     * task returns early.
     */
    @Override protected Void doInBackground(Void... params)
    {
      try
      {
        Thread.sleep(TIME_SLEEP);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      return null;
    }

    @Override protected void onPostExecute(Void aVoid)
    {
      // Runs on the main thread; the check keeps a task cancelled in onStop from calling the
      // handler.
      if (!isCancelled())
        mListenerVoid.handle();
    }
  }

}
