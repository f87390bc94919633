/*
 * Identifies a database object by owner, name and type, with an optional source line, and orders a
 * set of them for deployment. Equality, hashing and natural order all use owner, type and name,
 * and OBJECT_GRANT entries sort after every other type. order(List, Connection) reads
 * sys.all_dependencies for the input's schemas, turns each row into a referenced-to-dependent
 * edge, and then emits objects in stages. The stages are: grants on objects outside the input,
 * sequences, objects in TransitiveClosure order, tables, comments, materialized views,
 * materialized view logs, indexes, package specs, type specs, synonyms, and finally whatever is
 * left. order(Map, Connection) wraps it and moves drops to the front.
 */
package oracle.dbtools.extension.project.commands.export;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;

import org.apache.commons.io.FileUtils;

/**
 * compareTo and equals cast their argument to DbObj; line is carried along but takes no part in
 * identity.
 */
public class DbObj implements Comparable{
	private static final String MATERIALIZED_VIEW = "MATERIALIZED_VIEW";
    @Getter
    @Setter
	String owner;
    @Getter
    @Setter
	String name;
    @Getter
    @Setter
	String type;
    @Getter
    @Setter
	String line;
	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLine() {
		return line;
	}

	public DbObj(String owner, String name,  String type) {
		this(owner, name, type, null);
	}

	/**
	 * Owner and name pass through DbObjNames.handleMixedCase and type is upper-cased, so type must
	 * not be null.
	 */
	public DbObj(String owner, String name,  String type, String line) {
		this.owner = 
			DbObjNames.handleMixedCase(owner);
		this.name = 
			DbObjNames.handleMixedCase(name);
		this.type = type.toUpperCase();
		this.line = line;
	}
	
	/**
	 * Drops come first, in reverse dependency order, then every other action in forward order
	 * (the stage sorters key each object by the action of its changelog row).
	 */
	public static List<DbObj> order(Map<DbObj, String> input, Connection conn) throws Exception {
		// Every key needs an action in the map. addFirst reverses the drops: if dependency order
		// gives [A, B] and both are drops, they come out as [B, A], ahead of all other objects.
		LinkedList<DbObj> drop = new LinkedList<>();
		List<DbObj> ret = new LinkedList<>();
		for (DbObj obj : order(new LinkedList<>(input.keySet()), conn)) {
			if (input.get(obj).equalsIgnoreCase("drop")) drop.addFirst(obj);
			else ret.add(obj);
		}
		ret.addAll(0, drop);
		return ret;
	}

	public static List<DbObj> order(List<DbObj> input, 
		Connection conn) 
	       throws Exception 
	{
		List<DbObj> sorted = sort(input);
		List<DbObj> ret = new LinkedList<>();
		Set<String> schemas = new HashSet<>();
		for(DbObj obj : sorted )
		{
			// Grants do not add their owner to the schema filter.
			if(! "OBJECT_GRANT".equals(obj.type)) schemas.add(obj.owner);
		}
		String query = "select * from (SELECT OWNER          ,\n" + 
	    	"NAME                       ,\n" + 
	    	"TYPE                       ,\n" + 
	    	"REFERENCED_OWNER           ,\n" + 
	    	"REFERENCED_NAME            ,\n" + 
	    	"REFERENCED_TYPE            ,\n" + 
	    	"REFERENCED_LINK_NAME       ,\n" + 
	    	"DEPENDENCY_TYPE            ,\n" + 
	    	"'ALL_DEPENDENCIES' EXPORT_TYPE from sys.all_dependencies) all_dependencies \n";
		// Each schema filter string from Filters.addSchemas is applied to the query, which
		// DictionaryViews then translates for the connection.
		Map<String, String> tmpFilters = new HashMap<>();
        List<String> cs = Filters.addSchemas(schemas);
        for(String filter : cs) {
           tmpFilters.put(filter, " object owners");
        }
        query = Filters.apply(query, tmpFilters);
		query = new DictionaryViews(conn)
		   .translate(query);
		GeneralMessages.debugMessage("/* Query ALL_DEPENDENCIES: */\n" + query);
		LinkedList<Pair<DbObj,DbObj>> links = new LinkedList<>();
		
		// The check is case-sensitive, and the base query spells its columns in upper case. So
		// this only sees owner text added by the filters; if there is none, rows are limited to
		// the connection's schema.
		if(query.indexOf("owner") < 0) {
			query += " and owner = '" + conn.getSchema().toUpperCase() + "' -- current connection \n";
		}
		long t1 = System.currentTimeMillis();
		try(Statement stmt = conn.createStatement();
		    ResultSet rs = stmt.executeQuery(query))
		{
			GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1) / 1000 + "s");
			while(rs.next()) {
				String rName = rs.getString("REFERENCED_NAME");
				String name = rs.getString("NAME");
				String rOwner = rs.getString("REFERENCED_OWNER");
				String owner = rs.getString("OWNER");
				String rType = DbmsMetadata.toMetadataTypeName(rs.getString("REFERENCED_TYPE"));
				String type = DbmsMetadata.toMetadataTypeName(rs.getString("TYPE"));
				
				DbObj rObj = new DbObj(rOwner, rName, rType );
				DbObj obj = new DbObj(owner, name, type );
				// Skips the dependency of a materialized view on the table of the same owner and
				// name.
				if(name.equals(rName) 
				    && owner.equals(rOwner) 
					&& MATERIALIZED_VIEW.equals(type) 
					&& "TABLE".equals(rType)) continue;
				
				// A referenced TABLE that the input lists as a materialized view is relabelled, so
				// that the edge points at the input's entry.
				if("TABLE".equals(rType)) {
					if( isMV(sorted, rOwner, rName) ) {
						rObj = new DbObj(rOwner, rName, MATERIALIZED_VIEW );
					}
				}					
				links.add(new Pair<DbObj,DbObj>(rObj,obj));		
			}
		}

		
		// order GRANTs (some are to be filtered out)
		List<DbObj> remove = new LinkedList<>();
		for(DbObj o : sorted) {
			if( "OBJECT_GRANT".equals(o.type)) {
				String OWNER = o.owner;
				String TYPE = "GRANT";
				String NAME = o.name;
				// A grant name with at least three dots is split after its first dot. For example,
				// "G.HR.TABLE.EMP" gives owner HR, type TABLE and name EMP. Any other name keeps
				// the grant's own owner and full name, with type GRANT.
				int i = o.name.indexOf(".") +1;
				int j = o.name.indexOf(".", i);
				if(0 < i && 0 < j && 0 < o.name.indexOf(".", j + 1))
				{
					OWNER = o.name.substring(i, j);
					i = o.name.indexOf(".", j) + 1;
					j = o.name.indexOf(".", i);
					TYPE = o.name.substring(i, j);
					i = o.name.indexOf(".", j)+1;
					NAME = o.name.substring(i);
				}

				// Grants whose target is not in the input go out first. The rest stay in sorted
				// and, since no later stage matches OBJECT_GRANT, are placed by the dependency
				// order or else appended at the end.
				if( ! input.contains(new DbObj(OWNER, NAME, TYPE)) )
				{
					ret.add(o);	
					remove.add(o);
				}
			}
		}
		
		// order sequences
		for(DbObj o : sorted) {
			if( "SEQUENCE".equals(o.type)) {
				ret.add(o);
					remove.add(o);
			}
		}
		sorted.removeAll(remove);
		
		// all other edges	
	    TransitiveClosure order = 
            TransitiveClosure.getInstance(links);
	    // Objects built by the closure have no line, so the line is looked up from the input.
	    // Because equality ignores line, contains finds the input entry, and removing it keeps
	    // each object from being emitted twice.
	    for(DbObj o : order.order())
	    {
	    	String line = getLineFromDbObj(sorted, o.name, o.owner, o.type);
	    	DbObj obj = new DbObj(o.owner, o.name, o.type, line);
	    	
			if( sorted.contains(obj) )
			{
				ret.add(obj);
				sorted.remove(obj);
			}
	    }
	    
	    // order tables
	    remove = new LinkedList<>();
		// From here on, remove collects across all stages and is applied once at the end. This is
		// safe because the stages match distinct types and never overlap.
		for(DbObj o : sorted) {
			if( "TABLE".equals(o.type))
			{
				ret.add(o);
				remove.add(o);
			}
		}
		
		// order comments
		for(DbObj o : sorted) {
			if( "COMMENT".equals(o.type))
			{
				ret.add(o);
				remove.add(o);
			}
		}
		// order mvs
		for(DbObj o : sorted) {
			if( MATERIALIZED_VIEW.equals(o.type))
			{
				ret.add(o);
				remove.add(o);
			}
		}				
		// order mv logs
        for(DbObj o : sorted) {
            if( "MATERIALIZED_VIEW_LOG".equals(o.type))
            {
                boolean handled = false;
                // The log's file is read from <project root>/src/database/<schema in lower
                // case>/materialized_view_logs/<name in lower case>.sql. Its first referenced
                // object is taken as the master, and the log is inserted right after the first
                // emitted object whose name equals the master's in upper case, matching on name
                // only. If there is no file or no match, the log is appended.
                Path databasePath = Paths.get(ProjectConfig.getCurrentWorkingProjectRoot().toString(), "src", "database");
                String currSchema = ProjectConfig.getCurrentContext().getCurrentConnection().getSchema();
                Path mvLogPath = Paths.get(databasePath.toString(), currSchema.toLowerCase(), "materialized_view_logs", o.getName().toLowerCase()+".sql");
                if (mvLogPath.toFile().exists()) {
                    String mvLogContent = FileUtils.readFileToString(mvLogPath.toFile(), StandardCharsets.UTF_8);
                    SqlRecognizer sqlRec = new SqlRecognizer(mvLogContent);
                    String masterObj = sqlRec.getReferencedTypes().get(0);
                    for (int i=0; i<ret.size(); i++) {
                        DbObj dbObj = ret.get(i);
                        if (dbObj.getName().equals(masterObj.toUpperCase())) {
                            ret.add(i+1, o);
                            remove.add(o);
                            handled = true;
                            break;
                        }
                    }
                }
                if (!handled) {
                    ret.add(o);
                    remove.add(o);
                }
            }
        }	    
        // order indexes
        for(DbObj o : sorted) {
            if( "INDEX".equals(o.type))
            {
                ret.add(o);
                remove.add(o);
            }
        }

		// order packages
        for(DbObj o : sorted) {
            if( "PACKAGE_SPEC".equals(o.type))
            {
                ret.add(o);
                remove.add(o);
            }
        }
        // order types
        for(DbObj o : sorted) {
            if( "TYPE_SPEC".equals(o.type))
            {
                ret.add(o);
                remove.add(o);
            }
        }
        // order synonyms
        for(DbObj o : sorted) {
            if( "SYNONYM".equals(o.type))
            {
                ret.add(o);
                remove.add(o);
            }
        }
		
	    sorted.removeAll(remove);	    
		ret.addAll(sorted);
		return ret;
	}

	/**
	 * Sorts a copy by natural order, so the input list is left unchanged.
	 */
	public static List<DbObj> sort(List<DbObj> input) {
		LinkedList<DbObj> ret = new LinkedList<>(input);
		ret.sort(new Comparator<DbObj>(){
			@Override
			public int compare(DbObj s1, DbObj s2)
			{
				return s1.compareTo(s2);
			}
		});
		return ret;
	}
	
	private static boolean isMV(List<DbObj> input, String rOwner,
	        String rName) {
	    for(DbObj o : input)
	    {
	        if(o.name.equals(rName) && o.owner.equals(rOwner) && o.type.equals("MATERIALIZED_VIEW")) return true;
	    }
	    return false;
	}

    /**
     * Returns the line of the first entry with that name, owner and type, or null.
     */
    private static String getLineFromDbObj(List<DbObj> input, String name, String owner, String type) {
        for(DbObj obj : input)
        {
            if(obj.getName().equals(name) && obj.getOwner().equals(owner) && obj.getType().equals(type)) return obj.getLine();
        }
        return null;
    }

	@Override
	public String toString() {
		// For example, "TABLE  HR.EMP", with two spaces. hashCode hashes this string, so it agrees
		// with equals.
		return type + "  " + owner + "." + name;
	}	
	
	@Override
	public boolean equals(Object obj) {
		return compareTo(obj) == 0;
	}
	
	@Override
	public int compareTo(Object o) {
		DbObj cmp =  (DbObj)o;
		
		String owner1 = this.owner;
		String type1 = this.type;
		String name1 = this.name;

		String owner2 = cmp.owner;
		String type2 = cmp.type;
		String name2 = cmp.name;

		// A grant sorts after every non-grant, whatever the owners; two grants, like two
		// non-grants, compare by owner, then type, then name. For example, (HR, INDEX, A) comes
		// before (HR, TABLE, A).
		if( "OBJECT_GRANT".equals(type1))
		{
			if( ! "OBJECT_GRANT".equals(type2)) return 1;
		}
		else if( "OBJECT_GRANT".equals(type2)) return -1;
		
		int ret = owner1.compareTo(owner2);
		if(ret != 0) return ret;
		ret = type1.compareTo(type2);
		if(ret != 0) return ret;
		return name1.compareTo(name2);
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * Building a DbObj applies the same case handling that equality uses.
	 */
	public static String qualifiedName(String owner, String name, String type)
	{
		return new DbObj(owner, name, type).toString();
	}
}
