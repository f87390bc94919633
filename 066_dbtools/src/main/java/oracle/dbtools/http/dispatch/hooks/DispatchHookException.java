package oracle.dbtools.http.dispatch.hooks;

import java.net.HttpURLConnection;

import oracle.dbtools.http.errors.ServletResponseException;

/**
 * A dispatch hook failed with an error that is not an error response of its own: the request is
 * answered 500 Internal Server Error.
 */
public class DispatchHookException extends ServletResponseException {
    DispatchHookException(DispatchHook hook, Throwable cause) {
        super(HttpURLConnection.HTTP_INTERNAL_ERROR, cause);
        this.hook = hook;
    }

    /**
     * @return the hook that failed
     */
    public DispatchHook hook() {
        return hook;
    }

    private final transient DispatchHook hook;
    private static final long serialVersionUID = 1L;
}
