/*
 * Runs in-app page navigation inside one container view. Each opened link is wrapped with a unique
 * page id and pushed on a link stack, while a fragment for its template type replaces the
 * container, usually through a back-stack transaction. Pages also get an incremental id from a
 * shared generator, kept in a map by unique id; it is refreshed whenever a page is pushed or
 * returned to, and the top page's id is used to drop its listeners through IPageConnectivity.
 * Pushes and back navigation update the drawer toggle and post PageChangedEvent on the Otto bus.
 * The stack, id map, counters and drawer flag round-trip through createStateBundle and the
 * constructor.
 */
package velneria.android.ui.modelmanagers;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.SecondFragment;
import velneria.android.ui.templates.audio.AudioFragment;
import velneria.android.ui.templates.document.DocumentFragment;
import velneria.android.ui.templates.documents.DocumentsFragment;
import velneria.android.ui.templates.favorites.FavoritesFragment;
import velneria.android.ui.templates.galleries.GalleriesFragment;
import velneria.android.ui.templates.issues.IssuesFragment;
import velneria.android.ui.templates.search.SearchFragment;
import velneria.android.ui.templates.video.VideoFragment;
import velneria.android.ui.templates.videos.VideosFragment;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;
import velneria.android.ui.viewcontrollers.drawer.IDrawerToogleHolder;

import org.omich.velo.handlers.IListenerVoid;

import timber.log.Timber;

/**
 * Link clicks enter through handleLinkClick or jumpoverLinkClick, which feed the public openPage;
 * back presses go through onBackPressed, popFromStack and activityHandler.
 */
public class PageManager implements IPageManager {

    /**
     * Sentinel for "no unique id": it marks a missing saved value in restoreLastUniquePageId and
     * fills EMPTY_START_PAGE_DATA.
     */
    public static final int UNDEFINED_UNIQUE_PAGE_ID = -1;
    /**
     * Starting value of mLastUniquePageId, so the first page gets unique id 1; the empty
     * placeholder link pushed in openPage also uses this id.
     */
    public static final int PRE_FIRST_FIRST_UNIQUE_PAGE_ID = 0;
    public static final int UNDEFINED_INCREMENTAL_ID = -1;

    /**
     * Key under which the caller's request bundle is put into the new fragment's arguments.
     */
    public static final String BF_BUNDLE_FRAGMENT = "PageManager.BF_BUNDLE_FRAGMENT";
    private static final String LOG_TAG = "velneria.android.ui";

    /**
     * When true, the drawer indicator stays visible even with more than one link stacked; it is
     * reset by every openPage call and taken back from the new top link after pops.
     */
    private boolean mKeepHomeAsDrawerIndicator;

    /**
     * Stack policies for openPage: TOTAL clears everything first, LAST replaces the top page, NONE
     * pushes on top.
     */
    public final static int REJECT_STACK_TOTAL = 1;
    public final static int REJECT_STACK_LAST = 2;
    public final static int REJECT_STACK_NONE = 3;

    /**
     * Keys for the Bundle written by createStateBundle and read back in the constructor.
     */
    public static final String BF_LINKS_STACK = "linksStack";
    public static final String BF_INCREMENTAL_IDS_BY_PAGE_ID = "incrementalIdsByPageId";
    public static final String BF_LAST_UNIQUE_PAGE_ID = "lastUniquePageId";
    public static final String BF_START_PAGE_NODE_ID = "startPageNodeId";
    public static final String BF_START_PAGE_KEEPHOMEASDRAWERINDICATOR = "keepHomeAsDrawerIndicator";

    /**
     * Set once, from the first link opened with isStartNodeLink while still null;
     * isOpenedFromStartNode compares against it.
     */
    private @Nullable String mStartPageNodeId;

    @Nonnull
    @Inject Bus mBus;
    @Nonnull
    @Inject Config mConfig;
    @Nonnull
    @Inject PagesDataManager mPagesDataManager;
    @Nonnull
    @Inject IPageConnectivity mPageConnectivity;
    /**
     * Shared counter whose last value becomes a page's incremental id; each increment call
     * advances it by one.
     */
    @Inject @Nonnull IPageIncrementalIdGenerator mPageIncrementalIdGenerator;

    @Nonnull
    private final SparseArray<Integer> mIncrementalIdsByUniquePageId = new SparseArray<>();

    /**
     * Current page is at the top; placeholder links with unique id 0 may sit under the first page
     * and under each DOCUMENT page.
     */
    @Nonnull
    private final Stack<WrappedNodeLink> mLinksStack = new Stack<>();
    /**
     * Last unique id handed out; only ever increased, except when restored from a saved state.
     */
    private int mLastUniquePageId = PRE_FIRST_FIRST_UNIQUE_PAGE_ID;

    @Nonnull
    private final Activity mActivity;

    /**
     * View id whose fragment is replaced on each page open and looked up by getCurrentFragment.
     */
    private final int mContainerViewId;

    public PageManager(@Nonnull SplashScreenActivity activity, int containerViewId, @Nullable Bundle savedInstanceState) {
        // The field is still null here, before activity.inject(this) runs, so a default generator
        // is created first.
        if(mPageIncrementalIdGenerator == null){
            mPageIncrementalIdGenerator = new PageIncrementalIdGenerator();
        }
        // Injection has to come before the restore below, because restoreLinksStack goes through
        // clearLinksStack, which calls mPagesDataManager.
        activity.inject(this);

        mActivity = activity;
        mContainerViewId = containerViewId;

        // After the saved values are read back, updateIncrementalPageIdOfTop gives the restored
        // top page a fresh incremental id.
        if (savedInstanceState != null) {
            restoreLinksStack(savedInstanceState);
            restoreIncrementalIdsByUniqueIds(savedInstanceState);
            restoreLastUniquePageId(savedInstanceState);
            restoreStartPageNodeId(savedInstanceState);
            restoreStartPageKeepHomeAsDrawerIndicator(savedInstanceState);
            updateIncrementalPageIdOfTop();
        }

        // A failed bus registration is only logged, so construction still completes.
        try {
            mBus.register(this);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Bad registration - " + e.getMessage());
        }
    }

    @Nullable
    public String getStartPageNodeId() {
        return mStartPageNodeId;
    }

    @Override
    public int getCurrentPageIncrementalId() {
        // Uses the most recently issued unique id, not the top of the link stack; an id is created
        // if that page has none yet.
        int currentIncrementalId = getPageIncrementalId(mLastUniquePageId);
        return currentIncrementalId;
    }

    @Override
    public int getPageIncrementalId(int uniquePageId) {
        // Lazily assigns an id: if page 5 has no entry and the generator's last value is 7, it is
        // advanced to 8 and 8 is stored and returned.
        Integer incrementalId = mIncrementalIdsByUniquePageId.get(uniquePageId);
        if (incrementalId == null) {
            increaseIncrementalIdForPageId(uniquePageId);
            incrementalId = mIncrementalIdsByUniquePageId.get(uniquePageId);
        }
        return incrementalId.intValue();
    }

    /**
     * Unlike getNextUniqueId, this also assigns the new page a fresh incremental id.
     */
    @Override
    public int generateNextUniquePageId() {
        mLastUniquePageId++;
        increaseIncrementalIdForPageId(mLastUniquePageId);
        return mLastUniquePageId;
    }

    @Override
    public int updatePageIncrementalId(int uniquePageId) {
        // Either way the generator advances exactly once and the returned value is the new one;
        // the absent case goes through getPageIncrementalId to do so.
        final Integer incrementalId = mIncrementalIdsByUniquePageId.get(uniquePageId);
        if (incrementalId == null) {
            return getPageIncrementalId(uniquePageId);
        } else {
            increaseIncrementalIdForPageId(uniquePageId);
            return mIncrementalIdsByUniquePageId.get(uniquePageId).intValue();
        }
    }

    @Override
    public void handleLinkClick(@Nonnull INodeLink link) {
        openPage(link, null, REJECT_STACK_NONE, false, false, false);
    }

    @Override
    public void handleLinkClickWithKeepHomeAsDrawerIndicator(@Nonnull INodeLink link) {
        openPage(link, null, REJECT_STACK_NONE, true, false, false);
    }

    @Override
    public void handleLinkClick(@Nonnull INodeLink link, boolean isKey) {
        openPage(link, null, REJECT_STACK_NONE, false, false, isKey);
    }

    @Override
    public void handleLinkClick(@Nonnull INodeLink link, @Nullable Bundle requestData) {
        openPage(link, requestData, REJECT_STACK_NONE, false, false, false);
    }

    /**
     * The other handleLinkClick overloads fill in defaults here: no request data,
     * REJECT_STACK_NONE, no drawer flag, not a start link and not a key.
     */
    @Override
    public void handleLinkClick(@Nonnull INodeLink link, @Nullable Bundle requestData, int rejectStackLevel, boolean keepHomeAsDrawerIndicator, boolean isStartNodeLink, boolean isKey) {
        openPage(link, requestData, rejectStackLevel, keepHomeAsDrawerIndicator, isStartNodeLink, isKey);
    }

    @Override
    public void jumpoverLinkClick(@Nonnull INodeLink link) {
        // replaces the top page instead of adding a new one
        openPage(link, null, REJECT_STACK_LAST, false, false, false);
    }

    /**
     * Like the one-argument form, but it passes request data and the drawer flag through.
     */
    @Override
    public void jumpoverLinkClick(@Nonnull INodeLink link, @Nullable Bundle requestData, boolean keepHomeAsDrawerIndicator) {
        openPage(link, requestData, REJECT_STACK_LAST, keepHomeAsDrawerIndicator, false, false);
    }

    @Override
    public boolean isOpenedFromStartNode(int pageId) {
        // True only when the link directly below the page with this unique id has the start node's
        // id; a page at the bottom of the stack never qualifies.
        boolean isOpeenedFromStartNode = false;

        WrappedNodeLink currentPage = null;

        // Stops at the first stacked link carrying this unique id.
        for(WrappedNodeLink wrappedNodeLink : mLinksStack) {
            if (wrappedNodeLink.getUniquePageId() == pageId) {
                currentPage = wrappedNodeLink;
                break;
            }
        }

        if (currentPage != null) {
            final int position = mLinksStack.indexOf(currentPage);

            if (position > 0) {
                final WrappedNodeLink openNode = mLinksStack.get(position - 1);
                if (mStartPageNodeId != null && mStartPageNodeId.equals(openNode.getId())) {
                    isOpeenedFromStartNode = true;
                }
            }
        }

        return isOpeenedFromStartNode;
    }

    @Nonnull
    @Override
    public FragmentTransaction createFragmentTransaction() {
        // The transaction is already added to the back stack with no name; the caller must commit
        // it, and mLinksStack is not touched.
        final FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);

        return fragmentTransaction;
    }

    public boolean isOpenedSomewhere() {
        // Counts placeholder links too.
        return mLinksStack.size() > 0;
    }

    public void openPage(@Nonnull INodeLink link, @Nullable Bundle requestData,
                          int rejectStackLevel, boolean keepHomeAsDrawerIndicator, boolean isStartNodeLink, boolean isKey) {

        Timber.i("PageManager.openPage(): " + link.getTemplateType().toString());
        // Only the first start link is remembered; later ones leave mStartPageNodeId unchanged.
        if (isStartNodeLink && mStartPageNodeId == null) {
            mStartPageNodeId = link.getId();
        }

        // The flag is updated even when the link below turns out to be the current page.
        mKeepHomeAsDrawerIndicator = keepHomeAsDrawerIndicator;

        final boolean ifTheSameAsLast = ifTheSameAsLast(link);
        // Reopening the page already on top (same id and template type) does nothing else: no
        // push, no event, no transaction.
        if (!ifTheSameAsLast) {
            // Listeners are dropped while the old top is still on the stack, before it is covered
            // or removed.
            removeListenersOfLastPage();

            if (rejectStackLevel == REJECT_STACK_TOTAL) {
                clearStack();
            } else if (rejectStackLevel == REJECT_STACK_LAST) {
                removeLastFragmentFromStack();
            }


            // Read after the reject step, so after REJECT_STACK_TOTAL the new fragment is
            // committed without a back-stack entry.
            final boolean firstElementAdding = mLinksStack.isEmpty();

            // Example: from an empty stack, opening DOCUMENTS link A gives [0, A=1]; then opening
            // DOCUMENT link B gives [0, A=1, 0, B=2]. Each placeholder push also posts a
            // PageChangedEvent and takes an incremental id for key 0.
            if (link.getTemplateType().equals(ETemplateType.DOCUMENT) || mLinksStack.isEmpty()) {
                pushToStack(PRE_FIRST_FIRST_UNIQUE_PAGE_ID, NodeLink.empty(), false, false);
            }

            // Only increments the counter; pushToStack then assigns the incremental id.
            final int uniquePageId = getNextUniqueId();
            pushToStack(uniquePageId, link, isKey, keepHomeAsDrawerIndicator);

            // The first page is committed without addToBackStack, so the back stack holds one
            // entry fewer than the pages opened.
            openPage(!firstElementAdding,
                        link.getTemplateType(),
                            new StartPageData(uniquePageId, link.getId(), link.getTemplateType(), link.getTitle(), link.getPublishingId()),
                                requestData);
        }
    }

    public boolean onUpPressed() {
        final KomFragment currentFragment = getCurrentFragment();
        // False when no fragment is in the container.
        return currentFragment != null && currentFragment.onUpPressed();
    }

    @Override
    public void onBackPressed(@Nonnull IListenerVoid activityHandler) {
        final KomFragment currentFragment = getCurrentFragment();

        // The fragment gets the first chance; if it consumes the press, the event is logged and
        // the link stack stays unchanged.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            popFromStack(activityHandler);
        }
        else{
            FlurryAgent.logEvent(mActivity.getResources().getString(R.string.event_template_back_button));
        }
    }

    @Nonnull
    public Bundle createStateBundle() {
        // Writes the same five values the constructor reads back when given this bundle.
        final Bundle outState = new Bundle();
        storeLinksStack(outState);
        storeIncrementalIdsByPageId(outState);
        storeLastUniquePageId(outState);
        storeStartPageNodeId(outState);
        storeStartPageKeepHomeAsDrawerIndicator(outState);
        return outState;
    }

    private int getNextUniqueId() {
        mLastUniquePageId++;
        return mLastUniquePageId;
    }

    private void clearStack() {
        final FragmentManager fm = mActivity.getFragmentManager();

        // popBackStack only queues a pop, so the count read in the condition stays the same and
        // one pop is requested per entry.
        for (int i=0;i<fm.getBackStackEntryCount();i++) {
            fm.popBackStack();
        }

        // Page data of every stacked link is released afterwards.
        clearLinksStack();
    }

    private void removeLastFragmentFromStack() {
        final FragmentManager fm = mActivity.getFragmentManager();

        // One fragment pop is requested even when the link stack is empty; the top link's page
        // data is then released and the link removed.
        fm.popBackStack();
        if (mLinksStack.size() > 0) {
            final WrappedNodeLink link = mLinksStack.get(mLinksStack.size() - 1);
            mPagesDataManager.setPageData(link.getUniquePageId(), null);
        }

        if(mLinksStack.size() > 0) {
            mLinksStack.remove(mLinksStack.size() - 1);
        }
    }

    private void clearLinksStack() {
        // Releases page data for every link before emptying the stack; in the constructor's
        // restore path the stack is still empty, so nothing is released.
        for (WrappedNodeLink link : mLinksStack) {
            mPagesDataManager.setPageData(link.getUniquePageId(), null);
        }
        mLinksStack.clear();
    }

    /**
     * Снимает страницы со стека до последней ссылки /key/ включительно,
     *  чтобы вернуться к той ссылке, откуда изначально вошли.
     */
    @Override
    public void returnToLastKey(){
        // Example: stack [0, A(key), B, C] pops C, then B, then A and stops, leaving [0]; with no
        // key link the loop stops once one link remains.
        final FragmentManager fm = mActivity.getFragmentManager();
        WrappedNodeLink link;
        while(mLinksStack.size() > 1){
            link = mLinksStack.peek();
            // Each removed page loses its listeners and page data while it is still the top, then
            // its fragment is popped.
            removeListenersOfLastPage();
            mLinksStack.pop();
            mPagesDataManager.setPageData(link.getUniquePageId(), null);
            fm.popBackStack();
            if(link.isKey()){
                break;
            }
        }

        // The drawer flag is taken back from the link that is now on top.
        link = mLinksStack.peek();
        if(link != null) {
            mKeepHomeAsDrawerIndicator = link.isKeepDrawerAsHomeIndicator();
        }
        checkHomeAsUp();
    }

    private boolean ifTheSameAsLast(@Nonnull INodeLink link) { // check if current page has the same template and id
        // Title and publishing id are ignored in the comparison.
        return !mLinksStack.isEmpty() && mLinksStack.peek().getId().equals(link.getId()) && mLinksStack.peek().getTemplateType() == link.getTemplateType();
    }

    private void pushToStack(int uniquePageId, @Nonnull INodeLink link, boolean isKey, boolean keepHomeAsDrawerIndicator) {
        // The incremental id is assigned before the push, and checkHomeAsUp runs after it so the
        // size check counts the new link.
        final WrappedNodeLink wrappedLink = new WrappedNodeLink(uniquePageId, link, isKey, keepHomeAsDrawerIndicator);
        increaseIncrementalIdForLink(wrappedLink);
        mLinksStack.push(wrappedLink);
        checkHomeAsUp();
        // The event carries the caller's link, not the wrapper.
        mBus.post(new PageChangedEvent(link));
    }

    private void popFromStack(@Nonnull final IListenerVoid activityHandler) {
        if (mLinksStack.isEmpty()) {
            // With nothing stacked, the activity handler runs directly.
            activityHandler.handle();
        } else {
            removeListenersOfLastPage();
            // The link is popped before any animation, while its fragment is still on screen.
            final WrappedNodeLink lastPage = mLinksStack.pop();
            if (!mLinksStack.isEmpty()) {
                // on tablets the previous page is handled only after the pop animation has ended
                final ETemplateType previousPageType = mLinksStack.peek().getTemplateType();
                // The deferred path needs all four: a current fragment that provides pop
                // animations, a non-null view for the previous page's type, and a tablet layout.
                final KomFragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof IFragmentPopAnimationProvider && ((IFragmentPopAnimationProvider) currentFragment).getPopAnimationView(previousPageType) != null &&  mConfig.isTabletView()) {
                    final IFragmentPopAnimationProvider provider = ((IFragmentPopAnimationProvider) currentFragment);

                    final Animation animation = provider.getPopAnimation(previousPageType);

                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The bookkeeping and the activity handler run only once the animation
                            // ends.
                            activityHandler(lastPage, activityHandler);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    final View animateView = provider.getPopAnimationView(previousPageType);
                    animateView.startAnimation(animation);
                } else {
                    activityHandler(lastPage, activityHandler);
                }
            } else {
                activityHandler(lastPage, activityHandler);
            }
        }
    }

    private void activityHandler(@Nonnull WrappedNodeLink lastPage, @Nonnull IListenerVoid activityHandler) {
        // Releases the popped page's data, then does the new top's bookkeeping before the activity
        // handler runs in both branches.
        mPagesDataManager.setPageData(lastPage.getUniquePageId(), null);
        if (mLinksStack.isEmpty()) {
            checkHomeAsUp();
            activityHandler.handle();
        }else {
            final WrappedNodeLink currentLink = mLinksStack.peek();
            // Restores the drawer flag saved with the page being returned to, then refreshes its
            // incremental id and announces it on the bus.
            mKeepHomeAsDrawerIndicator = currentLink.isKeepDrawerAsHomeIndicator();
            checkHomeAsUp();
            increaseIncrementalIdForLink(currentLink);
            mBus.post(new PageChangedEvent(currentLink));
            activityHandler.handle();
        }
    }

    @Override
    public void setRequestDrawerMenuIcon(boolean request) {
        // Overrides the flag until the next openPage or pop resets it.
        mKeepHomeAsDrawerIndicator = request;
        checkHomeAsUp();
    }

    @Override
    public void checkHomeAsUp() {
        if (mActivity != null) {
            // The activity must implement IDrawerToogleHolder, or this cast fails.
            ActionBarDrawerToggle drawerToggle = ((IDrawerToogleHolder)mActivity).getDrawerToggle();

            boolean isMoreThanOneElementsInStack = mLinksStack.size() > 1;
            // Example: after the first page is opened the stack is [0, A], size 2, so the
            // indicator is off unless the keep flag is set.
            drawerToggle.setDrawerIndicatorEnabled(!isMoreThanOneElementsInStack || mKeepHomeAsDrawerIndicator);
        }
    }

    private void removeListenersOfLastPage(){
        if(!mLinksStack.isEmpty()){
            final WrappedNodeLink topLink = mLinksStack.peek();
            int uniquePageId = topLink.getUniquePageId();
            // If the top page has no incremental id yet, getPageIncrementalId creates one before
            // the listeners are removed.
            int incrementalId = getPageIncrementalId(uniquePageId);
            mPageConnectivity.removeListenersOfPage(incrementalId);
        }
    }

    private void increaseIncrementalIdForLink(@Nonnull WrappedNodeLink link) {
        // Advances the generator on every call, even when the page already has an id; the old
        // mapping is overwritten.
        mPageIncrementalIdGenerator.increment();
        final int uniquePageId = link.getUniquePageId();
        final int currentIncrementalId = mPageIncrementalIdGenerator.getLastIncrementalId();
        mIncrementalIdsByUniquePageId.put(uniquePageId, currentIncrementalId);
    }

    private void increaseIncrementalIdForPageId(int uniquePageId) {
        // Same as increaseIncrementalIdForLink, but keyed by a bare unique id.
        mPageIncrementalIdGenerator.increment();
        final int currentIncrementalId = mPageIncrementalIdGenerator.getLastIncrementalId();
        mIncrementalIdsByUniquePageId.put(uniquePageId, currentIncrementalId);
    }

    private boolean ifLinkIsRootElement(@Nonnull INodeLink link, @Nonnull List<RubricatorItem> rootItems) {
        for (RubricatorItem rootItem : rootItems) {
            // True when any non-null root item has the same id as the link; null entries are
            // skipped.
            if (rootItem != null && link.getId().equals(rootItem.getId())) {
                return true;
            }
        }
        return false;
    }

    @Nonnull
    private static KomFragment createFragmentByType(@Nonnull ETemplateType type) {
        KomFragment fragment;
        // Returns a new fragment per call; several template types share one fragment class, and
        // any type not listed gets a SecondFragment.
        switch (type) {
            case VIDEOS:
                fragment = new VideosFragment();
                break;
            case VIDEO:
                fragment = new VideoFragment();
                break;
            case GALLERIES:
                fragment = new GalleriesFragment();
                break;
            case DOCUMENTS:
            case DOCUMENTS_WITH_NEWS:
            case DOCUMENTS_OF_ISSUE:
                fragment = new DocumentsFragment();
                break;
            case DOCUMENT:
            case NEWS:
                fragment = new DocumentFragment();
                break;
            case ISSUES:
                fragment = new IssuesFragment();
                break;
            case FAVORITE:
                fragment = new FavoritesFragment();
                break;
            case AUDIO:
                fragment = new AudioFragment();
                break;
            case SEARCH:
                fragment = new SearchFragment();
                break;
            default:
                fragment = new SecondFragment();
                break;
        }

        return fragment;
    }

    private void openPage(boolean addToStack, @Nonnull ETemplateType type, @Nonnull StartPageData startPageData, @Nullable Bundle requestData) {
        final FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();

        final KomFragment fragment = createFragmentByType(type);
        fragment.setKomArguments(startPageData);

        // Request data is added to whatever arguments setKomArguments already set, instead of
        // replacing them; a null request bundle is stored as null.
        Bundle bundleFragment = fragment.getArguments();
        if(bundleFragment == null){
            bundleFragment = new Bundle();
        }
        bundleFragment.putBundle(BF_BUNDLE_FRAGMENT, requestData);
        fragment.setArguments(bundleFragment);

        fragmentTransaction.replace(mContainerViewId, fragment);
        if (addToStack) {
            fragmentTransaction.addToBackStack(null);
        }

        // Still the outgoing fragment, because the transaction has not been committed yet.
        final KomFragment currentFragment = getCurrentFragment();

        // The push animation runs only if the outgoing fragment provides a non-null animation view
        // and lists the new type among its next templates; otherwise the transaction commits at
        // once.
        if (currentFragment != null && currentFragment instanceof IFragmentPushAnimationProvider && ((IFragmentPushAnimationProvider) currentFragment).getPushAnimationView() != null ) {
            final ETemplateType[] listNextTemplates = ((IFragmentPushAnimationProvider) currentFragment).getNextTemplateTypes();
            if (Arrays.asList(listNextTemplates).contains(type)) {
                final IFragmentPushAnimationProvider provider = ((IFragmentPushAnimationProvider) currentFragment);
                final Animation animation = provider.getPushAnimation();

                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The commit waits for the animation, while the link stack already holds
                        // the new page.
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                final View animateView = provider.getPushAnimationView();
                animateView.startAnimation(animation);
            } else {
                fragmentTransaction.commit();
            }
        } else {
            fragmentTransaction.commit();
        }
    }

    @Nullable
    private KomFragment getCurrentFragment() {
        // The container's fragment is cast to KomFragment; null when the container is empty.
        return (KomFragment)mActivity.getFragmentManager().findFragmentById(mContainerViewId);
    }

    private void storeLinksStack(@Nonnull Bundle state) {
        // Copies bottom to top, and restoreLinksStack re-adds in the same order, so the top stays
        // the top.
        final ArrayList<WrappedNodeLink> temp = new ArrayList<>(mLinksStack);
        state.putParcelableArrayList(BF_LINKS_STACK, temp);
    }

    private void restoreLinksStack(@Nonnull Bundle state) {
        // A missing key leaves the stack empty.
        final ArrayList<WrappedNodeLink> links = state.getParcelableArrayList(BF_LINKS_STACK);


        clearLinksStack();

        if (links != null) {
            mLinksStack.addAll(links);
        }
    }

    private void storeIncrementalIdsByPageId(@Nonnull Bundle outState) {
        final ArrayList<IncrementalIdByPageIdItem> idsArray = new ArrayList<>();
        final int count = mIncrementalIdsByUniquePageId.size();
        for (int i = 0; i < count; i++) {
            final int uniquePageId = mIncrementalIdsByUniquePageId.keyAt(i);
            final Integer incrementalPageId = mIncrementalIdsByUniquePageId.valueAt(i);
            // Entries with a null value are not saved.
            if (incrementalPageId != null) {
                idsArray.add(new IncrementalIdByPageIdItem(uniquePageId, incrementalPageId.intValue()));
            }
        }
        outState.putParcelableArrayList(BF_INCREMENTAL_IDS_BY_PAGE_ID, idsArray);
    }

    private void restoreIncrementalIdsByUniqueIds(@Nonnull Bundle inState) {
        final ArrayList<IncrementalIdByPageIdItem> idsArray = inState.getParcelableArrayList(BF_INCREMENTAL_IDS_BY_PAGE_ID);
        mIncrementalIdsByUniquePageId.clear();
        // The list is iterated without a null check, so the bundle must carry this key, which
        // createStateBundle always writes.
        for (IncrementalIdByPageIdItem idItem : idsArray) {
            mIncrementalIdsByUniquePageId.put(idItem.uniquePageId, idItem.incrementalId);
        }
    }

    private void storeLastUniquePageId(@Nonnull Bundle outState) {
        outState.putInt(BF_LAST_UNIQUE_PAGE_ID, mLastUniquePageId);
    }

    private void restoreLastUniquePageId(@Nonnull Bundle inState) {
        int lastUniquePageId = inState.getInt(BF_LAST_UNIQUE_PAGE_ID, UNDEFINED_UNIQUE_PAGE_ID);
        // A missing key yields the -1 sentinel and keeps the initial value 0.
        if (lastUniquePageId != UNDEFINED_UNIQUE_PAGE_ID) {
            mLastUniquePageId = lastUniquePageId;
        }
    }

    private void storeStartPageNodeId(@Nonnull Bundle outState) {
        // A null id is not written, and the restore only reads it when the key is present, so null
        // comes back as null.
        if (mStartPageNodeId != null) {
            outState.putString(BF_START_PAGE_NODE_ID, mStartPageNodeId);
        }
    }

    private void restoreStartPageNodeId(@Nonnull Bundle inState) {
        if (inState.containsKey(BF_START_PAGE_NODE_ID)) {
            mStartPageNodeId = inState.getString(BF_START_PAGE_NODE_ID);
        }
    }

    private void storeStartPageKeepHomeAsDrawerIndicator(@Nonnull Bundle outState) {
        outState.putBoolean(BF_START_PAGE_KEEPHOMEASDRAWERINDICATOR, mKeepHomeAsDrawerIndicator);
    }

    private void restoreStartPageKeepHomeAsDrawerIndicator(@Nonnull Bundle inState) {
        // Without the key, the flag keeps its default of false.
        if (inState.containsKey(BF_START_PAGE_KEEPHOMEASDRAWERINDICATOR)) {
            mKeepHomeAsDrawerIndicator = inState.getBoolean(BF_START_PAGE_KEEPHOMEASDRAWERINDICATOR);
        }
    }

    private void updateIncrementalPageIdOfTop() {
        if (!mLinksStack.empty()) {
            // Removes listeners registered under the generator's current last value, then advances
            // it and maps the top page to the new value.
            final int uniquePageIdOfTop = mLinksStack.peek().mUniquePageId;
            final int uniquePageIdIncremental = mPageIncrementalIdGenerator.getLastIncrementalId();
            mPageConnectivity.removeListenersOfPage(uniquePageIdIncremental);
            mPageIncrementalIdGenerator.increment();
            final int incrementalPageId = mPageIncrementalIdGenerator.getLastIncrementalId();
            mIncrementalIdsByUniquePageId.put(uniquePageIdOfTop, incrementalPageId);
        }
    }

    /**
     * Parcel form of one map entry; createFromParcel must read the two ints in the order
     * writeToParcel writes them.
     */
    private static class IncrementalIdByPageIdItem implements Parcelable {

        public final int uniquePageId;
        public final int incrementalId;

        public IncrementalIdByPageIdItem(int uniquePageId, int incrementalId) {
            this.uniquePageId = uniquePageId;
            this.incrementalId = incrementalId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(uniquePageId);
            dest.writeInt(incrementalId);
        }

        public static final Parcelable.Creator<IncrementalIdByPageIdItem> CREATOR = new Creator<IncrementalIdByPageIdItem>() {
            @Override
            public IncrementalIdByPageIdItem createFromParcel(Parcel source) {
                final int uniquePageId = source.readInt();
                final int incrementalId = source.readInt();
                return new IncrementalIdByPageIdItem(uniquePageId, incrementalId);
            }

            @Override
            public IncrementalIdByPageIdItem[] newArray(int size) {
                return new IncrementalIdByPageIdItem[size];
            }
        };
    }

    /**
     * Stack entry: a copy of the link plus its unique page id, its key flag and the drawer flag in
     * force when it was pushed.
     */
    private static class WrappedNodeLink extends NodeLink implements Parcelable {

        private final int mUniquePageId;
        private final boolean mIsKey;

        private final boolean mKeepDrawerAsHomeIndicator;

        public WrappedNodeLink(int uniquePageId, @Nonnull INodeLink nodeLink, boolean isKey, boolean keepDrawerAsHomeIndicator) {
            super(nodeLink);

            mUniquePageId = uniquePageId;
            mIsKey = isKey;
            mKeepDrawerAsHomeIndicator = keepDrawerAsHomeIndicator;
        }

        /**
         * Used when reading back from a Parcel, where the template type comes back as its tag.
         */
        public WrappedNodeLink(int uniquePageId, @Nullable String typeTag, @Nonnull String id, @Nonnull String title, int publishId, boolean isKey, boolean keepDrawerAsHomeIndicator) {
            super(typeTag, id, title, publishId);

            mUniquePageId = uniquePageId;
            mIsKey = isKey;
            mKeepDrawerAsHomeIndicator = keepDrawerAsHomeIndicator;
        }

        public int getUniquePageId() {
            return mUniquePageId;
        }

        public boolean isKey() {
            return mIsKey;
        }

        public boolean isKeepDrawerAsHomeIndicator() {
            return mKeepDrawerAsHomeIndicator;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mUniquePageId);
            // The template type is stored by tag and rebuilt with ETemplateType.detectTemplate
            // through the NodeLink constructor.
            dest.writeString(getTemplateType().tag);
            dest.writeString(getId());
            dest.writeString(getTitle());
            dest.writeInt(getPublishingId());

            // Both flags are written as 0 for true and 1 for false, which matches the == 0 reads
            // in createFromParcel; for example, isKey true and keep false write 0 then 1.
            dest.writeInt(mIsKey ? 0 : 1);
            dest.writeInt(!mKeepDrawerAsHomeIndicator ? 1 : 0);
        }

        public static final Parcelable.Creator<WrappedNodeLink> CREATOR = new Creator<WrappedNodeLink>() {
            @Override
            public WrappedNodeLink createFromParcel(Parcel source) {
                final int uniquePageId = source.readInt();
                final String templateTypeTag = source.readString();
                final String id = source.readString();
                final String title = source.readString();
                final int publishId = source.readInt();

                final boolean isKey = (source.readInt() == 0);
                // The read order matches writeToParcel: unique id, tag, id, title, publishing id,
                // key flag, drawer flag.
                final boolean keepDrawerAsHomeIndicator = (source.readInt() == 0);

                return new WrappedNodeLink(uniquePageId, templateTypeTag, id, title, publishId, isKey, keepDrawerAsHomeIndicator);
            }

            @Override
            public WrappedNodeLink[] newArray(int size) {
                return new WrappedNodeLink[size];
            }
        };
    }

    public static class StartPageData {

        /**
         * Placeholder value with unique id -1, empty strings, template NONE and publishing id -1.
         */
        public final static @Nonnull StartPageData EMPTY_START_PAGE_DATA = new StartPageData(UNDEFINED_UNIQUE_PAGE_ID, "", ETemplateType.NONE, "", -1);

        /**
         * Built by openPage from the new link and handed to the fragment through setKomArguments.
         */
        public final int uniquePageId;
        public final @Nonnull String pageId;

        public final @Nonnull ETemplateType templateType;
        public final @Nonnull String title;
        public final int publishingId;

        public StartPageData(@Nonnull int uniquePageId, @Nonnull String pageId, @Nonnull ETemplateType templateType, @Nonnull String title, int publishingId) {
            this.uniquePageId = uniquePageId;
            this.pageId = pageId;

            this.templateType = templateType;
            this.title = title;
            this.publishingId = publishingId;
        }
    }

    /**
     * Immutable link value; WrappedNodeLink extends it for stack entries.
     */
    public static class NodeLink implements INodeLink {
        private final @Nonnull ETemplateType mType;
        private final @Nonnull String mId;
        private final @Nonnull String mTitle;
        private final int mPublishId;

        public NodeLink(@Nonnull INodeLink node) {
            // Copies by turning the template type into its tag and back through detectTemplate.
            this(node.getTemplateType().tag, node.getId(), node.getTitle(), node.getPublishingId());
        }

        public NodeLink(@Nullable String typeTag, @Nonnull String id, @Nonnull String title, int publishId) {
            this(ETemplateType.detectTemplate(typeTag), id, title, publishId);
        }

        public NodeLink(@Nonnull ETemplateType type, @Nonnull String id, @Nonnull String title, int publishId) {
            mType = type;
            mId = id;
            mTitle = title;
            mPublishId = publishId;
        }

        @Override
        public @Nonnull
        String getId() {
            return mId;
        }

        @Override
        public @Nonnull
        ETemplateType getTemplateType() {
            return mType;
        }

        @Override
        public @Nonnull
        String getTitle() {
            return mTitle;
        }

        @Override
        public int getPublishingId() {
            return mPublishId;
        }

        public static INodeLink empty() {
            // Placeholder pushed under first and DOCUMENT pages: DOCUMENTS type, empty id and
            // title, publishing id 0.
            return new NodeLink(ETemplateType.DOCUMENTS, "", "", 0);
        }

    }

    /**
     * Identity used for comparisons here is the id together with the template type.
     */
    public interface INodeLink {

        @Nonnull
        String getId();

        @Nonnull
        ETemplateType getTemplateType();

        @Nonnull
        String getTitle();

        int getPublishingId();
    }

    public static class PageChangedEvent {

        /**
         * The new current page: the caller's link after a push, or the wrapped link below after a
         * back press.
         */
        public final INodeLink nodeLink;

        public PageChangedEvent(INodeLink nodeLink) {
            this.nodeLink = nodeLink;
        }
    }
}
