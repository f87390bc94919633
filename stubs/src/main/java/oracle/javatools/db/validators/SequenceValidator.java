/* Stand-in for the IDE platform's database model validator of sequences. */
package oracle.javatools.db.validators;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Sequence;

public class SequenceValidator extends DBObjectValidator<Sequence> {
  public SequenceValidator(DBObjectProvider provider) {
    super(provider);
  }
}
