package oracle.dbtools.extension.project.core.verify.services.example;

import java.util.HashMap;

import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * The smallest check: it passes with one message. It shows how a check is written and is not
 * registered as a service (the verify engine loads the checks through its class loader).
 */
public class VerifyServiceExample implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "Example";
    }

    @Override
    public String getGroup() {
        return "Example";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        addMessage(MessageLevel.INFO, "Example check passed.");
        return true;
    }
}
