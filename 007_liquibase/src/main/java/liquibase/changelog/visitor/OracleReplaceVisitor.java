package liquibase.changelog.visitor;

import liquibase.database.Database;
import liquibase.sql.visitor.ReplaceSqlVisitor;

/**
 * Holds its own replace and with fields and does a plain literal substring replace, not a regex.
 */
public class OracleReplaceVisitor extends ReplaceSqlVisitor {
    private String replace;
    private String with;

    public OracleReplaceVisitor() {
    }

    public OracleReplaceVisitor(String replace, String with) {
        this.replace = replace;
        this.with = with;
    }

    @Override
    public String getName() {
        return "replace";
    }

    public String getReplace() {
        return replace;
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/dbchangelog";
    }

    public String getWith() {
        return with;
    }

    @Override
    public String modifySql(String sql, Database database) {
        // Throws NullPointerException if replace or with was never set.
        return sql.replace(getReplace(), getWith());
    }

    @Override
    public void setReplace(String replace) {
        this.replace = replace;
    }

    @Override
    public void setWith(String with) {
        this.with = with;
    }
}
