/*
 * Shared base for validation code hooks. It supplies the title, the {name} placeholder
 * substitution that subclasses apply before running their code, and the lookup of library
 * validations for the concrete class. Subtype names and instance creation are delegated to the
 * validation registry.
 */
package oracle.dbtools.unit_test.process_validation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.utils.UtUtils;

public abstract class Validation extends CodeHook implements IValidation {


    @Override
    public String getTitle() {
        return ValidationArb.getString(ValidationArb.VALIDATION_LABEL);
    }

    /**
     * Replaces every {key} with the value's toString, or with NULL when the value is null, one key
     * at a time in map order. For example, 'x = {A}' with A -> 7 gives 'x = 7'. Because the
     * replacements run in sequence, a value that contains a later key's token gets that token
     * replaced too.
     */
    protected String substituteValues(String query, Map<String, Object> substitutionVariableMap) {
        String result = query;

        for (String variable : substitutionVariableMap.keySet()) {
            String token = "{" + variable  + "}";
            Object value = substitutionVariableMap.get(variable);
            String stringValue = value == null ? null : value.toString();

            if (stringValue == null)
                stringValue = "NULL";

            result = result.replace(token, stringValue);
        }

        return result;
    }

    @Override
    public UtLibraryRef[] getCandidateLibraryRefs() {
        List<UtLibraryRef> candidates = new ArrayList<>();
        ResultSet rs = null;

        Map<String, String> binds = new HashMap<>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();

        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                // With errors not raised, the query may return null, and the null check below
                // covers that case.
                dbUtil.setRaiseError(false);
                String sql = UtUtils.getQuery("validationLibRefs");
                // The CLASS bind is the runtime subclass name, so the result depends on the
                // concrete validation type.
                binds.put("CLASS", getClass().getName());
                rs = dbUtil.executeOracleQuery(sql, binds);
                if (null != rs) {
                    while (rs.next()) {
                        String id = rs.getString("LIB_VALIDATION_ID");
                        String name = rs.getString("LIB_VALIDATION_NAME");

                        candidates.add(new UtLibraryRef(id, name));
                    }
                }
            } catch (SQLException sqle) {
                // A SQL error is logged, and the refs read so far are still returned. A failed
                // lock yields an empty array.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }

        UtLibraryRef[] result = new UtLibraryRef[candidates.size()];
        candidates.toArray(result);

        return result;
    }

    @Override
    public List<String> getHookSubtypeNames() {
        return ValidationRegistry.getLovValues();
    }

    @Override
    public ICodeHook getInstanceFor(String label) {
        return ValidationRegistry.getInstanceFor(label);
    }

    @Override
    public boolean isEnablable() {
        return true;
    }
}
