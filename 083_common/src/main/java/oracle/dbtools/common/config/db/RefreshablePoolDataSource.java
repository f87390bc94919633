/*
 * Wraps a pool data source so that a connection attempt failing with invalid credentials reloads
 * the configuration and, if it changed, builds a replacement pool. The active pool lives in an
 * AtomicReference holding a RefreshState, which pairs a configuration with a FutureTask producing
 * the pool; delegate() and the forwarding methods read through that reference. getConnection gets
 * the latest configuration from the supplier and swaps states with compareAndSet. It then runs the
 * new state's task and closes the old pool, or restores the old state if loading fails. The
 * initial state's task runs during construction, so its pool is available at once.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;

class RefreshablePoolDataSource extends PoolDataSourceThunk implements ConfiguredPoolDataSource {
  /**
   * Supplies the current configuration; it is consulted only after an invalid-credentials failure,
   * never on the normal connection path.
   */
  private final Supplier<Configuration> confLoader;
  /**
   * Counts completed swaps to a new pool; a failed load or a lost compareAndSet race does not
   * increment it.
   */
  private final AtomicLong refreshCount;
  /**
   * Replaced only through compareAndSet, so when several threads refresh at once only one installs
   * its new state.
   */
  private final AtomicReference<RefreshState> refreshState;

  RefreshablePoolDataSource(
    Log log,
    ConfiguredPoolDataSource delegate,
    Supplier<Configuration> latestConfiguration,
    RefreshState initialState
  ) {
    super(log, delegate);
    this.confLoader = latestConfiguration;
    this.refreshState = new AtomicReference<>(initialState);
    this.refreshCount = new AtomicLong();
  }

  RefreshablePoolDataSource(
    Log log,
    TimingClock clock,
    ConfiguredPoolDataSource delegate,
    Supplier<Configuration> latestConfiguration,
    ConfiguredPoolDataSourceImplLoader loader
  ) {
    // Adapts a plain implementation loader through PoolLoader with null configurations; its
    // id-based load ignores the id and reloads from this delegate's configuration.
    this(
      log,
      delegate,
      latestConfiguration,
      initialState(
        log, clock, delegate, new PoolLoader(null, loader, delegate)
      )
    );
  }

  RefreshablePoolDataSource(
    Log log,
    TimingClock clock,
    ConfiguredPoolDataSource delegate,
    Supplier<Configuration> latestConfiguration,
    ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader
  ) {
    this(
      log,
      delegate,
      latestConfiguration,
      initialState(
        log, clock, delegate, loader
      )
    );
  }

  @Override
  public DatabasePoolConfiguration conf() {
    return delegate().conf();
  }

  @Override
  public ConnectionDescriptor descriptor() {
    return delegate().descriptor();
  }

  @Override
  public Connection getConnection() throws SQLException {
    return getConnection(null, null, null);
  }

  @Override
  public Connection getConnection(Properties labels) throws SQLException {
    return getConnection(null, null, labels);
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    return getConnection(username, password, null);
  }

  /**
   * Only invalid credentials are handled, i.e. a connection attempt on an existing data
   * source instance whose password has changed.
   */
  @Override
  public Connection getConnection(String username, String password, Properties labels) throws SQLException {
    // do a quick and dirty get first to handle change in password
    RefreshState current = refreshState.get();
    try {
      // Normal path: one attempt on the pool of the state read above, which is kept as current so
      // a later compareAndSet can detect a concurrent swap.
      return current.pool().getConnection(username, password, labels);
    }
    catch (SQLException e) {
      // Refresh is attempted only when the caller passed no password and the cause chain carries
      // error code 1017; every other failure is rethrown unchanged.
      if (password != null || !isInvalidCredentials(e)) {
        throw dump(e);
      }
      // reload configuration and compare current to latest
      // spawn a new datasource and swap
      // close old pool data sources, etc.
      RefreshState latest = current.latest(confLoader);
      if (latest.equals(current)) {
        // no change in configuration
        // return the invalid credentials exception
        throw dump(e);
      }
      // different conf, swap
      if (refreshState.compareAndSet(current, latest)) {
        // Runs the refresh task on this thread; other threads that read the new state meanwhile
        // wait in pool(), because FutureTask.get blocks until the task completes.
        latest.load();
        try {
          // Forces the result: a loader exception comes back from FutureTask.get as
          // ExecutionException, which pool() logs and rethrows as IllegalStateException.
          latest.pool();
        }
        catch (IllegalStateException loadFailure) {
          // The new pool could not be built, so the previous state and its open pool are kept.
          refreshState.compareAndSet(latest, current);
          e.addSuppressed(loadFailure);
          throw dump(e);
        }
        // The old pool is closed only after the new one is built and installed, so a failed reload
        // leaves the previous pool open and in use.
        close(current);
        refreshCount.incrementAndGet();
      }
      // Re-reads the reference instead of using latest, because after a lost race it holds the
      // winning thread's state.
      RefreshState updated = refreshState.get();
      return updated.pool().getConnection(username, password, labels);
    }
  }

  /**
   * Writes the message and class name of the exception and of each cause to standard error, then
   * returns the same exception so callers can write throw dump(e).
   */
  private SQLException dump(SQLException e) {
    System.err.println(e.getMessage());
    System.err.println(e.getClass().getName());
    for (Throwable parent = e.getCause(); parent != null; parent = parent.getCause()) {
      System.err.println(parent.getMessage());
      System.err.println(parent.getClass().getName());
    }
    return e;
  }

  @Override
  public boolean isValid() {
    return delegate().isValid();
  }

  public long refreshCount() {
    return refreshCount.longValue();
  }

  @Override
  public UniversalConnectionPool universalConnectionPool() {
    return delegate().universalConnectionPool();
  }

  @Override
  protected ConfiguredPoolDataSource delegate() {
    // Resolving the pool on each call keeps conf(), descriptor(), isValid() and
    // universalConnectionPool() on the pool from the latest successful swap.
    return this.refreshState.get().pool();
  }

  private boolean isInvalidCredentials(SQLException e) {
    // Matches only an SQLException caused by a UniversalConnectionPoolException that is itself
    // caused by an SQLException; any other nesting returns false.
    Throwable cause = e.getCause();
    // unwrap
    if (cause instanceof UniversalConnectionPoolException) {
      cause = cause.getCause();
      if (cause instanceof SQLException) {
        int errorCode = SQLExceptions.getErrorCode((SQLException) cause);
        return 1017 == errorCode;
      }
    }
    return false;
  }

  private static RefreshState initialState(
    Log log,
    TimingClock clock,
    ConfiguredPoolDataSource delegate,
    ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader
  ) {
    // Wraps the existing delegate as a ready result, so the initial state has the same FutureTask
    // shape as refreshed states.
    FutureTask<ConfiguredPoolDataSource> task = new FutureTask<>(new InitialPoolDataSourceTask(delegate));
    // Run synchronously so the task completes with the initial pool
    task.run();
    // The initial configuration comes from the delegate, so the first comparison in latest() is
    // against the pool's own configuration.
    RefreshState refreshState = new RefreshState(
      log, clock, loader, delegate.conf(), task
    );
    return refreshState;
  }

  private static final class PoolLoader extends ConfiguredPoolDataSourceLoader<ConfiguredPoolDataSource> {
    private final ConfiguredPoolDataSourceImplLoader loader;
    private final ConfiguredPoolDataSource delegate;

    private PoolLoader(
      DatabasePoolConfigurations confs,
      ConfiguredPoolDataSourceImplLoader loader,
      ConfiguredPoolDataSource delegate
    ) {
      super(confs);
      this.loader = loader;
      this.delegate = delegate;
    }

    @Override
    public ConfiguredPoolDataSource load(DataSourceIdentifier id) throws ConnectionPoolException {
      // The identifier is ignored; the load always uses the configuration of the delegate given at
      // construction.
      return load(this.delegate.conf());
    }

    @Override
    public ConfiguredPoolDataSource load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
      return loader.load(conf);
    }
  }

  private static class InitialPoolDataSourceTask implements Callable<ConfiguredPoolDataSource> {
    private final ConfiguredPoolDataSource initial;

    InitialPoolDataSourceTask(ConfiguredPoolDataSource initial) {
      this.initial = initial;
    }

    @Override
    public ConfiguredPoolDataSource call() {
      return this.initial;
    }
  }

  /**
    * A refresh task comparing the currently managed
    * pool data source against the latest configuration.
    * In the case where the configuration has not changed
    * simply return the current pool data source,
    * otherwise load a new pool data source.
    */
  private static class RefreshPoolDataSourceTask implements Callable<ConfiguredPoolDataSource> {
    /**
     * Clock supplying the creation time.
     */
    private final transient TimingClock clock;

    /**
     * The existing pool data source.
     */
    private final transient ConfiguredPoolDataSource existing;

    /**
     * The latest configuration.
     */
    private final Configuration latest;

    /**
     * The pool data source loader.
     */
    private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;

    RefreshPoolDataSourceTask(
      TimingClock clock,
      ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader,
      ConfiguredPoolDataSource existing,
      Configuration latest
    ) {
      this.clock = clock;
      this.loader = loader;
      this.existing = existing;
      this.latest = latest;
    }

    @Override
    public ConfiguredPoolDataSource call() throws Exception {
      boolean changed = !this.existing.conf().equals(this.latest);
      if (changed) {
        Instant now = this.clock.instant();
        // The new configuration copies the existing one, stamps the clock's current instant as its
        // creation time and overlays the latest settings before loading.
        DatabasePoolConfiguration newConf = this.existing.conf().modify()
          .created(now)
          .conf(this.latest)
          .build();
        ConfiguredPoolDataSource updated = this.loader.load(newConf);
        return updated;
      }
      return this.existing;
    }
  }

  /**
   * Equality and hash use only the configuration, so two states with equal configurations count as
   * equal whatever their pools.
   */
  private static class RefreshState implements AutoCloseable {
    private final transient TimingClock clock;
    private final Configuration conf;
    private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;
    private final transient FutureTask<ConfiguredPoolDataSource> loaderTask;
    private final transient Log log;

    RefreshState(
      Log log, 
      TimingClock clock,
      ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader,
      Configuration conf,
      FutureTask<ConfiguredPoolDataSource> loaderTask
    ) {
      this.log = log;
      this.clock = clock;
      this.loader = loader;
      this.conf = conf;
      this.loaderTask = loaderTask;
    }

    @Override
    public void close() throws Exception {
      // Closing resolves the pool first, so it waits for the task and throws IllegalStateException
      // if the load failed.
      Closeables.close(pool());
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof RefreshState)) {
        return false;
      }
      RefreshState other = (RefreshState) obj;
      if (conf == null) {
        if (other.conf != null) {
          return false;
        }
      }
      else if (!conf.equals(other.conf)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((conf == null) ? 0 : conf.hashCode());
      return result;
    }

    public RefreshState latest(Supplier<Configuration> confLoader) {
      Configuration latest = confLoader.get();
      // An equal configuration returns this very instance, so no task is created and no pool is
      // built.
      if (conf.equals(latest)) {
        // no change
        return this;
      }
      // The new task captures this state's resolved pool as the existing one; the task stays unrun
      // until load() is called.
      return new RefreshState(
        log, clock, loader, latest, new FutureTask<>(
          new RefreshPoolDataSourceTask(clock, loader, pool(), latest)
        )
      );
    }

    public void load() {
      // FutureTask.run executes at most once, so calling load() again after completion has no
      // effect.
      this.loaderTask.run();
    }

    ConfiguredPoolDataSource pool() {
      try {
        // Blocks until the task has run, so load() must have run or be running on another thread
        // before this can return.
        return loaderTask.get();
      }
      catch (InterruptedException | ExecutionException e) {
        // Interruption and loader failure both become IllegalStateException, which getConnection
        // catches to roll back a swap.
        log.warning(e);
        throw new IllegalStateException(e);
      }
    }
  }
}
