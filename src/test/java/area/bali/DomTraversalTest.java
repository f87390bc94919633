/*
 * Checks a filtered DOM tree walker, and ranges over a tree traversal, by parsing small XML
 * strings and asserting the order in which nodes are reached. The walker tests filter by node
 * name: "skip" gives FILTER_SKIP, "rej" gives FILTER_REJECT and every other node is accepted,
 * while SHOW_ELEMENT keeps text nodes out of the walk. The range tests use a
 * NodeFilterTreeTraversal that shows all nodes and has no filter. They build ranges from before
 * and after positions, then check which nodes fall inside and how extending moves an end. _element
 * returns the first element with a tag name, so each tag appears once in the XML.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DomTreeWalker;
import oracle.bali.xml.dom.traversal.NodeFilterTreeTraversal;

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
    // The text node between b and skip is in the parsed tree, but SHOW_ELEMENT keeps the walker
    // from stopping on it.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new ByteArrayInputStream(
        "<a><b><c/></b>text<skip><d/></skip><rej><e/></rej><f/></a>".getBytes(StandardCharsets.UTF_8)));
    // FILTER_SKIP hides only the skip element itself, so its child d is still walked.
    // FILTER_REJECT hides rej together with its child e.
    NodeFilter filter = node ->
      "skip".equals(node.getNodeName()) ? NodeFilter.FILTER_SKIP
      : "rej".equals(node.getNodeName()) ? NodeFilter.FILTER_REJECT
      : NodeFilter.FILTER_ACCEPT;
    Element root = doc.getDocumentElement();

    DomTreeWalker walker = new DomTreeWalker(root, NodeFilter.SHOW_ELEMENT, filter);
    List<String> order = new ArrayList<String>();
    // The walk starts at the current node, which is the root a, and calls nextNode until it
    // returns null. Of the tree's elements, only skip, rej and e are missing from the expected
    // order.
    for (Node n = walker.getCurrentNode(); n != null; n = walker.nextNode())
      order.add(n.getNodeName());
    assertEquals(List.of("a", "b", "c", "d", "f"), order);

    List<String> back = new ArrayList<String>();
    // The forward loop leaves the walker on f, so this loop starts there and walks back to a
    // through the same nodes.
    for (Node n = walker.getCurrentNode(); n != null; n = walker.previousNode())
      back.add(n.getNodeName());
    assertEquals(List.of("f", "d", "c", "b", "a"), back);

    // d's parent in the walk is a, and the children of a are b, d and f
    walker.setCurrentNode(root.getElementsByTagName("d").item(0));
    // From d, parentNode passes over the skipped element and stops at a. firstChild of a is b, and
    // two nextSibling steps reach d and then f, so d counts as a child of a.
    assertEquals("a", walker.parentNode().getNodeName());
    assertEquals("b", walker.firstChild().getNodeName());
    assertEquals("d", walker.nextSibling().getNodeName());
    assertEquals("f", walker.nextSibling().getNodeName());
  }

  @Test
  void rangeEndsAreOrderedAndHoldTheNodesBetweenThem() throws Exception
  {
    Document doc = _parse("<r><a><x/></a><b/><c><y/></c><d/></r>");
    NodeFilterTreeTraversal traversal =
      new NodeFilterTreeTraversal(NodeFilter.SHOW_ALL, null);
    // In this document b and c are siblings. Only y lies inside c, x lies inside a before b, and d
    // comes after c.
    Node b = _element(doc, "b"), c = _element(doc, "c");

    // given end first, the range still starts before b
    DomRange range = DomRange.create(DomPositionFactory.after(c),
                                     DomPositionFactory.before(b), traversal);
    // before(b) was passed second, yet the range starts at b, so create puts the two ends in
    // document order by the traversal.
    assertSame(b, range.getStart().getTargetNode());

    // b and c's child y lie between the ends. x (inside a, before b) and d (after c) are outside.
    assertTrue(range.isInRange(traversal, b));
    assertTrue(range.isInRange(traversal, _element(doc, "y")));
    assertFalse(range.isInRange(traversal, _element(doc, "x")));
    assertFalse(range.isInRange(traversal, _element(doc, "d")));
  }

  @Test
  void extendingARangeMovesTheNearerEnd() throws Exception
  {
    Document doc = _parse("<r><a/><b/><c/><d/></r>");
    NodeFilterTreeTraversal traversal =
      new NodeFilterTreeTraversal(NodeFilter.SHOW_ALL, null);
    // The range starts before b and ends after c; extending must grow it to cover a through d.
    DomRange range = DomRange.create(DomPositionFactory.before(_element(doc, "b")),
                                     DomPositionFactory.after(_element(doc, "c")), traversal);

    // after(d) lies past the current end, so the end moves. before(a) then lies before the start,
    // so the start moves. Both results are asserted.
    range = range.getExtendedRange(traversal, DomPositionFactory.after(_element(doc, "d")));
    range = range.getExtendedRange(traversal, DomPositionFactory.before(_element(doc, "a")));
    assertSame(_element(doc, "a"), range.getStart().getTargetNode());
    assertSame(_element(doc, "d"), range.getEnd().getTargetNode());
  }

  @Test
  void freshWalkerMovesFromTheRoot() throws Exception
  {
    Document doc = _parse("<r><a/><b/></r>");
    DomTreeWalker walker = new DomTreeWalker(doc.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null);
    // A walker that has not moved still has the root r as its current node, so firstChild gives
    // r's first element, a. The null filter accepts every element.
    assertEquals("a", walker.firstChild().getNodeName());
  }

  /**
   * Parses UTF-8 bytes with a default factory; a parse error propagates and fails the test.
   */
  private static Document _parse(String xml) throws Exception
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static Node _element(Document doc, String name)
  {
    // item(0) is the first match in document order; it is null if the tag is absent.
    return doc.getElementsByTagName(name).item(0);
  }
}
