/*
 * Merges LAS files into an existing point cloud in three SQL steps over one JDBC connection.
 * First, an external table reads the named files through a preprocessor script. Second, a table is
 * created from it that adds a Hilbert value d, computed in the point cloud's own
 * space-filling-curve domain. Third, sdo_pc_pkg.merge_tables_into_existing_pc merges that table
 * into the point cloud identified by table, column, id column and id. The steps must run in this
 * order, because each one reads the table the one before it creates.
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleStatement;

public class MergeLaszFilesIntoPc {
  
  public static void main(String[] args){
    // -help must be the first argument; otherwise args[0] is taken as the JDBC URL, which carries
    // the user and password.
    if(args[0].compareToIgnoreCase("-help") == 0){
      System.out.println("Use:\n"+
        "  $JDKHOME/bin/java\n"+
        "    -Xms2048m\n"+
        "    -classpath $JAVA_CP\n"+
        "    jdbc:oracle:thin:user/pwd@//localhost:port/service.example\n"+
        "    IMPORT_TABLE_EXTERNAL\n"+
        "    IMPORT_TABLE_FINAL\n"+
        "     pc_object_table\n"+
        "    pc_object_column\n"+
        "    pc_id_column\n"+
        "    pc_id_value\n"+
        "    LAS_DIR_NAME\n"+
        "    EXE_DIR_NAME\n"+
        "    LOG_DIR_NAME\n"+
        "    LAS_FILE_NAME1\n"+
        "    LAS_FILE_NAME2\n"+
        "    ...\n"+
        "    LAS_FILE_NAMEn"
      );
      return;
    }
    
    String url                 = args[0];
    String externalTable       = args[1];
    String finalTable          = args[2];
    String pc_object_table     = args[3];
    String pc_object_column    = args[4];
    String pc_id_column        = args[5];
    String pc_id_value         = args[6];
    String lasDirName          = args[7];
    String exeDirName          = args[8];
    String logFileName         = args[9];
    // Every argument from index 10 on is a file name for the external table; with fewer than ten
    // arguments the array size is negative, and NegativeArraySizeException escapes main.
    String[] lasFileNames      = new String[args.length - 10];
    for(int i=0; i<lasFileNames.length; i++){
      lasFileNames[i] = args[i+10];
    }
    try(Connection          cx       = DriverManager.getConnection(url)){
      OracleStatement         st       = (OracleStatement) cx.createStatement();
      // Builds the location list as quoted literals separated by commas and newlines, so a.las and
      // b.las give 'a.las',\n  'b.las'; with no file names, lasFileNames[0] throws, and the catch
      // below prints it.
      String                  missing  = "\n  "+st.enquoteLiteral(lasFileNames[0]); 
      for(int i=1; i<lasFileNames.length; i++){
        missing += ",\n  "+st.enquoteLiteral(lasFileNames[i]);
      }
      
      // Directory objects and the table name are quoted as identifiers and file names as literals;
      // the create fails if the table already exists, since nothing drops it first. Rows that fail
      // to parse go to the bad file and, with an unlimited reject limit, never stop the load.
      OraclePreparedStatement pst_01_create_external_table = (OraclePreparedStatement) cx.prepareStatement(
        "create table "+Util.enquoteTableName(cx, externalTable)+"(\n"+
        "  val_d1 number,\n"+
        "  val_d2 number,\n"+
        "  val_d3 number,\n"+
        "  d      number)\n"+
        "organization external (\n"+
        "  type oracle_loader\n"+
        "  default directory "+Util.enquoteTableName(cx, lasDirName)+"\n"+
        "  access parameters (\n"+
        "    records delimited by newline\n"+
        "    preprocessor "+Util.enquoteTableName(cx, exeDirName)+":'preprocessor.sh'\n"+
        "    BADFILE "+Util.enquoteTableName(cx, logFileName)+":'tmdpcmergelas.bad'\n"+
        "    LOGFILE "+Util.enquoteTableName(cx, logFileName)+":'tmdpcmergelas.log'\n"+
        "    fields terminated by \",\")\n"+
        "location ("+missing+"))\n"+
        "parallel 16\n"+
        "reject limit unlimited"
      );
      pst_01_create_external_table.execute();
      pst_01_create_external_table.close();
      
      // create final table
      OraclePreparedStatement pst_02_create_final_table = (OraclePreparedStatement) cx.prepareStatement(
        "create table "+Util.enquoteTableName(cx, finalTable)+" as ("+
        "  select\n"+
        "    ext.val_d1,\n"+
        "    ext.val_d2,\n"+
        "    ext.val_d3,\n"+
        "    sdo_pc_pkg.hilbert_xy2d_with_domain(\n"+
        "      n => power(2, 31),\n"+
        "      x => ext.val_d1,\n"+
        "      y => ext.val_d2,\n"+
        "      sfc_domain => sdo_pc_pkg.get_sfc_domain(\n"+
        "        inp => pc_t.pc)) d\n"+
        "  from\n"+
        "    "+Util.enquoteTableName(cx, externalTable)+" ext,\n"+
        "    (select\n"+
        "       sdo_pc_pkg.get_pc(\n"+
        "         "+st.enquoteLiteral(pc_object_table)+",\n"+
        "         "+st.enquoteLiteral(pc_object_column)+",\n"+
        "         "+st.enquoteLiteral(pc_id_column)+",\n"+
        "         "+st.enquoteLiteral(pc_id_value)+") pc from dual) pc_t)"
      );
      // The cross join with the one-row pc_t subquery gives every external row the same point
      // cloud, whose SFC domain and a grid size of 2^31 turn val_d1 and val_d2 into d.
      pst_02_create_final_table.execute();
      pst_02_create_final_table.close();
      
      OraclePreparedStatement pst_03_merge_tables_into_existing = (OraclePreparedStatement) cx.prepareStatement(
        "call\n"+
        "  sdo_pc_pkg.merge_tables_into_existing_pc(\n"+
        "    existing_pc_table     => ?,\n"+
        "    existing_pc_column    => ?,\n"+
        "    existing_pc_id_column => ?,\n"+
        "    existing_pc_id        => ?,\n"+
        "    source_tables         => mdsys.sdo_string2_array(\n"+
        "                               ?))\n"
      );
      // Only one source table, finalTable, is bound into the sdo_string2_array, and the point
      // cloud is named by the same four values used to fetch its domain above.
      pst_03_merge_tables_into_existing.setString(1, pc_object_table );
      pst_03_merge_tables_into_existing.setString(2, pc_object_column);
      pst_03_merge_tables_into_existing.setString(3, pc_id_column    );
      pst_03_merge_tables_into_existing.setString(4, pc_id_value     );
      pst_03_merge_tables_into_existing.setString(5, finalTable      );
      pst_03_merge_tables_into_existing.execute();
      
      pst_03_merge_tables_into_existing.close();
      st.close();
      cx.close();
    }catch(Exception e){
      // Failures are printed to standard output and main then returns normally; the
      // try-with-resources still closes the connection.
      e.printStackTrace(System.out);
    }
  }
}
