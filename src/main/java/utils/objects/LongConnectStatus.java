/*
 * Immutable; the state is fixed when the event is created.
 */
package utils.objects;

/** EventBus event: the long connection came up (true) or went down (false). */
public class LongConnectStatus {
    private final boolean connected;

    public LongConnectStatus(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
