package oracle.dbtools.rest.resource.jdbc;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.servlet.ServletRequests;

/**
 * The dispatch metadata of a module defined in the database: a handler it matches is scored with
 * the generator metadata of its chosen resource, made by the request's {@link JDBCResources}.
 */
class JDBCDispatchMetaData implements Dispatchable<ServletRequest> {
  private final ServletRequests requests;
  private final DispatchMetaData metadata;

  JDBCDispatchMetaData(final ServletRequests requests, final DispatchMetaData metadata) {
    this.requests = requests;
    this.metadata = metadata;
  }

  @Override
  public DispatchScore canDispatch(final ServletRequest request) {
    final DispatchScore score = metadata.canDispatch(request);
    if (score.isMatch() && score instanceof MetaDataScore) {
      final MetaDataScore match = (MetaDataScore) score;
      final JDBCChosenResource chosen = (JDBCChosenResource) match.handle();
      final JDBCResources jdbc = requests.services(request).acquire(JDBCResources.class);
      return new JDBCResourceHandlerScore(jdbc.generatorMetadata(chosen), this, match);
    }
    return score;
  }

  @Override
  public String toString() {
    return metadata.toString();
  }
}
