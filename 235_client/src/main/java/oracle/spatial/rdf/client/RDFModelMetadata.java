/*
 * Holds the settings of one RDF network and model as public, mutable fields that callers fill in
 * directly, with no constructor logic or validation. CompiledSPARQL reads it: the network owner
 * and name prefix the RDF_VALUE$ table name, and the storage form, model type and IMVC flag seed
 * each bind-value info it creates. The whole object is also handed to
 * SPARQLClientUtils.sparqlToSql during translation. toString gives a multi-line dump of every
 * field.
 */
package oracle.spatial.rdf.client;

import java.util.List;
import java.util.Map;

public class RDFModelMetadata {

    public String  currSchema;
    public String  currUser;
    /**
     * Read together with networkName by the CompiledSPARQL constructor to build the prefixed
     * RDF_VALUE$ table name, which is computed once there, so both should hold their final values
     * before a CompiledSPARQL is created.
     */
    public String  networkOwner;
    public String  networkName;
    /**
     * Copied, along with modelType and usesIMVC, into each OraBindValueInfo that
     * CompiledSPARQL.newBindValueInfo returns.
     */
    public String  networkStorageForm;
    public String  networkTablespace;
    public boolean orderColsPopulated;

    public long   srid;
    public boolean hasMatSpaIdx;
    public String  geoColumn;
    public String  geoTolerance;
    public String  geoDimension;

    public String  modelName;
    public long    modelId;
    public String  modelOwner;
    public String  modelType;
    public String  appTabName;
    public String  tripleColName;

    public boolean usesIMVC;
    public boolean usesMV;
    public Map<String,List<String>> spmTabColMap;
    public String  uniqueViewName;
    public String  dupViewName;
    
    // Do we have a partitioned index and is it hash v range
    public boolean sdoRdfPPExists;
    public boolean sdoRdfPPRangeEnabled;

    @Override
    public String toString() {
        // Each field is appended on its own line as name=[value] behind a right-aligned label;
        // null references print as null through string concatenation, and spmTabColMap uses the
        // map's own toString.
        StringBuffer sb = new StringBuffer("");
        sb.append("RDFModelMetadata:\n");
        sb.append("            currSchema=[" + currSchema           + "]\n");
        sb.append("              currUser=[" + currUser             + "]\n");
        sb.append("          networkOwner=[" + networkOwner         + "]\n");
        sb.append("           networkName=[" + networkName          + "]\n");
        sb.append("    networkStorageForm=[" + networkStorageForm   + "]\n");
        sb.append("     networkTablespace=[" + networkTablespace    + "]\n");
        sb.append("    orderColsPopulated=[" + orderColsPopulated + "]\n");
        sb.append("                  srid=[" + srid                 + "]\n");
        sb.append("          hasMatSpaIdx=[" + hasMatSpaIdx         + "]\n");
        sb.append("             geoColumn=[" + geoColumn            + "]\n");
        sb.append("          geoTolerance=[" + geoTolerance         + "]\n");
        sb.append("          geoDimension=[" + geoDimension         + "]\n");
        sb.append("             modelName=[" + modelName             + "]\n");
        sb.append("               modelId=[" + modelId               + "]\n");    
        sb.append("            modelOwner=[" + modelOwner             + "]\n");
        sb.append("             modelType=[" + modelType             + "]\n");
        sb.append("            appTabName=[" + appTabName            + "]\n");
        sb.append("         tripleColName=[" + tripleColName         + "]\n");
        sb.append("              usesIMVC=[" + usesIMVC              + "]\n");
        sb.append("                usesMV=[" + usesMV                + "]\n");
        sb.append("          spmTabColMap=[" + spmTabColMap           + "]\n");
        sb.append("        uniqueViewName=[" + uniqueViewName           + "]\n");
        sb.append("           dupViewName=[" + dupViewName           + "]\n");
        sb.append("        sdoRdfPPExists=[" + sdoRdfPPExists           + "]\n");
        sb.append("  sdoRdfPPRangeEnabled=[" + sdoRdfPPRangeEnabled           + "]\n");

        return sb.toString();
    }
}
