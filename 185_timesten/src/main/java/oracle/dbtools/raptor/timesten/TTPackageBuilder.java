/*
 * Fills in the source text of a TimesTen PL/SQL package by delegating to the shared PL/SQL source
 * builder.
 */
package oracle.dbtools.raptor.timesten;

import oracle.dbtools.raptor.timesten.plsql.PlSqlSourceBuilder;
import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.AbstractDBObjectProvider;
import oracle.javatools.db.DBException;
import oracle.javatools.db.plsql.PlSqlSchemaObject;

public class TTPackageBuilder extends PlSqlSourceBuilder{

	public TTPackageBuilder(AbstractDBObjectProvider provider, String name)
	 {
        super(provider, name);
       
         }
    /**
     * The annotation registers this method as the builder for the "source" property, so the
     * framework calls it when that property is needed.
     */
    @AbstractDBObjectBuilder.PropertyBuilder("source")
    public void buildSource(PlSqlSchemaObject p) throws DBException{
    	 p.setSource(buildSourceImpl(p));
    	 }


}
