package oracle.dbtools.migration.workbench.plugin;

import java.text.MessageFormat;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ConvertResultImpl;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.workbench.core.MigrationAddin;

/**
 * Converter for the Access platform: supplies the Access parser, default-value mapping and
 * emulation package, and rewrites column defaults.
 */
public class MSAccessConverter extends AbstractConverter
{

  @Override
  //Returns the Parser corresponding to the selected convert From Platform.
  public ITranslator getPlaformTranslator()
  {
    ITranslator plsqlTranslator = ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.parser.msaccess.MSAccessParserMain");
    return plsqlTranslator;
  }
  
  @Override
  //Returns the name of the default value mapping rules file for this platform
  public String getDefaultValueMappingXML()
  {
    return "MSAccessDefaultValuesMappingRules.xml";
  }
  
  //converts default values of MSAccess columns into Oracle form
  public ConvertResult convertObject(PersistableObject pObj, String key, PersistenceManager perManager) throws ConvertException
  {
    ConvertResultImpl rslt = null;
    //quote character and binary defaults, convert date defaults to TO_DATE
    if (key.equals("ACCESS_HAS_DEFAULT"))
    {
      MdColumn col = (MdColumn)pObj;
      if(col.getColumnType().equals("VARCHAR2") || col.getColumnType().equals("BLOB"))
      {
        String defVal = col.getDefaultValue();
        if(defVal != null)
        {
          // A value already within single quotes is left as is, e.g. abc becomes 'abc' but 'abc' is
          // unchanged.
          if(!(defVal.length() > 1 && defVal.startsWith("'") && defVal.endsWith("'")))
          {
            //places default value (without Access's double quotes) within single quotes, doubling any quote inside it
            col.setDefaultValue("'" + defVal.replaceFirst("^\"(.*)\"$", "$1").replace("'", "''") + "'");
          }
          //Translate = in front of string to ""
          if(defVal.startsWith("="))
          {
            col.setDefaultValue("");
            Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(MessageFormat.format(Messages.getString("MSAccessConverter.1"),
                                                                                                                               defVal, col.getObjectName()));
          }
        }
      }
      else if(col.getColumnType().equals("DATE"))
      {//TO_DATE ( #14 Jan 2005# )
        String defVal = col.getDefaultValue();
        // Only values marked with # are rewritten: "=#14 Jan 2005#" becomes TO_DATE('14 Jan
        // 2005','mask'), using the configured offline date mask.
        if(defVal != null && !defVal.trim().equals("") && defVal.indexOf("#")!=-1)
        {
          defVal = defVal.replaceAll("#", "");
          // Every "=" is removed, not only a leading one.
          defVal = defVal.replaceAll("=", "").trim();
          defVal = "'"+defVal+"'";
          col.setDefaultValue("TO_DATE("+ defVal + ",'"+MigrationAddin.getMigrationConfig().getDateOfflineDateMask()+"')");
        }
      }
      // A result is returned for any ACCESS_HAS_DEFAULT column, changed or not.
      rslt = new ConvertResultImpl(pObj);
    }
    return rslt;
  }
  
  //returns the List of properties that method convertObject is looking for.
  public String[] getPropertyKeyList()
  {
    // Must list every key tested in convertObject.
    String[] propList = { "ACCESS_HAS_DEFAULT" };
    return propList;
  }
  
  //Returns Emulation package name
  public String getEmulationPkgName()
  {
    return "msaccess_utilities";
  }
  
  @Override
  public ObjectTranslationList getSupportedTranslationObjects()
  {
    return null;
  }
}
