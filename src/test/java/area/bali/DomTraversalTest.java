package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.traversal.DomTreeWalker;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A filtered walk of a DOM tree: a skipped node gives way to its children,
 * a rejected one hides its subtree, text is not shown.
 */
class DomTraversalTest
{
  @Test
  void walkerSeesSkippedChildrenButNotRejectedSubtrees() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new ByteArrayInputStream(
        "<a><b><c/></b>text<skip><d/></skip><rej><e/></rej><f/></a>".getBytes(StandardCharsets.UTF_8)));
    NodeFilter filter = node ->
      "skip".equals(node.getNodeName()) ? NodeFilter.FILTER_SKIP
      : "rej".equals(node.getNodeName()) ? NodeFilter.FILTER_REJECT
      : NodeFilter.FILTER_ACCEPT;
    Element root = doc.getDocumentElement();

    DomTreeWalker walker = new DomTreeWalker(root, NodeFilter.SHOW_ELEMENT, filter);
    List<String> order = new ArrayList<String>();
    for (Node n = walker.getCurrentNode(); n != null; n = walker.nextNode())
      order.add(n.getNodeName());
    assertEquals(List.of("a", "b", "c", "d", "f"), order);

    List<String> back = new ArrayList<String>();
    for (Node n = walker.getCurrentNode(); n != null; n = walker.previousNode())
      back.add(n.getNodeName());
    assertEquals(List.of("f", "d", "c", "b", "a"), back);

    // d's parent in the walk is a, and the children of a are b, d and f
    walker.setCurrentNode(root.getElementsByTagName("d").item(0));
    assertEquals("a", walker.parentNode().getNodeName());
    assertEquals("b", walker.firstChild().getNodeName());
    assertEquals("d", walker.nextSibling().getNodeName());
    assertEquals("f", walker.nextSibling().getNodeName());
  }
}
