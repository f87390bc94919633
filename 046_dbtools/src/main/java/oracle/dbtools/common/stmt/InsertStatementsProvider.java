/*
 * Builds INSERT statements for one table from columns added one by one. builder(table) gets a
 * call-type builder from the injected Statements, and each column(...) registers a typed parameter
 * on it and records the name in order. build() then writes "insert into T (a,b) values (:a,:b)",
 * so the columns list and the bind list always match in count and order. defaultColumns() adds the
 * shared default insert columns and the generated-column names in one step. getInstance() returns
 * one shared provider built over Statements.INSTANCE.
 */
package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class InsertStatementsProvider implements InsertStatements {
    private final Statements statements;

    @Inject
    public InsertStatementsProvider(Statements statements) {
        this.statements = statements;
    }

    @Override
    public Builder builder(String table) {
        // Insert statements start from a call builder, not a query builder, so they are built as
        // the CALL type.
        Statement.Builder builder = statements.call();
        return new BuilderImpl(builder, table);
    }

    /**
     * Turns a column name into its named bind, for example "price" into ":price", for the values
     * list.
     */
    private static final Transform<String, String> AS_BINDS = new Transform<String, String>() {

        @Override
        public String apply(String x) {
            StringBuilder bind = new StringBuilder();
            bind.append(":");
            bind.append(x);
            return bind.toString();
        }
    };

    private static class BuilderImpl implements Builder {
        private final Statement.Builder builder;

        private BuilderImpl(Statement.Builder builder, String table) {
            this.builder = builder;
            this.table = table;
        }

        @Override
        public Statement build() {
            Statement.Builder stmt = builder;
            stmt.append("insert into ");
            stmt.append(table);
            stmt.append(" (");
            // Columns are joined in the order they were added. With columns id and name this gives
            // "(id,name) values (:id,:name)".
            stmt.append(Iterables.join(this.insertedColumns, ","));
            stmt.append(") values (");
            stmt.append(Iterables.join(Iterables.transform(this.insertedColumns, AS_BINDS), ","));
            stmt.append(")");
            return stmt.build();
        }

        @Override
        public Builder column(String name, Class<?> type) {
            // Each column becomes both a declared statement parameter and a list entry, so every
            // ":name" bind in build() has a matching parameter. Duplicate names are not checked
            // and would appear twice.
            builder.parameter(name, type);
            this.insertedColumns.add(name);
            return this;
        }

        @Override
        public Builder defaultColumns() {
            // The default columns go through column(), so they get the same parameter and bind
            // handling as columns added by hand.
            for (Statement.Parameter defaultColumn : DefaultColumns.INSERT_COLUMNS) {
                column(defaultColumn.name(), defaultColumn.type());
            }

            for (String generatedColumn : DefaultColumns.INSERT_GENERATED) {
                generatedColumns(generatedColumn);
            }
            return this;
        }

        @Override
        public Builder generatedColumns(String... columns) {
            builder.generatedColumns(columns);
            return this;
        }

        @Override
        public String toString() {
            // Shows the delegate's statement as it stands now; the insert text itself is only
            // appended inside build().
            return builder.build().toString();
        }

        /**
         * Keeps insertion order, which fixes the order of both the column list and the values list
         * in build().
         */
        private final List<String> insertedColumns = new ArrayList<String>();
        private final String table;
    }

    public static InsertStatements getInstance() {
        return GLOBAL_INSTANCE;
    }

    /**
     * Created when the class loads, over the static Statements.INSTANCE, and shared by every
     * getInstance() caller.
     */
    private static final InsertStatements GLOBAL_INSTANCE = new InsertStatementsProvider(Statements.INSTANCE);
}
