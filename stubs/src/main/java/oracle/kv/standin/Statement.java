// Stand-in for the key-value store client library (the maker's library, not served): a statement, run at once;
// its future is done when it is made.
package oracle.kv.standin;

import java.util.concurrent.TimeUnit;

import oracle.kv.table.ExecutionFuture;
import oracle.kv.table.StatementResult;

final class Statement implements ExecutionFuture, StatementResult {
    private final int planId;

    Statement(int planId) {
        this.planId = planId;
    }

    @Override
    public int getPlanId() {
        return planId;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public StatementResult getLastStatus() {
        return this;
    }

    @Override
    public StatementResult updateStatus() {
        return this;
    }

    @Override
    public StatementResult get() {
        return this;
    }

    @Override
    public StatementResult get(long timeout, TimeUnit unit) {
        return this;
    }
}
