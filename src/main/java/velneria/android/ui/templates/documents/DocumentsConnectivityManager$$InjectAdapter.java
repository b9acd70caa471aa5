/*
 * Dagger binding that builds DocumentsConnectivityManager and fills its five @Inject fields. The
 * linker first calls attach, which looks up one binding per field by the field type's key string.
 * getDependencies then reports those bindings as members-injection dependencies so the graph can
 * check and link them. Afterwards get creates the object through the no-argument constructor and
 * hands it to injectMembers, which copies each binding's value into the matching package-visible
 * field. get and injectMembers rely on attach having run first; before that the five binding
 * fields are still null.
 */
package velneria.android.ui.templates.documents;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.templates.KomFragment;

/**
 * A {@code dagger.internal.Binding} implementation that handles {@code @Inject} members as well
 * as {@code dagger.MembersInjector.injectMembers(T)} members.
 */
public final class DocumentsConnectivityManager$$InjectAdapter extends Binding<DocumentsConnectivityManager> implements Provider<DocumentsConnectivityManager>, MembersInjector<DocumentsConnectivityManager> {
  private Binding<IPageConnectivity> mPageConnectivity;
  private Binding<IPageManager> mPageManager;
  private Binding<KomFragment.ISettingsHolder> mSettingsHolder;
  private Binding<Activity> mActivity;
  private Binding<IErrorManager> mErrorManager;

  public DocumentsConnectivityManager$$InjectAdapter() {
    // The first key lets the class be provided, the second lets members be injected into an
    // existing object; false marks the binding as not a singleton, so each get builds a new
    // object.
    super("velneria.android.ui.templates.documents.DocumentsConnectivityManager", "members/velneria.android.ui.templates.documents.DocumentsConnectivityManager", false, DocumentsConnectivityManager.class);
  }
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and the target class is passed as the requester so it
    // can be named when a binding cannot be found.
    mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", DocumentsConnectivityManager.class, getClass().getClassLoader());
    mPageManager = (Binding<IPageManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", DocumentsConnectivityManager.class, getClass().getClassLoader());
    // A nested type is keyed by its binary name, with a dollar sign between the outer and inner
    // class.
    mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", DocumentsConnectivityManager.class, getClass().getClassLoader());
    mActivity = (Binding<Activity>) linker.requestBinding("android.app.Activity", DocumentsConnectivityManager.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", DocumentsConnectivityManager.class, getClass().getClassLoader());
  }
  /**
   * Used internally gather dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because construction
    // itself takes no arguments.
    injectMembersBindings.add(mPageConnectivity);
    injectMembersBindings.add(mPageManager);
    injectMembersBindings.add(mSettingsHolder);
    injectMembersBindings.add(mActivity);
    injectMembersBindings.add(mErrorManager);
  }
  /**
   * Returns the fully-injected instance.
   */
  @Override
  public DocumentsConnectivityManager get() {
    DocumentsConnectivityManager result = new DocumentsConnectivityManager();
    injectMembers(result);
    return result;
  }
  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of all injected fields.
   */
  @Override
  public void injectMembers(DocumentsConnectivityManager object) {
    object.mPageConnectivity = mPageConnectivity.get();
    object.mPageManager = mPageManager.get();
    object.mSettingsHolder = mSettingsHolder.get();
    object.mActivity = mActivity.get();
    object.mErrorManager = mErrorManager.get();
  }
}
