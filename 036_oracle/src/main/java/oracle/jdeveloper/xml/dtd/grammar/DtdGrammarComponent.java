/*
 * Builds the annotation of a DTD grammar component from name/value metadata pairs collected
 * through addComponentMetadata. getAnnotation returns null until at least one pair exists. Once a
 * pair exists, the annotation exposes one XML Schema appinfo element created in the shared scratch
 * document. That element holds an element named by the subclass, with one child element per pair,
 * all in the bali metadata namespace. The DOM tree is built on first request and kept, and
 * finalize takes it apart again.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class DtdGrammarComponent
  implements GrammarComponent
{
  public Annotation getAnnotation()
  {
    // Created once and cached, and only when metadata exists, so a component with no pairs keeps
    // returning null.
    if (m_DtdAnnotation == null)
    {
      if ((m_ComponentMetadata != null) && !m_ComponentMetadata.isEmpty())
      {
        m_DtdAnnotation = new DtdAnnotation();
      }
    }

    return m_DtdAnnotation;
  }

  void addComponentMetadata(String name, String value)
  {
    if (m_ComponentMetadata == null)
    {
      // Capacity 1 because components usually carry few pairs; a repeated name replaces the
      // earlier value.
      m_ComponentMetadata = new HashMap<>(1);
    }

    m_ComponentMetadata.put(name, value);
  }

  abstract String getMetadataElementName();

  private Node getApplicationAnnotation()
  {
    // Built only once, so pairs added after the first call do not appear in the returned tree.
    if (m_ApplicationAnnotation == null)
    {
      m_ApplicationAnnotation = DomUtils.getScratchDocument().createElementNS("http://www.w3.org/2001/XMLSchema", "appinfo");

      Element metadata = DomUtils.getScratchDocument().createElementNS(METADATA_NAMESPACE, getMetadataElementName());

      // Needs no null check here: this runs only through the annotation, which exists only when
      // the map is non-empty. HashMap iteration gives the child elements no fixed order.
      Iterator entries = m_ComponentMetadata.entrySet().iterator();

      while (entries.hasNext())
      {
        Map.Entry entry = (Map.Entry)entries.next();

        Node mdText = DomUtils.getScratchDocument().createTextNode((String)entry.getValue());

        Element mdElement = DomUtils.getScratchDocument().createElementNS(METADATA_NAMESPACE, (String)entry.getKey());

        mdElement.appendChild(mdText);
        metadata.appendChild(mdElement);
      }

      m_ApplicationAnnotation.appendChild(metadata);
    }

    return m_ApplicationAnnotation;
  }

  protected void finalize() throws Throwable
  {
    super.finalize();

    if (m_ApplicationAnnotation != null)
    {
      removeChildren(m_ApplicationAnnotation);
    }
  }

  private void removeChildren(Node node)
  {
    Node lastChild;

    // Takes children from the last one backward and recurses first, so every descendant is
    // detached, and freed if it is an XMLNode, before its parent.
    while ((lastChild = node.getLastChild()) != null)
    {
      removeChildren(lastChild);
      node.removeChild(lastChild);
    }

    if (node instanceof XMLNode)
    {
      ((XMLNode) node).freeNode();
    }
  }

  private class DtdAnnotation
    implements Annotation
  {
    public String getApplicationInformationSource()
    {
      return null;
    }

    public Collection getUserInformation()
    {
      return null;
    }

    public String getUserInformationSource()
    {
      return null;
    }

    public Collection getAttributes()
    {
      return null;
    }

    public Collection<Node> getApplicationInformation()
    {
      Node appAnnotation = getApplicationAnnotation();

      if (appAnnotation != null)
      {
        return Collections.singleton(appAnnotation);
      }
      else
      {
        return null;
      }
    }
  }

  private static final String METADATA_NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata";

  private DtdAnnotation m_DtdAnnotation;

  private Map<String, String> m_ComponentMetadata;

  private Node m_ApplicationAnnotation;
}
