/*
 * Parses snippet XML with SAX into a caller-owned map from translated language to category to
 * snippet list. startElement records the current element and resets fields, and both attributes
 * and character data pass through set. When a snippet element ends, endElement translates its
 * category and description and hands everything to addSnippet. The name, category and language
 * fields keep their values across snippets until they are overwritten, so a snippet without a
 * language or category attribute gets the previous one.
 */
package oracle.dbtools.raptor.snippet;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.utils.XLIFFHelper;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class to read snippet file into internal data structure.
 */
public class SaxHandler extends DefaultHandler {
  /**
   * _current names the element whose text is being collected, or is null after an end tag.
   */
  private String _name, _category, _language, _description, _code, _current;

  /**
   * Filled in place, so the caller sees every snippet this handler adds.
   */
  private Map<String, Map<String, List<Snippet>>> _languages;
  private XLIFFHelper _xliff;

  /**
   * Constructor.
   *
   * @param languages lookup data structure language->category->Snippet List
   */
  public SaxHandler(Map<String, Map<String, List<Snippet>>> languages, XLIFFHelper xliff) {
    super();
    _languages = languages;
    _xliff = xliff;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
    // external entities are never fetched
    return new InputSource(new StringReader(""));
  }

  public void startElement(String uri, String local, String qName, Attributes attributes) throws SAXException {
    _current = qName;
    if ("snippet".equals(qName)) { //$NON-NLS-1$
      _description = null;
      _code = null;
    }

    set(qName, null);

    int length = attributes.getLength();
    // Attributes such as name, category and language feed the same fields as child elements do.
    for (int i = 0; i < length; i++) {
      set(attributes.getQName(i), attributes.getValue(i));
    }
  }

  private void set(String qName, String value) {
    if ("name".equals(qName)) { //$NON-NLS-1$
      _name = value;
    } else if ("category".equals(qName)) { //$NON-NLS-1$
      _category = value;
    } else if ("language".equals(qName)) { //$NON-NLS-1$
      _language = value;
    } else if ("description".equals(qName)) { //$NON-NLS-1$
      // characters may deliver one text node in several chunks, so chunks are concatenated; a null
      // value resets the field.
      if (value != null) {
        _description = _description == null ? value : _description + value;
      } else {
        _description = null;
      }
    } else if ("code".equals(qName) || "snippet".equals(qName)) { //$NON-NLS-1$ //$NON-NLS-2$
      if (value != null) {
        _code = _code == null ? value : _code + value;
      } else {
        _code = null;
      }
    }
  }


  public void endElement(String uri, String local, String qName) throws SAXException {
    if ("snippet".equals(qName)) { //$NON-NLS-1$
        addSnippet(_name, _xliff.getTranslation(_category), _language, _xliff.getTranslation(_description), _code);
        if (_code==null){
        	// stop collecting characters for this element
        	_current=null;
        	return;
        }
    }
    // stop collecting characters for this element
    _current=null;
  }

  public void characters(char[] ch, int start, int length) throws SAXException {

    // Text that arrives while _current is null, after an end tag, is ignored.
    if (_current != null) {
      String s = new String(ch, start, length);
      set(_current,s);
    }
  }

  public void addSnippet(String _name, String _category, String _language, String _description, String _code) {
      if (_name == null) {
          // A snippet without a name raises an exception instead of being stored.
          throw new IllegalArgumentException(Messages.getString("SaxHandler.0"));//$NON-NLS-1$
      }
      // The lookup and a new map both use the translated language, so the keys always match.
      Map<String, List<Snippet>> categories = _languages.get(_xliff.getTranslation(_language));
      if (categories == null) {
          categories = new HashMap<String, List<Snippet>>();
          _languages.put(_xliff.getTranslation(_language), categories);
      }
      List<Snippet> snippets = categories.get(_category);
      if (snippets == null) {
          snippets = new ArrayList<Snippet>();
          categories.put(_category, snippets);
      }
      Snippet snippet = new Snippet(_name, _code, _description);
      boolean addAtEnd = true;
      // Names are unique within a category: a snippet whose name already exists replaces the old
      // entry at the same index, e.g. reloading "x" updates it in place. Only new names are
      // appended.
      for (int i=0; i<snippets.size(); i++){
        if (snippets.get(i).getName().equals(_name)) {
          snippets.remove(i);
          snippets.add(i, snippet);
          addAtEnd = false;
        }
      }
      if (addAtEnd){
        snippets.add(snippet);
      }
  }
}
