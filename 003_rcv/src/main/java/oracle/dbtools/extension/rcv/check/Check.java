/*
 * Base type for a named check: subclasses supply run, which returns a CheckResult carrying a
 * status and a message.
 */
package oracle.dbtools.extension.rcv.check;

public abstract class Check {

    private String name;
    private CheckResult.Status status;

    public Check(String name) {
        this.name = name;
    }

    public abstract CheckResult run();

    public String getName() {
        return name;
    }

    public CheckResult.Status getStatus() {
        return status;
    }
}
