package oracle.xml.xquery.tokens;

/**
 * An item of the token stream the XQuery engine passes between its iterators: a node event
 * (begin/end of an element, attribute or document, a text, comment, PI or namespace node) or an
 * atomic value. Its kind tells which.
 */
public interface Token
{
  /**
   * Token kinds. Single nodes are 0x1000 | n, end events 0x2000 | n, begin events 0x5000 | n (an
   * attribute, document and element have n = 1, 2, 3 in both), atomic values 0x0C00 | n, n
   * counting the atomic types in the order of their names (anyURI 1, decimal 7, integer 17,
   * QName 18, string 19).
   */
  interface Kind
  {
    short COMMENT = 4097;
    short NAMESPACE = 4098;
    short PI = 4099;
    short TEXT = 4100;
    short BEGIN_FULL_NODE = 4101;
    short END_ATTRIBUTE = 8193;
    short END_DOCUMENT = 8194;
    short END_ELEMENT = 8195;
    short BEGIN_ATTRIBUTE = 20481;
    short BEGIN_DOCUMENT = 20482;
    short BEGIN_ELEMENT = 20483;
    short ANY_URI = 3073;
    short QNAME = 3090;
    short STRING = 3091;
  }

  short getKind();
}
