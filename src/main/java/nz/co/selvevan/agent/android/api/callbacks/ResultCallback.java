/*
 * Callback interface that delivers one typed result through onResult.
 */
package nz.co.selvevan.agent.android.api.callbacks;

public interface ResultCallback<T> {

    void onResult(T result);
}
