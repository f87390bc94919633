package oracle.bali.xml.grammar.schema.error;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.xml.parser.v2.XMLError;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Extends XMLError (Oracle Parser error handler) and SAX error handler.
 *
 * <p>Use this class with XMLParser to capture parser errors and warnings.
 * This class also implements the SAX interface so that it may be used
 * as a SAX error handler as well.</p>
 *
 */
public class XmlErrorLog
extends XMLError
implements ErrorHandler
{

  /**
   * Encapsulates an error:
   * <ul>
   * <li>line/column</li>
   * <li>error message</li>
   * <li>error id</li>
   * <li>error type</li>
   * <li>error level</li>
   * </ul>
   */
  public class Error
  {
    /** Error line number. */
    private int _line;
    /** Error column number. */
    private int _col;
    /** Error public id. */
    private String _pubID;
    /** Error system id. */
    private String _sysID;
    /** Error message. */
    private String _message;
    /** Error id. */
    private int _id;
    /** Error type. */
    private int _type;
    /** Error stop value (see XMLError.error). */
    private boolean _stop;


    public int getLine()
    {
      return this._line;
    }

    public String getPubID()
    {
      return this._pubID;
    }

    public String getSysID()
    {
      return this._sysID;
    }

    public String getMessage()
    {
      return this._message;
    }

    public int getColumn()
    {
      return this._col;
    }

    public int getID()
    {
      return this._id;
    }

    public int getType()
    {
      return this._type;
    }

    public boolean getStop()
    {
      return this._stop;
    }


    Error(int line, int col, String pubId, String sysId, String mesg,
          int id, int type, boolean stop)
    {
      this._line = line;
      this._col = col;
      this._pubID = pubId;
      this._sysID = sysId;
      this._message = mesg;
      this._id = id;
      this._type = type;
      this._stop = stop;
    }

    /**
     * Returns a string representation of this object
     * describing the error.
     */
    public String toString()
    {
      // Pattern from the bundle; the ERROR_LOG entry expects four arguments: type label, line,
      // column and message.
      String unformatedText = _getTranslatedString(_KEY_ERROR);
      MessageFormat format = new MessageFormat(unformatedText);
      Object[] args = new Object[4];

      String key = null;
      switch (getType())
      {
        case 0:
          key = _KEY_ERROR_FATAL;
          break;

        case 1:
          key = _KEY_ERROR_ERROR;
          break;

        case 2:
          key = _KEY_ERROR_WARNING;
          break;
      }

      // Only types 0, 1 and 2 select a label key.
      args[0] = _getTranslatedString(key);
      args[1] = getLine();
      args[2] = getColumn();

      // try to strip out system id from message
      String message = getMessage();

      String id = getSysID();
      // If the message contains the system id, everything up to and including it is dropped. For
      // example, with sysID "a.xsd" and message "a.xsd: bad", args[3] becomes ": bad".
      int index = (id == null) ? -1 : message.indexOf(id);
      if (index != -1)
        message = message.substring(index + id.length());

      args[3] = message;

      return format.format(args);
    }
  }

  /**
   * Constructs a new <code>XmlErrorLog</code>.
   */
  public XmlErrorLog()
  {
    // Set the parser to report warnings
    showWarnings(true);
  }

  /** Removes all error arrays. */
  public void flushErrors()
  {
    _errors.clear();
    _fatalErrors.clear();
    _warnings.clear();
  }

  /*
   * Methods used to determine which kind of error messages to display.
   * It may be that a particular document has no fatal error messages
   * but does have warning messages to display to the console.
   */

  /** @return <code>true</code> if this error log has fatal errors. */
  public boolean hasFatalErrors()
  {
    return _fatalErrors.size() > 0;
  }

  /** @return <code>true</code> if this error log has normal errors. */
  public boolean hasErrors()
  {
    return _errors.size() > 0;
  }

  /** @return <code>true</code> if this error log has warning errors. */
  public boolean hasWarnings()
  {
    return _warnings.size() > 0;
  }

  /** @return <code>true</code> if this error log has any errors. */
  public boolean hasAnyErrors()
  {
    return hasWarnings() || hasErrors() || hasFatalErrors();
  }

  /**
   * Constructs a new XmlErrorLog.Error object, using line,
   * column, and system id information from the current locator.
   *
   * @param id error id (suppliedfrom the XML parser)
   * @param type error type (severe error, fatal error, or warning)
   * @param mesg the error message
   */
  public void error(int id, int type, String mesg)
  {
    try
    {
      // -1 and empty ids are recorded when no locator is available.
      int line = -1;
      int col = -1;
      String pubID = "";
      String sysID = "";
      
      Locator locator = getLocator();
      if (locator != null)
      {
        line = locator.getLineNumber();
        col = locator.getColumnNumber();
        pubID = locator.getPublicId();
        sysID = locator.getSystemId();
      }
      
      // Parser-reported errors are always stored with stop set to false.
      error(line, col, pubID, sysID, mesg, id, type, false);
    }
    catch (Exception e)
    {
      // Ignore
    }
  }

  /**
   * Called by the parser to report an error. The error is
   * stored according to its type.
   */
  public void error(int line, int col, String pubId, String sysId, String mesg,
                    int id, int type, boolean stop) throws XMLParseException
  {
    Error e = new Error(line, col, pubId, sysId, mesg, id, type, stop);
    // Severity 0 is fatal, 1 is error and 2 is warning. The SAX callbacks below use the same
    // codes. Other values are left to XMLError's own handling and are not stored here.
    switch (type)
    {
      case 0:
        _fatalErrors.add(e);
        break;
      case 1:
        _errors.add(e);
        break;
      case 2:
        _warnings.add(e);
        break;
      default:
        super.error(line, col, pubId, sysId, mesg, id, type, stop);
    }
  }

  /**
   * Composes a displayable string representation of the
   * list of errors. By default no system ids are prepended to
   * the error messages.
   */
  public String toString()
  {
    return toString(false);
  }

  /**
   * Composes a displayable string representation of the
   * list of errors. This routine gives the caller the option
   * of prepending system ids to the errors.
   *
   * @param includeSystemId if <code>true</code> the routine will
   * prepend error messages with appropriate system id info
   */
  public String toString(boolean includeSystemId)
  {
    // Collate the error messages
    LinkedHashSet<String> uniqueMessages = new LinkedHashSet<String>();

    String unformatedText = _getTranslatedString(_KEY_ERROR);
    MessageFormat format = new MessageFormat(unformatedText);
    String type = _getTranslatedString(_KEY_ERROR_FATAL);
    Error fatalErrors[] = getFatalErrors();
    for (int i = 0; i < fatalErrors.length; ++i)
    {
      String message = _formatMessage(format, type, fatalErrors[i],
                                      includeSystemId);
      uniqueMessages.add(message);
    }

    type = _getTranslatedString(_KEY_ERROR_ERROR);
    Error errors[] = getErrors();
    for (int i = 0; i < errors.length; ++i)
    {
      String message = _formatMessage(format, type, errors[i], includeSystemId);
      uniqueMessages.add(message);
    }

    type = _getTranslatedString(_KEY_ERROR_WARNING);
    Error warnings[] = getWarnings();
    for (int i = 0; i < warnings.length; ++i)
    {
      String message = _formatMessage(format, type, warnings[i],
                                      includeSystemId);
      uniqueMessages.add(message);
    }

    // Construct result text back into a single string
    StringBuffer buffer = new StringBuffer();

    for (String uniqueMessage : uniqueMessages)
    {
      buffer.append(uniqueMessage);
      // Each message already ends in a newline from _formatMessage. An extra blank line separates
      // entries only when system ids are shown.
      if (includeSystemId)
        buffer.append("\n");
    }

    return buffer.toString();
  }

  /**
   * Helper function for toString(). Encapsulates message formatting.
   *
   * @param format the class used to format message text
   * @param type error (or warning) type string
   * @param e the error object containing message information
   * @param includeSystemId if <code>true</code> the routine will
   * prepend error messages with appropriate system id info
   *
   * @return formatted message text (with or without preceding system id)
   */
  private String _formatMessage(MessageFormat format, String type, Error e,
                                boolean includeSystemId)
  {
    StringBuffer message = new StringBuffer();
    Object[] args = new Object[4];

    args[0] = type;
    args[1] = e.getLine();
    args[2] = e.getColumn();
    args[3] = e.getMessage();

    // The system id is used as a separate heading here instead of being stripped from the message
    // as in Error.toString.
    if (includeSystemId && e.getSysID() != null)
    {
      message.append("File: ").append(e.getSysID()).append("\n");
    }

    message.append(format.format(args));
    message.append("\n");

    return message.toString();
  }

  /**
   * Gets all the errors that have been generated.
   * @return an array of <code>Error</code>.
   */
  public Error[] getErrors()
  {
    // Returns a snapshot array; later additions to the log are not reflected in it.
    return (Error[])_errors.toArray(new Error[0]);
  }

  /**
   * Gets all the fatal errors that have been generated.
   * @return an array of <code>Error</code>.
   */
  public Error[] getFatalErrors()
  {
    return (Error[])_fatalErrors.toArray(new Error[0]);
  }

  /**
   * Gets all the warnings that have been generated.
   * @return an array of <code>Error</code>.
   */
  public Error[] getWarnings()
  {
    return (Error[])_warnings.toArray(new Error[0]);
  }

  // Implements ErrorHandler.warning()
  public void warning(SAXParseException e) throws SAXException
  {
    // SAX exceptions carry no parser error id, so -1 is recorded as the id.
    error(e.getLineNumber(), e.getColumnNumber(), e.getPublicId(),
          e.getSystemId(), e.getMessage(), -1,
          2, false);
  }

  // Implements ErrorHandler.error()
  public void error(SAXParseException e) throws SAXException
  {
    error(e.getLineNumber(), e.getColumnNumber(), e.getPublicId(),
          e.getSystemId(), e.getMessage(), -1,
          1, false);
  }

  // Implements ErrorHandler.fatalError()
  public void fatalError(SAXParseException e) throws SAXException
  {
    error(e.getLineNumber(), e.getColumnNumber(), e.getPublicId(),
          e.getSystemId(), e.getMessage(), -1,
          0, false);
  }

  /**
   * Gets the translated string with the given key. If the resource
   * or key isn't found, "Key not found" is returned.
   *
   * @param key a key to identify which string you want returned
   * @return the localized string
   */
  static private String _getTranslatedString(String key)
  {
    try
    {
      // The bundle is looked up on every call with the default locale, so a locale change takes
      // effect on the next message.
      ResourceBundle b = ResourceBundle.getBundle(
                              "oracle.bali.xml.grammar.schema.error.resource." +
                              "ErrorBundle",
                              Locale.getDefault());
      return b.getString(key);
    }
    catch (Exception e)
    {
      // Returned for a missing bundle or key, so formatting never fails because of resources. The
      // text is English whatever the locale.
      return "Key not found";
    }
  }
  
  // Private instance variables
  private ArrayList _errors      = new ArrayList();
  /**
   * The three lists hold XmlErrorLog.Error instances only; the getters rely on this when copying
   * into Error arrays.
   */
  private ArrayList _fatalErrors = new ArrayList();
  private ArrayList _warnings    = new ArrayList();

  // String keys to the error strings in the error bundle
  private static final String _KEY_ERROR        = "ERROR_LOG";
  private static final String _KEY_ERROR_ERROR  = "ERROR_LOG_ERROR";
  private static final String _KEY_ERROR_WARNING = "ERROR_LOG_WARNING";
  private static final String _KEY_ERROR_FATAL   = "ERROR_LOG_FATAL_ERROR";
}
