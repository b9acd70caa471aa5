/*
 * Sets up the activity's action bar with a custom search field and manages the soft keyboard for
 * it. The constructor restores a hide-keyboard flag, fills the field with the owner's query, shows
 * or hides the keyboard, and registers callbacks through ISearchActionbarController. These let the
 * owner open or close the keyboard, ask for a state bundle and report keyboard state. A search or
 * enter key press sends non-empty text to the owner and hides the keyboard. With no action bar
 * nothing is set up, mHolder stays null, and the keyboard helpers do nothing.
 */
package velneria.android.ui.templates.search;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.TextAnimateMarque;

import org.omich.velo.handlers.IListener;

public class SearchActionbarController {

    /**
     * Delay in milliseconds before showKeyboard tries again.
     */
    private static final int TRY_SHOW_KEYBOARD_DELEY = 100;
    @Nonnull
    private static final String BF_IS_NEED_HIDE_KEYBOARD = "SearchListViewController.BF_IS_NEED_HIDE_KEYBOARD";

    @Nonnull
    private Activity mActivity;
    @Nonnull
    private ISearchActionbarController mISearchActionbarController;
    /**
     * Set only when the activity has an action bar; showKeyboard and hideKeyboard check it for
     * null.
     */
    @Nullable
    private SearchActionbarControllerHolder mHolder;
    /**
     * When true the keyboard stays hidden at start; it is restored from the bundle and set from
     * the owner's keyboard-state callback.
     */
    private boolean mIsNeedHideKeyboard;

    /**
     * Builds a controller and keeps no reference; the instance lives on through the listeners it
     * registers.
     */
    public static void initSearchViewController(@Nonnull Activity activity, @Nullable Bundle savedInstanceState,
            @Nonnull ISearchActionbarController iSearchActionbarController, boolean isFirstStart) {

        new SearchActionbarController(activity, savedInstanceState, iSearchActionbarController, isFirstStart);
    }

    public SearchActionbarController(@Nonnull Activity activity, @Nullable Bundle savedInstanceState,
            @Nonnull ISearchActionbarController iSearchActionbarController, boolean isFirstStart) {

        mActivity = activity;
        mISearchActionbarController = iSearchActionbarController;

        // Restore runs before the start-up keyboard choice so that a saved hide request is
        // honoured.
        restoreStateBundle(savedInstanceState);

        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
                    R.color.kom_application_actionbar_default_background_color)));
            actionBar.setCustomView(R.layout.kom_search_actionbar_customview_layout);

            View view = actionBar.getCustomView();

            mHolder = new SearchActionbarControllerHolder(view);

            mHolder.editText.setText(mISearchActionbarController.getSearchQuery());

            // показываем или прячем клавиатуру при старте
            if (mIsNeedHideKeyboard || !isFirstStart) {
                // The keyboard opens only on a first start with no hide request; a restore with
                // the flag false but isFirstStart false still hides it.
                mHolder.editText.clearFocus();
                hideKeyboard();
            } else {
                showKeyboard();
            }

            // обрабатываем нажатие Enter и Search
            mHolder.editText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events act, so one press sends the query once, not on both
                    // down and up. Returning false lets the field's own key handling run too.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_SEARCH: // 84
                            case KeyEvent.KEYCODE_ENTER: // 66
                                String searchQuery = mHolder.editText.getText().toString();
                                // Empty text is not sent, but the keyboard is hidden either way.
                                if (!searchQuery.isEmpty()) {
                                    mISearchActionbarController.sendSearchQuery(searchQuery);
                                }
                                hideKeyboard();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // тут мы даём возможность показывать клавиатуру внешниму потребителю класса 
            mISearchActionbarController.setHideKeyboardListener(new IHideKeyboardListener() {

                @Override
                public void show() {
                    showKeyboard();
                }

                @Override
                public void hide() {
                    hideKeyboard();
                }
            });

            // слушаем событие снаружи при желании сохранить данные в бандл
            mISearchActionbarController.setOnSaveInstanceStateListener(new SearchFragment.ISearchFragmentSavedInstanceStateListener() {

                @Override
                @Nonnull
                public Bundle getStateBundle() {
                    return createStateBundle();
                }
            });
            
            mISearchActionbarController.setOnStateKeyboardListener(new IListener<Boolean>() {

                @Override
                public void handle(@Nullable Boolean data) {
                    // The owner reports whether the keyboard should be open; the inverse is
                    // stored, so true gives no hide request at the next start.
                    mIsNeedHideKeyboard = !data.booleanValue();
                }
            });

            TextAnimateMarque.setMarqueActionBarTitle(mActivity);
        }
    }

    @Nonnull
    public Bundle createStateBundle() {
        Bundle onSaveInstanceStateBundle = new Bundle();
        onSaveInstanceStateBundle.putBoolean(BF_IS_NEED_HIDE_KEYBOARD, mIsNeedHideKeyboard);
        return onSaveInstanceStateBundle;
    }

    private void restoreStateBundle(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(BF_IS_NEED_HIDE_KEYBOARD)) {
                mIsNeedHideKeyboard = savedInstanceState.getBoolean(BF_IS_NEED_HIDE_KEYBOARD);
            }
        }
    }

    /**
     * Focuses the field now and again on the next pre-draw pass, then asks the input method to
     * show the keyboard. The listener removes itself, so each call asks once, apart from the
     * retries below.
     */
    private void showKeyboard() {
        if (mHolder != null) {

            mHolder.editText.requestFocus();
            mHolder.editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mHolder.editText.getViewTreeObserver().removeOnPreDrawListener(this);
                    mHolder.editText.requestFocus();
                    mHolder.editText.setFocusableInTouchMode(true);

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT marks the request as not made directly by the user.
                    boolean isShowed = imm.showSoftInput(mHolder.editText, InputMethodManager.SHOW_IMPLICIT);
                    // Each retry runs showKeyboard again after 100 ms and registers a new pre-draw
                    // listener. Retries continue only while the window has no focus yet and the
                    // activity is not finishing.
                    if (!isShowed && !mHolder.editText.hasWindowFocus() && !mActivity.isFinishing()) {
                        // если не получилось показать - пробуем ещё раз
                        mHolder.editText.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showKeyboard();
                            }
                        }, TRY_SHOW_KEYBOARD_DELEY);
                    }
                    // Returning false skips drawing this frame.
                    return false;
                }
            });
        }
    }

    /**
     * Hiding uses the field's window token; the flag 0 adds no conditions to the hide.
     */
    private void hideKeyboard() {
        if (mHolder != null) {
            InputMethodManager imanager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imanager.hideSoftInputFromWindow(mHolder.editText.getWindowToken(), 0);
        }
    }

    /**
     * The owner implements this: it supplies the start query, receives submitted queries, and is
     * handed callbacks for keyboard control, keyboard state and state saving.
     */
    public static interface ISearchActionbarController {

        public void setHideKeyboardListener(@Nonnull IHideKeyboardListener iHideKeyboardListener);

        public void setOnSaveInstanceStateListener(SearchFragment.ISearchFragmentSavedInstanceStateListener searchListViewController);

        // заполнение начальной строки из внешности
        @Nonnull
        public String getSearchQuery();

        // отправка данных о том, что мы нажали на поиск
        public void sendSearchQuery(@Nonnull String searchQuery);
        
        public void setOnStateKeyboardListener(@Nonnull IListener<Boolean> listener);
    }

    /**
     * Handed to the owner so it can open or close the keyboard for the search field.
     */
    public static interface IHideKeyboardListener {

        public void show();

        public void hide();
    }

    /**
     * Finds the search field inside the action bar's custom view.
     */
    private static final class SearchActionbarControllerHolder {

        @Nonnull
        public EditText editText;

        private SearchActionbarControllerHolder(@Nonnull View view) {
            editText = (EditText) view.findViewById(R.id.kom_search_actionbar_customview_edittext);
        }
    }
}
