// Stands in for Xamarin's mono.android.Runtime: there is no managed side to register with.
package mono.android;

public final class Runtime {
    public static void register(String managedType, Class<?> javaType, String methods) {
    }
}
