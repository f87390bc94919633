// Stand-in for the key-value store client library (the maker's library, not served): a statement under way.
package oracle.kv.table;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface ExecutionFuture {
    StatementResult getLastStatus();

    StatementResult updateStatus();

    StatementResult get() throws InterruptedException, ExecutionException;

    StatementResult get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException, ExecutionException;
}
