/*
 * Checks an index's column expressions against its table. checkColumnExpressions walks the
 * expressions in order and rejects any counted column that appears a second time. It then passes
 * each expression to validateColumnExpression, which parses the SQL text for the column names it
 * uses. Each of those names must exist on the table, and validateColumnType must accept its
 * column. The first problem found ends validation with a ValidationException.
 */
package oracle.dbtools.raptor.timesten.validators;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import oracle.javatools.db.Column;
import oracle.javatools.db.DBArb;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Index;
import oracle.javatools.db.NameInUseException;
import oracle.javatools.db.Table;
import oracle.javatools.db.ora.MaterializedView;
import oracle.javatools.db.sql.ColumnUsage;
import oracle.javatools.db.sql.IndexObject;
import oracle.javatools.db.sql.ParserUtils;
import oracle.javatools.db.sql.SQLFragment;
import oracle.javatools.db.sql.SQLQueryException;
import oracle.javatools.db.validators.IndexValidator;
import oracle.javatools.db.validators.ValidationException;

public class TTIndexValidator extends IndexValidator {
    public TTIndexValidator(DBObjectProvider provider) {
        super(provider);
    }

    protected void checkColumnExpressions(Index index) throws ValidationException {
        int descFlag = 0;
        IndexObject[] columnExpressions = index.getColumnExpressions();
        Table table = index.getTable();
        // Holds the internal names of columns already counted, so that a second plain reference to
        // the same column fails.
        HashSet seenColumns = new HashSet();

        for(int i = 0; i < columnExpressions.length; ++i) {
            SQLFragment expression = columnExpressions[i].getExpression();
            if (expression instanceof ColumnUsage) {
                ((ColumnUsage)expression).setProvider(this.getProvider());
            }

            // An expression that is not a bare column name finds no column on the table, so it
            // skips the duplicate check but is still validated below.
            String internalName = this.getProvider().getInternalName(expression.getSQLText());
            // descending columns are not checked for duplicates
            if (table.getColumn(internalName) != null && (descFlag != 0 || columnExpressions[i].getOrder() != "DESC")) {
                if (seenColumns.contains(internalName)) {
                    throw new ValidationException(index, DBArb.getString(133));
                }

                seenColumns.add(internalName);
            }

            this.validateColumnExpression(index, expression);
        }

    }

    private void validateColumnExpression(Index index, SQLFragment fragment) throws ValidationException {
        Table table = index.getTable();
        // A materialized view with no columns has nothing to check names against, so every
        // expression is accepted unchecked.
        boolean skipValidation = table instanceof MaterializedView && table.getColumns().length == 0;
        if (!skipValidation) {
            try {
                Collection columnNames = ParserUtils.getColumnNames(fragment.getSQLText(), ParserUtils.ExpressionType.ARITHMETIC);
                Iterator iterator = columnNames.iterator();

                while(iterator.hasNext()) {
                    // Only the first element of each parsed name is resolved against the table.
                    String[] nameParts = (String[])iterator.next();
                    String internalName = this.getProvider().getInternalName(nameParts[0]);
                    Column column = table.getColumn(internalName);
                    if (column == null) {
                        throw new ValidationException(index, DBArb.format(127, internalName, table.getName()));
                    }

                    this.validateColumnType(index, column);
                }
            } catch (SQLQueryException e) {
                throw new ValidationException(index, DBArb.format(131, new Object[]{index.getName(), fragment}));
            }
        }
    }

    @Override
    protected void validateNameInUse(Index index) throws NameInUseException {
        super.validateNameInUse(index);
    }
}
