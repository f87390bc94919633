/*
 * Lists, in ID order, the FOREIGN KEY constraints of every table whose SCHEMA_ID_FK is the given
 * schema, by joining MD_CONSTRAINTS to MD_TABLES.
 */
package oracle.dbtools.metadata.persistence;

/** The foreign keys of the tables of a schema. */
public class ForeignKeyConstraintsIterator extends PersistableMasterChildren<MdConstraint> {
    public ForeignKeyConstraintsIterator(PersistenceManager pm, DBObjectId schemaId) throws PersistenceException {
        super(MdConstraint.class, pm);
        query("SELECT C.ID FROM MD_CONSTRAINTS C, MD_TABLES T WHERE C.TABLE_ID_FK = T.ID AND T.SCHEMA_ID_FK = ? AND C.CONSTRAINT_TYPE = 'FOREIGN KEY' ORDER BY C.ID", schemaId.getId());
    }
}
