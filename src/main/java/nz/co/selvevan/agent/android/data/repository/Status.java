/*
 * The three load states a Resource can report.
 */
package nz.co.selvevan.agent.android.data.repository;

public enum Status {

    SUCCESS,
    ERROR,
    LOADING
}
