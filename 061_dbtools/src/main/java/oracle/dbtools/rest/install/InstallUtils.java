/*
 * Helper routines for the ORDS install screens that inspect a war file, its directory and its
 * configuration folder. getWEBXMLParams opens the war as a zip and pulls config.dir and version
 * from web.xml context params, using parse to build the DOM. getInstallParamsFromFile reads a
 * properties file beside the war image into a map. getInstallType and isDefaultConfigFileExist
 * both resolve the config folder through getConfigDirContext, which prefers an apex subfolder over
 * ords. The remaining helpers test folder writability, null-or-empty values and whether a version
 * string is 19.3 or later.
 */
package oracle.dbtools.rest.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.common.config.file.ConfigurationFiles;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallUtils {

    private static final Logger logger               = Logger.getLogger(InstallUtils.class.getName());

    /**
     * Element names read from web.xml: each context-param holds a param-name child and a
     * param-value child.
     */
    private static final String CONTEXT_PARAM        = "context-param";
    private static final String PARAM_NAME           = "param-name";
    private static final String PARAM_VALUE          = "param-value";
    /**
     * The param-name whose param-value is stored under product.version.
     */
    private static final String VERSION              = "version";
    /**
     * If apex-config.xml is present in an unconfigured context folder, getInstallType yields
     * MIGRATE_V1. defaults.xml is the file isDefaultConfigFileExist looks for.
     */
    private static final String APEX_CONFIG_XML      = "apex-config.xml";
    private static final String DEFAULTS_XML         = "defaults.xml";

    //*****************************************************************************************************************
   // return folder path to use logs
 //*****************************************************************************************************************
    public static String getLogFolder(File wjref) throws Exception {
        // Prefers a logs folder beside the war; e.g. /opt/ords/ords.war gives /opt/ords/logs/ with
        // a trailing separator. The folder is not created here, so it is used only if it already
        // exists and is writable.
        String logFolder = wjref.getParent() + File.separator + "logs" + File.separator;
        if (canWriteFolder(logFolder)) {
            return logFolder;
        }
        
        String homeFolder = System.getProperty("user.home");
        if (canWriteFolder(homeFolder))
         {
            // The home fallback is returned without a trailing separator, unlike the logs folder.
            return homeFolder;
        }
        // Reached only when neither folder is writable. The message names the home folder.
        throw new Exception(RestArb.format("ERRORWRITELOGFILE", homeFolder));
    }

    //*****************************************************************************************************************
    // returns whether passed path is a writeable dir
    //*****************************************************************************************************************
    public static boolean canWriteFolder(String path) {
        // A null or empty path gives false. A writable regular file also gives false, because it
        // must be a directory.
        if (!nullOrEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory() && file.canWrite()) {
                return true;
            }
        }
        return false;
    }

    //*****************************************************************************************************************
    // returns web.xml parameters from ords war file
    //*****************************************************************************************************************
    public static Map<String, Object> getWEBXMLParams(File wjref) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        ZipFile zipfile = null;
        InputStream is = null;
        String key, value;
        ZipEntry ze;

        try {
            // A missing or non-zip file fails here. That failure and the missing-entry exception
            // below are both caught by the outer catch and rethrown as IOException.
            zipfile = new ZipFile(wjref);
            ze = zipfile.getEntry("WEB-INF/web.xml");

            if (ze == null) {
                throw new IllegalStateException(RestArb.format("ERROR_FILE_NOT_FOUND",
                        "WEB-INF/web.xml"));
            }

            is = zipfile.getInputStream(ze);
            try {
                // Any parse or read error in this block is logged with only its top stack frame,
                // and the method returns the keys found so far, possibly none.
                Document root = parse(is);
                NodeList nodes = root.getElementsByTagName(CONTEXT_PARAM);

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeName().equals(CONTEXT_PARAM)) {
                        Node cp = XMLHelper.getChildNode(node, PARAM_NAME);
                        Node pv = XMLHelper.getChildNode(node, PARAM_VALUE);

                        // If either child element is missing, the resulting exception ends the
                        // loop through the inner catch, so later context params are not read.
                        key = cp.getTextContent();
                        value = pv.getTextContent();
                        // Only two names are kept: config.dir under its own name, and version
                        // stored as product.version.
                        if (key.equals("config.dir")) {
                            params.put("config.dir", value);
                        } else if (key.equals(VERSION)) {
                            params.put("product.version", value);
                        }
                    }
                }
            } catch (Exception e) {
                //ignore:
                logger.warning(e.getStackTrace()[0].toString());
            }
        } catch (Exception e) {
            // Wraps every error from the zip step, including a missing web.xml, so callers see
            // only IOException.
            throw new IOException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                }
            }
        }
        return params;
    }

    //*****************************************************************************************************************
    // parse input stream
    //*****************************************************************************************************************
    public static Document parse(InputStream is) throws IOException {
        DocumentBuilderFactory factory = null;
        Document doc = null;

        try {
            factory = DocumentBuilderFactory.newInstance();
            // Each feature is set through setFeature on its own, so a parser that rejects one
            // still gets the rest.
            setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // keep external entities and DTDs from being resolved
            setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Namespace awareness does not stop getElementsByTagName from matching the unprefixed
            // context-param name used in getWEBXMLParams.
            factory.setNamespaceAware(true);

            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(is);
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged. Checked ones, such as a SAX parse error,
            // are wrapped in IOException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new IOException(e);
            }
        }
        return doc;
    }

    //*********************************************************************************************************************
    // set document features
    //*********************************************************************************************************************
    private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            // An unsupported feature is logged at fine level and otherwise ignored, so parse
            // continues with the parser's default for it.
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            logger.fine("setFeature(), feature: " + name + "\n" + e.getStackTrace()[0].toString());
        }
    }

    //*****************************************************************************************************************
    // get properties from install params file
    //*****************************************************************************************************************
    public static Map<String, Object> getInstallParamsFromFile(File image) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        // A null or missing image gives an empty map rather than an error.
        if (image == null || !image.exists()) {
            return params;
        }

        // The image's parent directory path followed by InstallConstants.INSTALL_PARAMS_XML. An
        // absent or unreadable file also gives an empty map.
        String fileName = image.getParentFile().getPath() + InstallConstants.INSTALL_PARAMS_XML;
        File file = new File(fileName);
        if (!file.exists() || !file.canRead()) {
            return params;
        }

        Properties props = new Properties();
        InputStream is = null;
        String key, value;
        try {

            is = new FileInputStream(file);
            // A load failure propagates as IOException after the stream is closed.
            props.load(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        if (props != null) {
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
                key = keys.nextElement().toString();
                value = props.getProperty(key);
                // Empty values are dropped, so the map holds only keys with content.
                if (!nullOrEmpty(value)) {
                    params.put(key, value);
                }
            }
        }
        // Records which file the values came from. It is added after loading, so it replaces any
        // file.parameter key read from the file.
        params.put("file.parameter", fileName);
        // Runs last, so these two keys are removed even when the file sets them.
        excludeInstallParameters(params);

        return params;
    }

    //*****************************************************************************************************************
    // exclude these parameters from being used
    //*****************************************************************************************************************
    private static void excludeInstallParameters(Map<String, ?> parms) {
        if (parms != null) {
            parms.remove("pdb.open.readwrite");
            parms.remove("pdb.open.asneeded");
        }
    }

    //*****************************************************************************************************************
    // returns whether apex-config.xml file exists in config dir but needs upgrade
    //*****************************************************************************************************************
    private static boolean isMigrateV1(File configDir) {
        File file = new File(configDir, APEX_CONFIG_XML);
        return file.exists();
    }

    //*****************************************************************************************************************
    // determines whether to use apex or ords folder
    //*****************************************************************************************************************
    private static File getConfigDirContext(File configDir) {
        // An existing apex directory wins. Otherwise the ords path is returned whether or not it
        // exists, and callers check that.
        File configDirContext = new File(configDir, "apex");
        if (configDirContext.exists() && configDirContext.isDirectory()) {
            return configDirContext;
        }
        return new File(configDir, "ords");
    }

    //*****************************************************************************************************************
    // returns InstallType
    //*****************************************************************************************************************
    public static RestInstallConstants.InstallType getInstallType(File configDir) throws Exception {

        File configDirContext = getConfigDirContext(configDir);
        // Decision order: a missing folder gives REQUIRES_CONFIG. A configured folder gives
        // MIGRATE_V2 or VERIFY_SCHEMA. Otherwise apex-config.xml gives MIGRATE_V1, and anything
        // else gives REQUIRES_CONFIG.
        if (!configDirContext.exists()) {
            return RestInstallConstants.InstallType.REQUIRES_CONFIG;
        }

        if (ConfigurationFiles.isConfigured(configDirContext)) {
            if (ConfigurationFiles.isMigrateV2(configDirContext)) {
                return RestInstallConstants.InstallType.MIGRATE_V2;
            }
            return RestInstallConstants.InstallType.VERIFY_SCHEMA;

        } else if (InstallUtils.isMigrateV1(configDirContext)) {
            return RestInstallConstants.InstallType.MIGRATE_V1;
        }
        return RestInstallConstants.InstallType.REQUIRES_CONFIG;
    }

    //*****************************************************************************************************************
    // determines whether default configuration file exists already
    // uses apex folder or ords folder
    //*****************************************************************************************************************
    public static boolean isDefaultConfigFileExist(File configDir) throws Exception {
        File configDirContext = getConfigDirContext(configDir);
        if (configDirContext.exists()) {
            File file = new File(configDirContext, DEFAULTS_XML);
            // Only a regular file counts, so a directory named defaults.xml gives false.
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    // convenience
    public static boolean nullOrEmpty(String value) {
        return RestUtils.nullOrEmpty(value);
    }

    // convenience
    public static boolean nullOrEmpty(Map<?, ?> m) {
        // A null map is treated like an empty one.
        return (m == null || m.isEmpty());
    }

    //*****************************************************************************************************************
    // returns whether the product version is 19.3 or later
    //*****************************************************************************************************************
    public static boolean productVersion1930AndLater(String productVersion) {
        // Works by excluding known older prefixes rather than parsing numbers. 19.2.0, 18.4.0 or
        // 3.0.12 give false, while 19.4.0, 20.2.0 or any unlisted form such as 2.0 give true. Null
        // or empty gives false. 19.10.0 does not match the 19.1. prefix, because its fifth
        // character is 0.
        if (!InstallUtils.nullOrEmpty(productVersion)
                && !productVersion.startsWith("3.0.")
                && !productVersion.startsWith("17.")
                && !productVersion.startsWith("18.")
                && !productVersion.startsWith("19.1.")
                && !productVersion.startsWith("19.2.")) {
            return true;
        }
        return false;
    }
}
