/*
 * Holds one MSMeterApi client and returns that same instance from client().
 */
package net.dorrara.mediatagsdk.net;

public class MSMeterApiWrapper {
    private final MSMeterApi api;

    public MSMeterApiWrapper(MSMeterApi api) {
        this.api = api;
    }

    public MSMeterApi client() {
        return api;
    }
}
