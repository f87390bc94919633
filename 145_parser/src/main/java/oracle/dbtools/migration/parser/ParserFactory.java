/*
 * Hands out ITranslator instances by class name along two paths. getParser looks the name up in a
 * static map of TranslatorDescriptor entries filled through registerTranslator. Its first call
 * creates the TranslatorHook singleton, whose listener reads translator declarations from the IDE
 * extension registry and registers them here. getParserNonOSGI instead loads the class
 * reflectively and instantiates it, caching the Class object per name. getParserString maps a
 * short source-database name to the class-name string both paths accept.
 */
package oracle.dbtools.migration.parser;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.translation.api.ITranslator;

public class ParserFactory {
    private Logger LOGGER = Logger.getLogger(ParserFactory.class.getName());
    /**
     * Caches Class objects by class name for the reflective path; an entry is added only after a
     * first instantiation succeeds, so a class that failed is loaded again on the next call.
     */
    private Hashtable<String, Class> m_parserMainMap = new Hashtable();
    public static final String TSQL_PARSER = "oracle.dbtools.migration.parser.tsql.TSQLParserMain";
    public static final String MSACCESS_PARSER = "oracle.dbtools.migration.parser.msaccess.MSAccessParserMain";
    public static final String MYSQL_PARSER = "oracle.dbtools.migration.mysql.parser.MySQLParserMain";
    public static final String SYBASE_PARSER = "oracle.dbtools.migration.parser.sybase.SybaseParserMain";
    public static final String DB2_PARSER = "oracle.dbtools.migration.parser.db2.Db2ParserMain";
    public static final String TERADATA_PARSER = "oracle.dbtools.migration.teradata.parser.TeradataParserMain";
    private static ParserFactory m_factory;
    private boolean hookProcessed = false;
    //only used for OSGI
    private static Map<String,TranslatorDescriptor> s_loadedTranslators = new HashMap<String, TranslatorDescriptor>();

    /**
     * Lazy singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ParserFactory getInstance() {
        if (m_factory == null) {
            m_factory = new ParserFactory();
        }

        return m_factory;
    }

    private ITranslator newParser(String parserClassName) {
    	ITranslator someParser = null;
    	// Creating the hook singleton attaches its listener, which is what registers declared
    	// translators into s_loadedTranslators; without this step the map can stay empty and every
    	// lookup returns null.
    	if( !hookProcessed ) {
    		TranslatorHook.getInstance();
    		hookProcessed = true;
    	}
    	try {
    		// Returns null when no descriptor is registered for the name, or when the descriptor
    		// throws while producing a translator; that failure is only logged.
    		if( s_loadedTranslators.containsKey(parserClassName)) {
    			TranslatorDescriptor td = s_loadedTranslators.get(parserClassName);
    			someParser = td.getTranslator();
    		}
    	} catch( Exception e) {
    		LOGGER.log(Level.SEVERE,MessageFormat.format("Failed to get Translator for {0}", parserClassName));
    	}
    	return someParser;
    }
    
    //To support non-OSGI packages
    private ITranslator newParserNonOSGI(String parserClassName) {
      ITranslator parser = null;
      Class parserClass = null;
      try {
        // The first request loads the class by name; later ones reuse the cached Class, but every
        // call still returns a new instance.
        if (!m_parserMainMap.containsKey(parserClassName)) {
          parserClass = Class.forName(parserClassName);
          parser = (ITranslator)parserClass.newInstance();
          m_parserMainMap.put(parserClassName, parserClass);
        } else {
          parserClass = m_parserMainMap.get(parserClassName);
          parser = (ITranslator)parserClass.newInstance();
        }
      } catch (Exception ex) {
        // Any failure (class not found, no accessible no-arg constructor, class not an
        // ITranslator) is logged with its cause and yields null.
        LOGGER.log(Level.SEVERE, MessageFormat.format("Failed to get Translator for {0}", parserClassName), ex);
        parser = null;
      }
      return parser;
    }

    public static ITranslator getParser(String parserClassName) {
        return getInstance().newParser(parserClassName);
    }
    
    public static ITranslator getParserNonOSGI(String parserClassName) {
      return getInstance().newParserNonOSGI(parserClassName);
    }
    
    public static String getParserString(String parserName) {
      // Matching ignores case, e.g. "SQLServer" gives the TSQL class name; an unrecognised name
      // yields the empty string, and a null name throws NullPointerException at toLowerCase.
      String parserString = "";
      if (parserName.toLowerCase().equals("sybase"))
        parserString = "oracle.dbtools.migration.parser.sybase.SybaseParserMain";
      else if (parserName.toLowerCase().equals("teradata"))
        parserString = "oracle.dbtools.migration.teradata.parser.TeradataParserMain";
      else if (parserName.toLowerCase().equals("db2")) {
        parserString = "oracle.dbtools.migration.parser.db2.Db2ParserMain";
      } else if (parserName.toLowerCase().equals("sqlserver"))
        parserString = "oracle.dbtools.migration.parser.tsql.TSQLParserMain";
      else if (parserName.toLowerCase().equals("mysql"))
        parserString = "oracle.dbtools.migration.mysql.parser.MySQLParserMain";
      else if (parserName.toLowerCase().equals("access"))
        parserString = "oracle.dbtools.migration.parser.msaccess.MSAccessParserMain";
      return parserString;
    }

	//interfaces to support modularity
    public void registerTranslator(TranslatorDescriptor td ) {
    	// Keyed by the descriptor's class name, so registering a second descriptor with the same
    	// class replaces the first.
    	s_loadedTranslators.put(td.getClazz(), td);
    }
    
    public boolean containsParser(String clazz) {
    	boolean found = false;
    	if( s_loadedTranslators.containsKey(clazz) ) {
    		found = true;
    	}
    	return found;
    }

}
