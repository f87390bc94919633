/*
 * Loads a shapefile and its DBF attribute file into an Oracle Spatial table from the command line.
 * main parses flag/value pairs into static fields and picks one of three connection modes: host
 * with SID or service name, wallet with TNS alias, or TNS alias alone. A wallet given as a file is
 * extracted first by unzipWallet. main then opens the connection and both readers together, and
 * derives the measure and Z ranges and the X/Y bounds from the shapefile header. From these it
 * builds two dimension arrays with different tolerances, prepares the table unless -a is given,
 * and passes every row to ShapefileFeatureJGeom.insertFeatures. The static fields are shared
 * state: main must fill them before getConnection reads them.
 */
package oracle.spatial.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;

public class SampleShapefileToJGeomFeature
{

    /**
     * Host and port are set only in -h mode, and getConnection reads them only when neither a
     * wallet directory nor a TNS alias is set.
     */
    private static String m_host;
    private static String m_port;
    /**
     * Both are kept when both -s and -sn are given; getConnection uses the SID whenever it is
     * non-empty and falls back to the service name otherwise.
     */
    private static String m_sid       = null;  
    private static String m_svc       = null;
    private static String m_user;   
    private static String m_password; 
    /**
     * Set only in -w mode, where it always ends up naming a directory because a zip file is
     * replaced by its extracted temp directory; when non-null it selects the wallet branch in
     * getConnection ahead of every other mode.
     */
    private static String m_wallet_dir;
    private static String m_tableName;
    private static String m_shapefileName;
    private static String m_idName        = null;
    /**
     * Stays 0 unless -r is given; the same value goes to isGeodetic, M validation, table
     * preparation and insertion.
     */
    private static int    m_srid          = 0;
    private static String m_geom          = "geometry";
    private static String m_keyword_table = null;
    /**
     * Default bounds, held as strings. They stay as they are for a geodetic SRID or when -x/-y set
     * them; otherwise main replaces them with the shapefile header extent.
     */
    private static String min_x           = "-180";
    private static String min_y           = "-90";
    private static String max_x           = "180";
    private static String max_y           = "90";
    /**
     * m_tolerance, set by -o, goes into the dimension array used for table preparation;
     * mg_tolerance is fixed and used only for the array passed to insertion.
     */
    private static String m_tolerance     = "0.05";
    private static String mg_tolerance    = "0.000000005";
    private static int    m_start_id      = 1;
    /**
     * Passed unchanged to insertFeatures; it stays -1 when -c is not given.
     */
    private static int    m_commit_interval = -1;
    private static int    m_println_interval = 10;
    /**
     * Both are built in main from the same dimensions and bounds and differ only in tolerance:
     * dimArray is used for table preparation, dimArrayMig for insertion.
     */
    private static String dimArray; 
    private static String dimArrayMig; 
    /**
     * Cleared when -x or -y supplies bounds, which stops the header extent from overwriting them.
     */
    private static boolean defaultX         = true;
    private static boolean defaultY         = true;
    private static String m_tns_alias;

    /**
     * Every missing required key prints a message and calls System.exit(1). Errors raised inside
     * the load are printed, not rethrown.
     */
    public static void main(String[] args) throws Exception
    {
        String              missingKeyMsg = "The following key/value is missing: ";

        HashMap             argsList   = new HashMap();
        Vector              argsVector = new Vector();
        Enumeration         enum1      = null;
        boolean             append     = false;
        String              key        = null;
        String              value      = null;

        // With one argument or none, main prints usage and exits, because even the shortest valid
        // call needs several flag/value pairs.
        if (args.length <= 1)
        {
            System.out.println("USAGE: \n" + 
            "\tjava -cp [ORACLE_HOME]/jdbc/lib/ojdbc8.jar;./sdoutl.jar;./sdoapi.jar SampleShapefileToJGeomFeature -h db_host -p db_port [-s db_sid | -sn service_name ] -u db_username -d db_password -t db_table -f shapefile_name [-i table_id_column_name][-r srid][-g db_geometry_column][-x max_x,min_x][-y max_y,min_y][-o tolerance]");
            System.out.println("\tjava -cp [ORACLE_HOME]/jdbc/lib/ojdbc8.jar;./sdoutl.jar;./sdoapi.jar SampleShapefileToJGeomFeature -tns_alias db_alias -u db_username -d db_password -t db_table -f shapefile_name [-i table_id_column_name][-r srid][-g db_geometry_column][-x max_x,min_x][-y max_y,min_y][-o tolerance]");
            System.out.println("\tjava -cp [ORACLE_HOME]/jdbc/lib/ojdbc8.jar;[ORACLE_HOME]/jlib/oraclepki.jar;./sdoutl.jar;./sdoapi.jar SampleShapefileToJGeomFeature -w wallet_dir -tns_alias db_alias [-u db_username] [-d db_password] -t db_table -f shapefile_name [-i table_id_column_name][-r srid][-g db_geometry_column][-x max_x,min_x][-y max_y,min_y][-o tolerance]");
            System.out.println("Usage explanation (parameters used):");
            System.out.println("<-h>: Host machine with existing Oracle database");
            System.out.println("<-p>: Host machine's port with existing Oracle database (e.g. 1521)");
            System.out.println("<-s>: Host machine's SID with existing Oracle database");
            System.out.println("<-w>: Oracle Wallet file or directory where Oracle Wallet was extracted");
            System.out.println("<-sn>: Host machine's Service Name with existing Oracle database");
            System.out.println("<-tns_alias>: Alias of an entry of tnsnames.ora file");
            System.out.println("<-u>: Database user");
            System.out.println("<-d>: Database user's password");
            System.out.println("<-t>: Table name for the result");
            System.out.println("<-f>: File name of an input Shapefile (without extension)");            
            System.out.println("[-i]: Column name for unique numeric ID; if required");            
            System.out.println("[-r]: Valid Oracle SRID for coordinate system; use 0 if unknown");
            System.out.println("[-g]: Preferred or valid SDO_GEOMETRY column name");
            System.out.println("[-x]: Bounds for the X dimension; use -180,180 if unknown");
            System.out.println("[-y]: Bounds for the Y dimension; use -90,90 if unknown");
            System.out.println("[-o]: Load tolerance fields (x and y) in metadata, if not specified, tolerance fields are 0.05");
            System.out.println("[-a]: Append shapefile data to an existing table");
            System.out.println("[-n]: Start ID for column specified in -i parameter");
            System.out.println("[-c]: Commit interval. Default, commits every 1000 conversions and at the end of a run");
            System.out.println("[-v]: Println interval. Default, displays every 10 conversions.");
            System.out.println("[-k]: Table name that contains Oracle reserved word(s) in a column called KEYWORD.");
            
            System.exit(1);
        }
        else
        {
            // Copied into a Vector so the enumeration below can take a value token right after its
            // key.
            for (int i=0; args.length > i; i++)
            {
                argsVector.add(i, args[i]);
            }

            enum1 = argsVector.elements();
        
            while (enum1.hasMoreElements())
            {
                try
                {
                        
                    // Every token in key position except -a takes the next token as its value. A
                    // value that starts with a dash is therefore still stored, and an -a in value
                    // position becomes a value; a repeated key keeps its last value. Example: -t T
                    // -a -f roads gives -t=T, append=true and -f=roads.
                    key = (String)enum1.nextElement();
                    
                    if (key.equals("-a"))
                    {
                        append = true;
                    }
                    else 
                    {
                        // If a key is the last token, nextElement throws NoSuchElementException;
                        // the catch below reports it and exits with status 1.
                        value = (String)enum1.nextElement();
                        
                        if ((key != null) && (value != null))
                        {
                            argsList.put(key,value);
                        }
                        
                    }
                }
                catch (Exception exc)
                {
                    System.out.println("One of your key-value pairs failed.  Please try again");
                    exc.printStackTrace();
                    System.exit(1);
                }
                
                key=null;
                value=null;
            }
        }

        // -h takes precedence: when it is present, -w and -tns_alias are ignored, and this mode
        // requires a port, a SID or service name, a user and a password.
        if (argsList.containsKey("-h"))
        {
            System.out.println("host: "+(String)argsList.get("-h"));
            m_host = (String)argsList.get("-h");

            if (argsList.containsKey("-p"))
            {
                System.out.println("port: "+(String)argsList.get("-p"));
                m_port = (String)argsList.get("-p");
            }
            else
            {
                System.out.println(missingKeyMsg+"-p db_port");
                System.exit(1);
            }

           if ((argsList.containsKey("-s") || argsList.containsKey("-sn")))
           {
                if (argsList.containsKey("-s"))
                {
                    System.out.println("sid: "+(String)argsList.get("-s"));
                    m_sid = (String)argsList.get("-s");
                }

                if (argsList.containsKey("-sn"))
                {
                    System.out.println("service_name: "+(String)argsList.get("-sn"));
                    m_svc = (String)argsList.get("-sn");
                }


           }
            else
            {
                System.out.println(missingKeyMsg+"-s db_sid OR -sn db_service_name OR -tns_alias db_tns_alias");
                System.exit(1);
            }

            if (argsList.containsKey("-u"))
            {
                System.out.println("db_username: "+(String)argsList.get("-u"));
                m_user = (String)argsList.get("-u");
            }
            else
            {
                System.out.println(missingKeyMsg+"-u db_username");
                System.exit(1);
            }

            if (argsList.containsKey("-d"))
            {
                System.out.println("db_password: ********");
                m_password = (String)argsList.get("-d");
            }
            else
            {
                System.out.println(missingKeyMsg+"-d password");
                System.exit(1);
            }
        }
        else if (argsList.containsKey("-w"))
        {
            // Wallet mode accepts either a directory or a regular file. A file is treated as a zip
            // archive and extracted; any other path exits.
            System.out.println("wallet_directory: "+(String)argsList.get("-w"));
            m_wallet_dir = (String)argsList.get("-w");
            Path filePath = Paths.get(m_wallet_dir);
            if(!Files.isDirectory(filePath))
            {
                if (Files.isRegularFile(filePath))
                {
                    Path tempDir = unzipWallet(filePath);
                    m_wallet_dir = tempDir.toString();
                }
                else
                {
                    System.out.println("Invalid Wallet parameter");
                    System.exit(1);
                }
            }
            
            // Wallet mode still needs a TNS alias, because getConnection builds the URL from the
            // alias plus TNS_ADMIN.
            if (argsList.containsKey("-tns_alias"))
            {
                m_tns_alias = (String)argsList.get("-tns_alias");
                System.out.println("tns_alias: " + m_tns_alias);
            }
            else
            {
                System.out.println(missingKeyMsg + "-tns_alias db_tns_alias");
                System.exit(1);
            }
            
            if (argsList.containsKey("-u"))
            {
                System.out.println("db_username: "+(String)argsList.get("-u"));
                m_user = (String)argsList.get("-u");
            }
            else
            {
                // User and password are optional here. If either one is null, getConnection
                // connects with only the wallet location property.
                m_user = null;
            }

            if (argsList.containsKey("-d"))
            {
                System.out.println("db_password: ********");
                m_password = (String)argsList.get("-d");
            }
            else
            {
                m_password = null;
            }    
        }
        else if (argsList.containsKey("-tns_alias"))
        {
            // No TNS_ADMIN is added to the URL in this mode, so a user and a password are
            // required.
            m_tns_alias = (String)argsList.get("-tns_alias");
            System.out.println("tns_alias: " + m_tns_alias);

            if (argsList.containsKey("-u"))
            {
                System.out.println("db_username: "+(String)argsList.get("-u"));
                m_user = (String)argsList.get("-u");
            }
            else
            {
                System.out.println(missingKeyMsg+"-u db_username");
                System.exit(1);
            }

            if (argsList.containsKey("-d"))
            {
                System.out.println("db_password: ********");
                m_password = (String)argsList.get("-d");
            }
            else
            {
                System.out.println(missingKeyMsg+"-d password");
                System.exit(1);
            }
        }        
        else
        {
            System.out.println(missingKeyMsg+"-h db_host OR -w wallet_dir OR -tns_alias");
            System.exit(1);
        }

        if (argsList.containsKey("-t"))
        {
            System.out.println("db_tablename: "+(String)argsList.get("-t"));
            m_tableName = (String)argsList.get("-t");
        }
        else
        {
            System.out.println(missingKeyMsg+"-t tablename");
            System.exit(1);
        }


        if (argsList.containsKey("-f"))
        {
            System.out.println("shapefile_name: "+(String)argsList.get("-f"));
            m_shapefileName = (String)argsList.get("-f");
        }
        else
        {
            System.out.println(missingKeyMsg+"-f shapefile_name");
            System.exit(1);
        }

        if (argsList.containsKey("-i"))
        {
            System.out.println("table_id_column_name: "+(String)argsList.get("-i"));
            m_idName = (String)argsList.get("-i");
        }

        if (argsList.containsKey("-r"))
        {
            System.out.println("SRID: "+(String)argsList.get("-r"));
            String srid = (String)argsList.get("-r");
            // A non-numeric SRID throws NumberFormatException out of main; -n, -c and -v behave
            // the same way.
            m_srid=Integer.parseInt(srid);
        }

        if (argsList.containsKey("-g"))
        {
            System.out.println("db_geometry_column: "+(String)argsList.get("-g"));
            m_geom = (String)argsList.get("-g");
        }

        if (argsList.containsKey("-x"))
        {
            System.out.println("X: "+(String)argsList.get("-x"));
            // Each pass of the loop takes two tokens, the first into min_x and the second into
            // max_x, so -x 0,100 gives min_x 0 and max_x 100. An odd number of tokens throws
            // NoSuchElementException out of main.
            StringTokenizer st = new StringTokenizer((String)argsList.get("-x"),",");
            while (st.hasMoreTokens())
            {
                min_x = st.nextToken();
                max_x = st.nextToken();
                defaultX = false;
            }
        }
        
        if (argsList.containsKey("-y"))
        {
            System.out.println("Y: "+(String)argsList.get("-y"));
            // Y uses the same two-token parsing: the first token becomes min_y, the second max_y.
            StringTokenizer st = new StringTokenizer((String)argsList.get("-y"),",");
            while (st.hasMoreTokens())
            {
                min_y = st.nextToken();
                max_y = st.nextToken();
                defaultY = false;
            }
        }

        if (argsList.containsKey("-o"))
        {
            System.out.println("tolerance: "+(String)argsList.get("-o"));
            m_tolerance = (String)argsList.get("-o");
        }

        if (argsList.containsKey("-n"))
        {
            System.out.println("start_id: "+(String)argsList.get("-n"));
            m_start_id = Integer.parseInt((String)argsList.get("-n"));
        }

        if (argsList.containsKey("-c"))
        {
            System.out.println("commit_interval: "+(String)argsList.get("-c"));
            m_commit_interval = Integer.parseInt((String)argsList.get("-c"));
        }

        if (argsList.containsKey("-v"))
        {
            System.out.println("println_interval: "+(String)argsList.get("-v"));
            m_println_interval = Integer.parseInt((String)argsList.get("-v"));
        }
        
        if (argsList.containsKey("-k"))
        {
            System.out.println("keyword_table: "+(String)argsList.get("-k"));
            m_keyword_table = (String)argsList.get("-k");
        }        

        // The resources close in reverse order: the shapefile reader, then the DBF reader, then
        // the connection. Both readers take the same base name without extension.
        try (final OracleConnection conn = getConnection();
                DBFReaderJGeom dbf = new DBFReaderJGeom(m_shapefileName);
        ShapefileReaderJGeom shp = new ShapefileReaderJGeom(
                        m_shapefileName))

        {

            // Auto-commit is turned off before any table work, so rows become durable only through
            // explicit commits. The commit interval is handed on to insertFeatures.
            conn.setAutoCommit(false);

            int shp_type_code = shp.getShpFileType();

            // handle M
            double myMinMeasure = shp.getMinMeasure ();
            double myMaxMeasure = shp.getMaxMeasure ();

            // if no M, mark the measure range as absent
            if (myMaxMeasure <= -1.0E39)
            {
                myMaxMeasure = Double.NaN;
            }
            // for shape types that hold M, a constant M range is dropped
            // unless its values validate
            else
            {
                if ((myMaxMeasure == myMinMeasure) && ((shp_type_code == 11)||(shp_type_code == 13)||(shp_type_code == 15)||(shp_type_code ==18)))
                    {
                        // If validateMvalue, given the reader and the SRID, returns false, the
                        // constant range is marked absent, the same as for a file with no M.
                        if (!ShapefileFeatureJGeom.validateMvalue(shp, m_srid))
                        {
                            myMaxMeasure = Double.NaN;
                        }
                    }
            }

            // handle Z
            double myMinZ = shp.getMinZ ();
            double myMaxZ = shp.getMaxZ ();

            // The header extent replaces the default X bounds only when -x was absent and
            // isGeodetic reports the SRID as not geodetic. For a geodetic SRID the -180..180
            // default stays. isGeodetic uses the open connection, so this step has to sit inside
            // the try.
            if (defaultX && !ShapefileFeatureJGeom.isGeodetic(conn,m_srid))
            {
                min_x = String.valueOf(shp.getMinX ());
                max_x = String.valueOf(shp.getMaxX ());
            }
  
            if (defaultY && !ShapefileFeatureJGeom.isGeodetic(conn,m_srid))
            {
                min_y = String.valueOf(shp.getMinY ());
                max_y = String.valueOf(shp.getMaxY ());
            }
            
            // The dimension count depends on the shape type and on whether myMaxMeasure is NaN,
            // which is why the M handling above must run first.
            int shp_dims = ShapefileReaderJGeom.getShpDims(shp_type_code, myMaxMeasure);
            dimArray = ShapefileFeatureJGeom.getDimArray(shp_dims, m_tolerance, min_x, max_x, min_y, max_y, myMinZ, myMaxZ, myMinMeasure, myMaxMeasure);
          
        
            // Uses the same bounds as dimArray but the fixed tolerance; only this array reaches
            // insertFeatures.
            dimArrayMig = ShapefileFeatureJGeom.getDimArray(shp_dims, mg_tolerance, min_x, max_x, min_y, max_y, myMinZ, myMaxZ, myMinMeasure, myMaxMeasure);
            
            // Without -a, the table is prepared from the DBF fields and dimArray. With -a nothing
            // is prepared, and rows go into the named table as it stands.
            if (!append)
            {
                ShapefileFeatureJGeom.prepareTableForData(conn,dbf,
                    m_tableName, m_idName, m_geom, m_srid, dimArray, m_keyword_table);
            }
            else
            {
                System.out.println("Appending to existing table\n"); 
            }

            // Receives the start ID, the commit and print intervals, the SRID and dimArrayMig.
            // conn, dbf and shp are still open here because the try block has not ended.
            ShapefileFeatureJGeom.insertFeatures(conn,dbf,shp,m_tableName,m_idName, m_start_id, m_commit_interval, m_println_interval, m_srid, dimArrayMig);

        }

        catch (Exception e)
        {
            // Any failure inside the try, including opening the connection or the readers, is
            // printed here and main then returns normally.
            System.out.println ("Error: "+e.getMessage ());
            e.printStackTrace();
        }

    }

    /**
     * Extracts a zip wallet into a new temp directory and returns that directory. Every entry
     * except a root-level sqlnet.ora goes through newFile for a path check. That sqlnet.ora is
     * instead rewritten so its WALLET_LOCATION points at the temp directory. The temp directory
     * and each extracted file are registered with deleteOnExit; those deletions run in reverse
     * order of registration, so files go before the directory.
     */
    private static Path unzipWallet(Path filePath) throws IOException
    {
        Path tempDir = Files.createTempDirectory("");
        tempDir.toFile().deleteOnExit();
        // One buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(filePath.toFile())))
        {

            ZipEntry zipEntry = zis.getNextEntry();

            while (zipEntry != null)
            {
                // Only an entry named exactly sqlnet.ora matches; one inside a subfolder is copied
                // unchanged by the general branch below.
                if ("sqlnet.ora".equals(zipEntry.getName()))
                {
                    File newFile = new File(tempDir.toFile(), "sqlnet.ora");
                    newFile.createNewFile();
                    newFile.deleteOnExit();
                    // Parses the entry as Java properties. ZipInputStream signals end of stream at
                    // the end of the current entry, so only this entry is read. Each key = value
                    // line becomes one pair, so comments and line order are not kept in the
                    // rewritten file.
                    final PropertyResourceBundle bundle = new PropertyResourceBundle(zis);
                    try (PrintWriter writer = new PrintWriter(newFile))
                    {
                        for (String name : bundle.keySet())
                        {
                            // The WALLET_LOCATION key, matched case-insensitively, is replaced by
                            // a file-method entry naming the temp directory. getConnection sets
                            // TNS_ADMIN to this same directory, where the wallet files are
                            // extracted.
                            if ("WALLET_LOCATION".equalsIgnoreCase(name))
                  writer.println("WALLET_LOCATION = (SOURCE = (METHOD = file) (METHOD_DATA = (DIRECTORY=\"" + tempDir.toString() +"\")))");
                            else
                                writer.println(name + " = " + bundle.getString(name));
                        }
                        writer.flush();
                    }
                      // getNextEntry closes the current entry by itself, so continue can skip the
                      // closeEntry call below.
                      zipEntry = zis.getNextEntry();
                    continue;
                }
                // newFile throws for any entry whose resolved path leaves tempDir, which aborts
                // the extraction and, through main, the run.
                File newFile = newFile(tempDir.toFile(), zipEntry);
                if (zipEntry.isDirectory())
                {
                    if (!newFile.isDirectory() && !newFile.mkdirs())
                    {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                }
                else
                {
                    // Parent directories are created because a file entry may come before its
                    // directory entry, or without one.
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs())
                    {
                        throw new IOException("Failed to create directory " + parent);
                    }

                    newFile.createNewFile();
                    newFile.deleteOnExit();
                    try (FileOutputStream fos = new FileOutputStream(newFile))
                    {
                        int len;
                        // Reads until the current entry ends: zis.read returns -1 at the entry
                        // boundary, not at the end of the archive.
                        while ((len = zis.read(buffer)) > 0)
                        {
                            fos.write(buffer, 0, len);
                        }
                    }
                }

                zis.closeEntry();
                zipEntry = zis.getNextEntry();
            }
        }

        return tempDir;
    }

       /**
        * Validates the zip entry's parent directory. We don't want entries which
        * use relative paths to be created in directories out the tree structure.
        */
      private static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException
      {
        File destFile = new File(destinationDir, zipEntry.getName());

        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        // Both paths are canonical, so ../ segments are resolved before the comparison. Example:
        // with destination /tmp/w1, entry ../x resolves to /tmp/x and is rejected. Appending the
        // separator stops a sibling such as /tmp/w10 from passing as inside /tmp/w1.
        if (!destFilePath.startsWith(destDirPath + File.separator))
        {
          throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }

        return destFile;
      }

	/**
	 * Builds a thin-driver URL from the static fields, checking in a fixed order: wallet
	 * directory, then TNS alias, then service name when the SID is null or empty, then SID. It
	 * connects with user and password when both are set; otherwise it passes the property set,
	 * which only the wallet branch fills.
	 */
	private static OracleConnection getConnection()
		throws SQLException
	{
        System.out.println("Connecting to Oracle Database using...");
        
        OracleConnection conn = null;

        DriverManager.registerDriver( new OracleDriver() );

        String url;
        Properties props = null;
        if (m_wallet_dir != null) {
            System.out.println("Oracle Wallet");
            // TNS_ADMIN in the URL points the driver at the extracted wallet directory for its
            // network configuration, and the wallet_location property names the same directory.
            url = "jdbc:oracle:thin:@" + m_tns_alias + "?TNS_ADMIN=" + m_wallet_dir;
            props = new Properties();
            props.put("oracle.net.wallet_location", m_wallet_dir);
        } else if (m_tns_alias != null) {
            System.out.println("TNS Alias");
            url = "jdbc:oracle:thin:@" + m_tns_alias;
        } else if (m_sid == null || m_sid.length() == 0) {
            System.out.println("Service Name");
            // The service-name branch builds a full connect descriptor from host, port and service
            // name.
            url = "jdbc:oracle:thin:@(DESCRIPTION = "+
                  "(ADDRESS = (PROTOCOL = TCP)(HOST = " + m_host + ")(PORT = " + m_port + ")) "+
                  "(LOAD_BALANCE = yes) (CONNECT_DATA = (SERVER = DEDICATED)(SERVICE_NAME = " +
                  m_svc + ")) )";
        } else {
            System.out.println("Service ID");
            url = "jdbc:oracle:thin:@ "+m_host+":"+m_port+":"+m_sid;
        }

        try{
            if (m_user != null && m_password != null ) {
                conn = DriverManager.getConnection(url, m_user, m_password).unwrap(OracleConnection.class);
            } else {
                conn = DriverManager.getConnection(url, props).unwrap(OracleConnection.class);
            }
         }
         catch (Exception e){
             // Class names in the error message are matched to the jar that supplies them, and
             // each match prints that jar's name; any other error prints its stack trace. Every
             // failure exits with status 1, so callers never receive a null connection.
             if (e.getMessage().contains("OracleWallet")) {
                  System.out.println("oraclepki.jar is missing from classpath");
            } else if (e.getMessage().contains("X509Extension")) {
                System.out.println("osdt_cert.jar is missing from classpath");
            } else if (e.getMessage().contains("ASN1Object") || e.getMessage().contains("AuthenticationException")) {      
                System.out.println("osdt_core.jar is missing from classpath");
            } else e.printStackTrace();
            System.exit(1);
        }
        return conn;
	}
}
