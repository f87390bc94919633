/*
 * Looks up translations of UI strings in a locale-specific XLIFF resource loaded through a class
 * loader. open parses the resource lazily on the first getTranslation call made when the user
 * language is not English. The parsed document and the parser are kept on the instance for later
 * calls. Any lookup that fails or finds nothing returns the source text unchanged.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class XLIFFHelper {
    private static final Logger LOGGER = Logger.getLogger( XLIFFHelper.class.getName() );
    
    private ClassLoader m_cl = null;
    private XMLDocument _document = null;
    private DOMParser _parser = null;
    private String _name = null;
    
    public XLIFFHelper(ClassLoader cl, String name) {
        m_cl = cl;
        setBaseDocName(name);
    }

    /**
     * Dropping the document and parser makes the next getTranslation load from the new name.
     */
    private void setBaseDocName(String name) {
        _name = name;
        _document = null;
        _parser = null;
    }
    
    private void open() {
        InputStream is = null;
        if (_name != null) {
            try {
                // The resource name is the base name without its extension, plus "_", the default
                // locale and ".xliff"; for "res/Strings.xml" and locale de_DE that is
                // "res/Strings_de_DE.xliff", with a fallback to "res/Strings_de.xliff" made by
                // cutting at the last '_'.
                String xliffString = Locale.getDefault() + ".xliff";
                String xliff = _name.substring(0,_name.lastIndexOf("."));
                String locName = xliff + "_" + xliffString;
                is = m_cl.getResourceAsStream( locName );
                if (is == null) {
                    int last = xliffString.lastIndexOf("_");
                    if (last>0) {
                        xliffString = xliffString.substring(0,last);
                        xliffString = xliffString + ".xliff"; 
                        locName = xliff + "_" + xliffString;
                        is = m_cl.getResourceAsStream( locName );
                    }
                }
                if( is != null ) {
                    if (_parser == null) {
                        _parser = new DOMParser();
                    }
                    else {
                        // The parser is reused across opens, so it is reset before each new parse.
                        _parser.reset();
                    }
                    _parser.setPreserveWhitespace(false);
                    _parser.parse(is);
                    _document = _parser.getDocument();
                }
            }   catch( XMLParseException e ) {
                LOGGER.log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            }
            catch( SAXException e ) {
                LOGGER.log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            }
            catch (IOException e) {
                java.util.logging.Logger.getLogger(this.getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            }
            finally {
                try {
                    if (is != null) is.close();
                    is = null;
                }
                catch(Exception e1)  {}
            }
        }
    }

    // Quotes a value as an XPath string literal.
    private static String toXPathLiteral(String value) {
        // Picks a quoting form XPath accepts: single quotes when the value has no apostrophe,
        // double quotes when it has no double quote, and otherwise concat of pieces, so it's "a"
        // becomes concat('it',"'",'s "a"').
        if (value == null || value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "',\"'\",'") + "')";
    }
    
    public String getTranslation( String sourceText ) {
        String val = sourceText;
        //Only try to translate if the language is different than English
        if (!(System.getProperty("user.language").equalsIgnoreCase("en"))) {
            // When parsing failed or no resource exists, _document stays null and open is tried
            // again on every call.
            if( _document == null && _name != null) {
                open();
            }
            try {
                String pattern = "file/body/trans-unit[source = "+toXPathLiteral(sourceText) + "]/target";
                if( _document != null && sourceText != null && sourceText.length() > 0 ) {
                    // The path is relative to the document's first child, which is expected to be
                    // the root element, and selects the target of the first trans-unit whose
                    // source equals the text.
                    XMLNode tmpNode = (XMLNode) ((XMLNode) _document.getFirstChild()).selectSingleNode( pattern );
                    if (tmpNode == null) {
                        return sourceText;
                    }
                    val = tmpNode.getTextContent();
                }
            } catch( XSLException e ) {
                LOGGER.log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                return sourceText;
            }
            catch(DOMException e ) {
                LOGGER.log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                return sourceText;
            }
        }
        return val;
    }
}
