/*
 * At startup, creates the shared Code Advisor status display and registers it as a listener with
 * PLSQL.
 */
package oracle.dbtools.worksheet.sqlcodeadvisor;

import oracle.dbtools.raptor.newscriptrunner.PLSQL;
import oracle.ide.Addin;

public class CodeAdvisorLogPageAddin implements Addin
{

    public void initialize()
    {
        CodeAdvisor.display = new CodeAdvisorStatusDisplay();
        PLSQL.registerListener(CodeAdvisor.display);
    } // initialize

} // CodeAdvisorLogPageAddin
