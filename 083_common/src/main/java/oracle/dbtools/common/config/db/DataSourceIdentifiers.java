/*
 * Decides whether a data source's pool is usable by asking a chain of injected DataSourceValidity
 * checks. The outcome is wrapped in a MaybeValid built with the injected clock.
 */
package oracle.dbtools.common.config.db;

import javax.inject.Inject;

import oracle.dbtools.common.functions.CheckedSupplier;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class DataSourceIdentifiers {
  private final TimingClock clock;
  private final Iterable<DataSourceValidity> validators;

  @Inject
  public DataSourceIdentifiers(Iterable<DataSourceValidity> validators, TimingClock clock) {
    this.validators = validators;
    this.clock = clock;
  }

  /**
   * Every check sees the pool-level key from poolIdentifier, so schema, password and container
   * never influence the answer. The first check that returns non-null decides: a valid result
   * yields its value and an invalid one rethrows its error. If no check answers, the loader
   * returns null. The exceptions from ConnectionPoolExceptions.notPresentExceptions are passed to
   * notPresentIndicatedBy before load runs the loader.
   */
  public MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id) {
    CheckedSupplier<DataSourceIdentifier> loader = () -> {
      final DataSourceIdentifier poolKey = id.poolIdentifier();

      for (final DataSourceValidity validator : validators) {
        final MaybeValid<DataSourceIdentifier> validity = validator.validity(poolKey);

        if (validity != null) {
          if (validity.isValid())
            return validity.get();
          else
            throw (Exception) validity.error();
        }
      }

      return null;
    };

    return MaybeValid.<DataSourceIdentifier>loader(clock, loader).notPresentIndicatedBy(ConnectionPoolExceptions.notPresentExceptions()).load();
  }
}
