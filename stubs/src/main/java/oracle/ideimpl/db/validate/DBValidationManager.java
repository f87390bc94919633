/* Stand-in for the IDE platform's DBValidationManager: checks an editor's object while it is
   edited (live validation, off unless ide.db.liveValidate is set). */
package oracle.ideimpl.db.validate;

public class DBValidationManager {
}
