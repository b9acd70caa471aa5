// Stands in for Xamarin's mono.android.TypeManager: there is no managed peer to activate.
package mono.android;

public final class TypeManager {
    public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
    }
}
