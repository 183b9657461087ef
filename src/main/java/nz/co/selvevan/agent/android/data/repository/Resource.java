/*
 * Immutable wrapper pairing a value with a load status and, for errors, an ErrorType. success and
 * loading always have a null error, while error keeps whatever data the caller passes, which may
 * be null.
 */
package nz.co.selvevan.agent.android.data.repository;

public class Resource<T> {

    private final Status status;

    private final T data;

    private final ErrorType error;

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(ErrorType error, T data) {
        return new Resource<>(Status.ERROR, data, error);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    private Resource(Status status, T data, ErrorType error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public Status getStatus() {
        return status;
    }

    public ErrorType getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
