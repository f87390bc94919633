/*
 * Identifies a database object by owner, name and type, and orders collections of them. Equality,
 * ordering and hashing use only those three fields, with OBJECT_GRANT always sorting last.
 * order(Collection) first takes object grants whose target is not in the input, then sequences. It
 * then queries dictionary dependencies (ALL_DEPENDENCIES for more than 500 objects, ALL_OBJECTS
 * plus PUBLIC_DEPENDENCY otherwise) and builds a TransitiveClosure from them. Input objects are
 * taken in the order that closure returns, and the rest follow in a fixed type sequence.
 * order(Map) builds on this, putting entries marked drop first and in reverse.
 */
package oracle.dbtools.extension.project.commands.export;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;

import org.apache.commons.io.FileUtils;

public class DbObj implements Comparable {
    /**
     * Spelled as a metadata type name so it compares directly with the converted TYPE values read
     * from the dictionary.
     */
    private static final String MATERIALIZED_VIEW="MATERIALIZED_VIEW";
    @Getter @Setter String owner;
    @Getter @Setter String name;
    @Getter @Setter String type;
    @Getter @Setter String line; // input line, e.g. the object's file path
    /**
     * Set to the final name by the constructor, including the grantor-grant rename.
     */
    @Getter @Setter String fileName=null;

    /**
     * With no input line, owner and name are kept exactly as given.
     */
    public DbObj(String owner, String name, String type) {
        this(owner, name, type, null);
    }

    /**
     * Mixed-case handling of owner and name applies only when a line is given; type must not be
     * null because it is always upper-cased.
     */
    public DbObj(String owner, String name, String type, String line) {
        this.owner = DbObjNames.handleMixedCase(owner);
        this.name = DbObjNames.handleMixedCase(name);
        if (line==null) {
            this.owner = owner;
            this.name = name;
        }
        // For OBJECT_GRANTS_AS_GRANTOR the name becomes the upper-cased file stem after
        // /object_grants/, e.g. .../object_grants/hr_emp.sql gives HR_EMP; without .sql after the
        // marker the name stays.
        if ("OBJECT_GRANTS_AS_GRANTOR".equals(this.name) && line!=null) {
            String object_grants="/object_grants/";
            int from = line.indexOf("/object_grants/") + "/object_grants/".length();
            int to   = line.indexOf(".sql", from);
            // from is only used when the marker is present in the line.
            if (0<=line.indexOf(object_grants) && 0<from && 0<to && to<line.length()) {
                this.name = line.substring(from,to).toUpperCase();
            }
        }
        this.type = type.toUpperCase();
        this.line = line;
        this.fileName=this.name;
    }
    /**
     * Map values give each object's action; values equal to drop, ignoring case, come first in
     * reverse of dependency order, e.g. an order A, B, C with B and C marked drop gives C, B, A.
     */
    public static List<DbObj>order(Map<DbObj,String> input, Connection conn) throws Exception {
        List<DbObj> all = order(input.keySet(), conn);
        LinkedList<DbObj> drop = new LinkedList<DbObj>();
        List<DbObj> rest = new LinkedList<DbObj>();
        for(DbObj obj : all) {
            if (input.get(obj).equalsIgnoreCase("drop"))
                drop.add(obj);
            else
                rest.add(obj);
        }
        List<DbObj>ret = new LinkedList<DbObj>();
        // Reversing puts an object that order() placed later ahead of the objects it was placed
        // after.
        for(Iterator<DbObj> it = drop.descendingIterator(); it.hasNext();)
            ret.add(it.next());
        ret.addAll(rest);
        return ret;
    }
    public static List<DbObj> order(Collection<DbObj> input, Connection conn) throws Exception {
        // sort returns a new list, so the removals below never touch the caller's collection.
        List<DbObj> sorted = sort(input);

        List<DbObj> ret = new LinkedList<DbObj>();
        Set<String> schemas = new HashSet<String>();


        // Owners of non-grant objects become the schema filters of the dictionary queries.
        for(DbObj obj : sorted) {
            if (! "OBJECT_GRANT".equals(obj.type))
               schemas.add(obj.owner);
        }

        // OBJECT_GRANT is a synthetic type; the parts of its name after the first dot are owner, type and name of the granted object
        List<DbObj> remove = new LinkedList<DbObj>();
        for(DbObj o : sorted) {
            if ("OBJECT_GRANT".equals(o.type)) {
                String OWNER = o.owner, TYPE="GRANT", NAME = o.name;
                // Example: "X.HR.TABLE.EMP" splits into owner HR, type TABLE, name EMP. With fewer
                // than three dots the name is not split.
                int i=o.name.indexOf(".")+1, j=o.name.indexOf(".", i);
                // Example trace for X.HR.TABLE.EMP: i=2 and j=4 give owner HR; the next step gives
                // i=5, j=10 and type TABLE; then i=11 gives name EMP.
                if (0<i && 0<j && 0<o.name.indexOf(".", j+1)) {
                    OWNER = o.name.substring(i,j);
                    i=o.name.indexOf(".", j)+1; j = o.name.indexOf(".", i);
                    TYPE = o.name.substring(i,j);
                    i=o.name.indexOf(".", j)+1;
                    NAME = o.name.substring(i);
                }
                // A grant whose target is absent from the input is placed first; otherwise it
                // stays in sorted for the later steps.
                if (! input.contains(new DbObj(OWNER,NAME,TYPE))) {
                    ret.add(o);
                    remove.add(o);
                }
            }
        }
        // sequences go first, without dependency analysis
        for(DbObj o : sorted) {
            if ("SEQUENCE".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        // removeAll matches by owner, type and name through equals.
        sorted.removeAll(remove);

        // use ALL_DEPENDENCIES for large inputs, PUBLIC_DEPENDENCY otherwise
        TransitiveClosure order = null;
        // The threshold counts the whole input, including the grants and sequences already placed.
        if (500 < input.size()) {
            String query =
                    "select * from (SELECT OWNER          ,\n" +
                            "NAME                       ,\n" +
                            "TYPE                       ,\n" +
                            "REFERENCED_OWNER           ,\n" +
                            "REFERENCED_NAME            ,\n" +
                            "REFERENCED_TYPE            ,\n" +
                            "REFERENCED_LINK_NAME       ,\n" +
                            "DEPENDENCY_TYPE            ,\n" +
                            "'ALL_DEPENDENCIES' EXPORT_TYPE from sys.all_dependencies) all_dependencies \n";
            Map<String, String> tmpFilters = new HashMap<String, String>();
            for (String filter : Filters.addSchemas(schemas))
                tmpFilters.put(filter, " object owners");
            query = Filters.apply(query, tmpFilters);
            query = new DictionaryViews(conn).translate(query);
            oracle.dbtools.extension.project.core.messages.GeneralMessages.debugMessage("/* Query ALL_DEPENDENCIES: */\n" + query);

            LinkedList<Pair<DbObj, DbObj>> links = new LinkedList<Pair<DbObj, DbObj>>();
            // Without an owner filter, the current schema limits the rows; single quotes in the
            // schema name are doubled so the literal stays intact.
            if (query.indexOf("owner")<0) // filter by current connection if no other owners are defined
                query += " and owner = '" + conn.getSchema().toUpperCase().replace("'", "''") + "' -- current connection \n";

            long t1 = System.currentTimeMillis();
            // When the connection is invalid or closed, no rows are read and the closure is built
            // from an empty link list.
            if (conn.isValid(5000) && !conn.isClosed()) {
                try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query);) {
                    oracle.dbtools.extension.project.core.messages.GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1) / 1000 + "s");
                    while (rs.next()) {
                        String rName = rs.getString("REFERENCED_NAME");
                        String name = rs.getString("NAME");
                        String rOwner = rs.getString("REFERENCED_OWNER");
                        String owner = rs.getString("OWNER");
                        String rType = DbmsMetadata.toMetadataTypeName(rs.getString("REFERENCED_TYPE"));
                        // Dictionary types are mapped to metadata type names so the created
                        // objects compare equal to input objects.
                        String type = DbmsMetadata.toMetadataTypeName(rs.getString("TYPE"));
                        DbObj rObj = new DbObj(rOwner, rName, rType);
                        DbObj obj = new DbObj(owner, name, type);
                        // A materialized view's dependency on its own same-named table is skipped;
                        // otherwise the next check would recast the table as the view and link the
                        // view to itself.
                        if (name.equals(rName) && owner.equals(rOwner) && MATERIALIZED_VIEW.equals(type) && "TABLE".equals(rType))
                            continue;
                        // A reference to a table that the input holds as a materialized view is
                        // recast, so the link points at the input object.
                        if ("TABLE".equals(rType) && isMV(sorted, rOwner, rName))
                            rObj = new DbObj(rOwner, rName, MATERIALIZED_VIEW);
                        // Each pair is stored as (referenced object, dependent object).
                        links.add(new Pair<DbObj, DbObj>(rObj, obj));
                    }
                }
            }
            order = TransitiveClosure.getInstance(links);
        } else {
            // from PUBLIC_DEPENDENCY
            String query = "select owner,object_name,subobject_name,object_type, object_id from all_objects";
            Map<String, String> tmpFilters = new HashMap<String, String>();
            tmpFilters.put("subobject_name is null", "e.g. SQL_PLAN_ROW_TYPE");
            tmpFilters.put("object_name not in ('JAVASCRIPT')", "");
            for (String filter : Filters.addSchemas(schemas))
                tmpFilters.put(filter, " object owners");
            query = Filters.apply(query, tmpFilters);
            query = new DictionaryViews(conn).translate(query);
            oracle.dbtools.extension.project.core.messages.GeneralMessages.debugMessage("/* Query ALL_OBJECTS: */\n" + query);

            if (query.indexOf("owner")<0) // filter by current connection if no other owners are defined
                query += " and owner = '" + conn.getSchema().toUpperCase().replace("'", "''") + "' -- current connection \n";

            // TreeMap keys go through compareTo, so a later row for the same owner, type and name
            // replaces the earlier id, while id2obj keeps every id.
            Map<DbObj, Integer> obj2id = new TreeMap<DbObj, Integer>();
            Map<Integer, DbObj> id2obj = new TreeMap<Integer, DbObj>();

            long t1 = System.currentTimeMillis();
            int cnt=0;
            if (conn.isValid(5000) && !conn.isClosed()) {
                try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query);) {
                    oracle.dbtools.extension.project.core.messages.GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1) / 1000 + "s");
                    while (rs.next()) {
                        cnt++;
                        String name = rs.getString("OBJECT_NAME");
                        String owner = rs.getString("OWNER");
                        String type = DbmsMetadata.toMetadataTypeName(rs.getString("OBJECT_TYPE"));
                        int id = rs.getInt("OBJECT_ID");
                        DbObj obj = new DbObj(owner, name, type);
                        if (obj2id.containsKey(obj)) {
                        }
                        obj2id.put(obj,id);
                        id2obj.put(id,obj);
                    }
                }
            }
            // Ids of input objects found in ALL_OBJECTS are joined with commas, with a newline
            // after each tenth, e.g. twelve ids give 1,...,10, then a line break, then ,11,12;
            // objects without an id are skipped.
            String idList = "";
            int i=0;
            for(DbObj o2 : sorted) {
                Integer oid = obj2id.get(o2);
                if (oid == null)
                    continue;
                if (0<i++)
                    idList += ",";
                idList += oid;
                if (i%10 == 0) idList += "\n";
            }
            Map<Pair<DbObj,DbObj>,Integer> distances = new HashMap<Pair<DbObj,DbObj>,Integer>();
            // The hierarchical query walks public_dependency from each input id through all
            // transitive dependents; NOCYCLE stops on loops, and level is the depth of each edge.
            query = "select object_id,referenced_object_id,level from public_dependency \n" +
                    "start with referenced_object_id in ("+ idList + ")\n" +
                    "CONNECT BY NOCYCLE  PRIOR object_id = referenced_object_id\n";
            GeneralMessages.debugMessage("/* Query ALL_OBJECTS: */\n" + query);

            // Skipped when no ids were found, so the query never runs with an empty in list.
            if (conn.isValid(5000) && !conn.isClosed() && 0<idList.length()) {
                try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query);) {
                    // Elapsed time is measured from the start of the ALL_OBJECTS query, so it
                    // covers both queries.
                    GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1) / 1000 + "s");
                    while (rs.next()) {
                        int oid=rs.getInt("OBJECT_ID");
                        DbObj obj = id2obj.get(oid);
                        // Rows whose ids are not in the filtered ALL_OBJECTS result are ignored.
                        if (obj == null) continue;
                        int rid=rs.getInt("REFERENCED_OBJECT_ID");
                        DbObj robj = id2obj.get(rid);
                        if (robj == null) continue;
                        int level=rs.getInt("level");
                        // For each (referenced, dependent) pair, only the largest level seen is
                        // kept, e.g. an edge found at levels 1 and 3 keeps 3.
                        Integer prior = distances.get(new Pair(robj,obj));
                        if (prior!=null && prior>=level)
                            continue;
                        distances.put(new Pair(robj,obj), level);
                    }
                }
            }
            order = TransitiveClosure.getInstance(distances);
        }
        // Only objects still in sorted are taken, so dictionary objects outside the input are
        // dropped. Each object is rebuilt with its input line, which applies the same mixed-case
        // handling before the contains check.
        for(DbObj o : order.order()) {
            String line = getLineFromDbObj(sorted, o.name, o.owner, o.type);
            DbObj obj = new DbObj(o.owner, o.name, o.type, line);
            if (sorted.contains(obj)) {
                ret.add(obj);
                sorted.remove(obj);
            }
        }

        // remaining objects follow in a fixed type order,
        // each MATERIALIZED_VIEW_LOG placed right after its master object where possible
        remove = new LinkedList<DbObj>();
        // Objects not placed by dependencies follow by type: TABLE, COMMENT, MATERIALIZED_VIEW,
        // MATERIALIZED_VIEW_LOG, INDEX, PACKAGE_SPEC, TYPE_SPEC, SYNONYM, AQ_QUEUE_TABLE, PROGRAM,
        // SCHEDULE, JOB. Removal waits until the end, so each pass scans all of sorted.
        for(DbObj o : sorted) {
            if ("TABLE".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("COMMENT".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("MATERIALIZED_VIEW".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        // The log's file is looked up under src/database/<current
        // schema>/materialized_view_logs/<name>.sql, all lower-cased, below the project root or
        // user.dir. The first referenced type in that file is taken as the master.
        for(DbObj o : sorted) {
            if ("MATERIALIZED_VIEW_LOG".equals(o.type)) {
                boolean handled = false;
                Path projectRoot = ProjectConfig.getCurrentWorkingProjectRoot();
                if (projectRoot == null) projectRoot = Path.of(System.getProperty("user.dir"));
                Path databasePath = Paths.get(projectRoot.toString(), "src", "database");
                String currSchema = ProjectConfig.getCurrentContext().getCurrentConnection().getSchema();
                Path mvLogPath = Paths.get(databasePath.toString(), currSchema.toLowerCase(), "materialized_view_logs", o.name.toLowerCase() + ".sql");
                if (mvLogPath.toFile().exists()) {
                    String mvLogContent = FileUtils.readFileToString(mvLogPath.toFile(), StandardCharsets.UTF_8);
                    String masterObj = (String) new SqlRecognizer(mvLogContent).getReferencedTypes().get(0);
                    for (int i = 0; i < ret.size(); i++) {
                        // The log goes right after the first entry whose name matches the
                        // upper-cased master, whatever its owner or type; without a match or a
                        // file, it is appended.
                        if (ret.get(i).name.equals(masterObj.toUpperCase())) {
                            ret.add(i + 1, o);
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
        for(DbObj o : sorted) {
            if ("INDEX".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("PACKAGE_SPEC".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("TYPE_SPEC".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("SYNONYM".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("AQ_QUEUE_TABLE".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("PROGRAM".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("SCHEDULE".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        for(DbObj o : sorted) {
            if ("JOB".equals(o.type)) {
                ret.add(o);
                remove.add(o);
            }
        }
        sorted.removeAll(remove);
        // Objects of any other type, such as grants whose target is in the input, end the list in
        // sorted order.
        ret.addAll(sorted);
        return ret;
    }

    /**
     * Copies the input and sorts the copy by compareTo.
     */
    public static List<DbObj> sort(Collection<DbObj> input) {
        LinkedList<DbObj> ret = new LinkedList<DbObj>(input);
        ret.sort(new Comparator<DbObj>() {
            @Override
            public int compare(DbObj s1, DbObj s2) {
                return s1.compareTo(s2);
            }
        });
        return ret;
    }

    /**
     * Tells whether the list holds a materialized view with this exact owner and name.
     */
    private static boolean isMV(List<DbObj>input, String rOwner, String rName) {
        for(DbObj o : input) {
            if (o.name.equals(rName) && o.owner.equals(rOwner) && o.type.equals(MATERIALIZED_VIEW))
                return true;
        }
        return false;
    }
    /**
     * Returns the line of the first entry matching all three fields, or null if none does, in
     * which case the rebuilt object keeps the raw names.
     */
    private static String getLineFromDbObj(List<DbObj>input, String name, String owner, String type) {
        for(DbObj obj : input) {
            if (obj.name.equals(name) && obj.owner.equals(owner) && obj.type.equals(type))
                return obj.line;
        }
        return null;
    }
    
    /**
     * Produces the toString form, e.g. ("HR","EMP","table") gives "TABLE  HR.EMP" with two spaces.
     */
    public static String qualifiedName(String owner, String name, String type) {
        return new DbObj(owner,name,type).toString();
    }
    @Override
    public String toString() {
        return type + "  " + owner + "." + name;
    }
    @Override
    public boolean equals(Object obj) {
        // The argument must be a DbObj, since compareTo casts it; line and fileName play no part.
        return 0 == compareTo(obj);
    }
    @Override
    public int compareTo(Object o) {
        DbObj cmp = (DbObj)o;
        String owner1 = this.owner;
        String type1  = this.type;
        String name1  = this.name;
        String owner2 = cmp.owner;
        String type2 = cmp.type;
        String name2 = cmp.name;
        
        // OBJECT_GRANT sorts after every other type, then comparison goes by owner, type and name,
        // e.g. TABLE HR.EMP before VIEW HR.EMP, and OBJECT_GRANT AAA.X after TABLE ZZZ.Y.
        if ("OBJECT_GRANT".equals(type1) && ! "OBJECT_GRANT".equals(type2))
            return 1;
        else if (!"OBJECT_GRANT".equals(type1) &&  "OBJECT_GRANT".equals(type2))
            return -1;
        int ret = owner1.compareTo(owner2);
        if (ret!=0)
            return ret;
        ret = type1.compareTo(type2);
        if (ret!=0)
            return ret;
        return name1.compareTo(name2);
    }
    @Override
    public int hashCode() {
        // Hashes the same type, owner and name that equals compares, keeping hashing consistent
        // with equality.
        return this.toString().hashCode();
    }
}
