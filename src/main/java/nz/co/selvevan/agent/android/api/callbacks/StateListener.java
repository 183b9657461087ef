/*
 * Listener told when a receiver type's connection state changes.
 */
package nz.co.selvevan.agent.android.api.callbacks;

public interface StateListener {

    void onStateChanged(int receiverType, boolean isConnected);
}
