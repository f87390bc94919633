/*
 * Result of a command-engine call: a Status mapped from the procedure's integer code, the
 * procedure's message, and an optional payload whose type depends on the request, such as an
 * Integer agent or action id, a Task, or null.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

public class FleetEngineResponse {

    private Status status;
    private String statusMessage;
    /**
     * Untyped payload; callers cast it according to the request that produced it.
     */
    private Object data;

    public enum Status {
        SUCCESS(300),
        FAIL_DATABASE_NOT_CONFIGURED(401),
        FAIL_DATABASE_NOT_REGISTERED(402),
        FAIL_INCORRECT_ACTION_ID(403),
        FAIL_SCRIPT_EXPIRED(404),
        FAIL_INCORRECT_CONFIG_NAME(405),
        FAIL_INCORRECT_CONFIG_VALUE(406),
        FAIL_INCORRECT_AGENT_ID(407),
        UNKNOWN_VALUE(-1);


        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear scan over the constants; any code without a match, such as 200 or 500, yields
         * UNKNOWN_VALUE, and so does -1, since -1 is that constant's own value.
         */
        public static Status fromInt(int i) {
            for (Status status : Status.values()) {
                if (status.getValue() == i)
                    return status;
            }
            return UNKNOWN_VALUE;
        }
    }

    public FleetEngineResponse(Status status, String statusMessage, Object data){
        this.status = status;
        this.statusMessage = statusMessage;
        this.data = data;
    }

    public FleetEngineResponse(int statusCode, String statusMessage, Object data){
        this.status = Status.fromInt(statusCode);
        this.statusMessage = statusMessage;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return statusMessage;
    }

    public Object getData() {
        return data;
    }
}
