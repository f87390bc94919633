/*
 * Maps a database integrity constraint violation to a bad-request error, so the create and delete
 * generators here report it consistently.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.SQLIntegrityConstraintViolationException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

class IntegrityConstraintViolations {

  /**
   * Keeps the SQL exception as the cause and puts the driver's message into {0} under the reason
   * key "request".
   */
  static BadRequestException handle(final SQLIntegrityConstraintViolationException e){
    return new BadRequestException(e, Reason.reason("request", new TranslatableMessage(
        ResourceGeneratorMessages.class, "CreateConstraintViolation","The request was rejected because it violates a data integrity constraint: {0}", e.getMessage()))
    );
  }
}
