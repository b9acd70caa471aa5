// Stands in for Xamarin's mono.android.IGCUserPeer (the Mono runtime is not part of this build).
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
