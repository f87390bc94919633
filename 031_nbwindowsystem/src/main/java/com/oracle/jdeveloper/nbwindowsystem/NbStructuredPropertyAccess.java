/*
 * Converts a tree of named nodes with string properties to XML text and back, using the Oracle XML
 * parser. toString builds a document through recursive saveToElement, and fromString parses text
 * and rebuilds the tree through recursive loadFromElement. Names the key check rejects are
 * escaped: a node becomes an "_escaped" element whose "_escapedValue" attribute holds the real
 * name. The Nth bad property key of an element becomes the pair "_escapedN" (value) and
 * "_escapedValueN" (key), counted from 0. Loading reverses both escapes, and each text node comes
 * back as a TEXT child.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.feedback.FeedbackManager;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class NbStructuredPropertyAccess extends DefaultStructuredPropertyAccess {
    private static final String ESCAPE_STRING = "_escaped";

    private static final String ESCAPE_VALUE_STRING = ESCAPE_STRING + "Value";

    /**
     * Name and property key for nodes built from XML text content.
     */
    private static final String TEXT = "TEXT";

    /**
     * A key is rejected if it starts with '.', '/', '$', '<', '>' or a space, if it contains '/',
     * '$', '<', '>' or a space anywhere, or if it starts with a digit.
     */
    private static final Pattern pattern = 
                    Pattern.compile("^[./$<> ]|[/$<> ]+|^[0-9]");
    
    public NbStructuredPropertyAccess(String name) {
        super(name);
    }
    
    /**
     * Only the tree's root element is appended to the document, which is then printed into the
     * returned string.
     */
    public static String toString(StructuredPropertyAccess structuredPropertyAccess) throws IOException {
        XMLDocument xmlDocument = new XMLDocument();
        Element element = NbStructuredPropertyAccess.saveToElement(structuredPropertyAccess, xmlDocument);
        xmlDocument.appendChild(element);
        StringWriter writer = new StringWriter();
        xmlDocument.print(writer);
        writer.flush();
        return writer.toString();
    }


    private static Element saveToElement(StructuredPropertyAccess structuredPropertyAccess, XMLDocument ownerDocument) {
        String nodeName = structuredPropertyAccess.getName();
        Element element;

        // A DOMException for a name that passed the check is reported as feedback and rethrown, so
        // a failing root aborts toString.
        if (NbStructuredPropertyAccess.isValidKey(nodeName))
          try {
            element = ownerDocument.createElement(nodeName);
          } catch (DOMException exception) {
            FeedbackManager.addFeedback("Failed to create element [" + nodeName + "]");
            throw exception;
          }
        else {
          element = ownerDocument.createElement(ESCAPE_STRING);
          element.setAttribute(ESCAPE_VALUE_STRING, nodeName);
        }

        // Escaped keys are numbered in iteration order. For example, keys "a", "x y", "b/c" yield
        // attribute a, then _escaped0/_escapedValue0 for "x y" and _escaped1/_escapedValue1 for
        // "b/c".
        int invalidKeys = 0;
        Iterator properties = structuredPropertyAccess.getProperties();
        while (properties.hasNext()) {
          String key = (String) properties.next();
          String property = structuredPropertyAccess.getProperty(key, null);
          if (NbStructuredPropertyAccess.isValidKey(key)) {
            element.setAttribute(key, property);
          } else {
            element.setAttribute(ESCAPE_STRING + invalidKeys, property);
            element.setAttribute(ESCAPE_VALUE_STRING + invalidKeys, key);
            ++invalidKeys;
          }
        }

        Iterator childNodes = structuredPropertyAccess.getChildNodes();
        while (childNodes.hasNext()) {
          StructuredPropertyAccess childPropertyAccess = (StructuredPropertyAccess) childNodes.next();
          // A child whose element cannot be created is reported and skipped, so its siblings are
          // still saved.
          try {
            Element childElement = NbStructuredPropertyAccess.saveToElement(childPropertyAccess, ownerDocument);
            element.appendChild(childElement);
          } catch (DOMException exception) {
            FeedbackManager.reportException(exception);
          }
        }

        return element;
    }

    private static boolean isValidKey(String name) {
        // Null or empty names are logged and treated as invalid, which forces escaping.
        if (name == null || name.length() == 0) {
            Logger.getAnonymousLogger().info("Invalid key - empty or null string");
            return false;
        }
        // find() is used, so a match anywhere rejects the name: "a.b" passes, while ".a", "9x" and
        // "a b" fail.
        Matcher m = pattern.matcher(name);
        boolean valid = !m.find();
        if (!valid) {
            Logger.getAnonymousLogger().info("Invalid key = " + name);
        }
        return valid;
    }

    public static NbStructuredPropertyAccess fromString(String text) throws SAXException, XMLParseException, IOException {
        DOMParser domParser = new DOMParser();
        domParser.setPreserveWhitespace(false);
        domParser.parse(new StringReader(text));
        XMLDocument xmlDocument = domParser.getDocument();
        Element root = xmlDocument.getDocumentElement();
        NbStructuredPropertyAccess defaultStructuredPropertyAccess = NbStructuredPropertyAccess.loadFromElement(root);
        return defaultStructuredPropertyAccess;
    }

    private static NbStructuredPropertyAccess loadFromElement(Element root) {
        String nodeName = root.getNodeName();
        NbStructuredPropertyAccess defaultStructuredPropertyAccess = new NbStructuredPropertyAccess(nodeName);
        NamedNodeMap attributes = root.getAttributes();

        // Every attribute, escape ones included, is copied first; the escape entries are then
        // replaced by their real keys.
        int bytes = attributes.getLength();
        for (int i = 0; i < bytes; ++i) {
          Attr attribute = (Attr) attributes.item(i);
          String key = attribute.getNodeName();
          String value = attribute.getNodeValue();
          defaultStructuredPropertyAccess.setProperty(key, value);
        }

        // An "_escaped" element takes its real name from "_escapedValue", or the empty string if
        // that attribute is absent.
        if (NbStructuredPropertyAccess.ESCAPE_STRING.equals(nodeName)) {
          String realNodeName = defaultStructuredPropertyAccess.getProperty(
                  NbStructuredPropertyAccess.ESCAPE_VALUE_STRING, "");
          defaultStructuredPropertyAccess.setName(realNodeName);
          defaultStructuredPropertyAccess.removeProperty(NbStructuredPropertyAccess.ESCAPE_VALUE_STRING);
        }

        int escapedKeyCounter = 0;
        // Pairs are read from index 0 upward, and the loop stops at the first missing "_escapedN".
        // Saving numbers the pairs consecutively, so each saved pair is found.
        while (true) {
          String escapedKeyKey = NbStructuredPropertyAccess.ESCAPE_STRING + escapedKeyCounter;

          String escapedKey = defaultStructuredPropertyAccess.getProperty(escapedKeyKey, null);

          if (escapedKey == null) {
            break;
          }

          defaultStructuredPropertyAccess.removeProperty(escapedKeyKey);

          String escapedValueKey = NbStructuredPropertyAccess.ESCAPE_VALUE_STRING
              + escapedKeyCounter;

          String escapedValue = defaultStructuredPropertyAccess.getProperty(escapedValueKey, null);

          // An "_escapedN" entry without its key partner is dropped, since it was already removed
          // above.
          if (escapedValue != null) {
            defaultStructuredPropertyAccess.removeProperty(NbStructuredPropertyAccess.ESCAPE_VALUE_STRING + escapedKeyCounter);
            // the "Value" attribute holds the original key, the other one its value
            defaultStructuredPropertyAccess.setProperty(escapedValue, escapedKey);
          }
          ++escapedKeyCounter;
        }

        NodeList childNodes = root.getChildNodes();
        int childrenLength = childNodes.getLength();
        for (int i = 0; i < childrenLength; ++i) {
          Node childNode = childNodes.item(i);
          int nodeType = childNode.getNodeType();
          switch (nodeType) {
          // 1 and 3 are the DOM element and text node types; other node kinds, such as comments,
          // are skipped.
          case 1:
            Element element = (Element) childNode;
            NbStructuredPropertyAccess child = NbStructuredPropertyAccess.loadFromElement(element);
            defaultStructuredPropertyAccess.appendChild(child);
            break;
          case 3:
            // Each text node becomes its own TEXT child, with the text stored under the TEXT key.
            child = new NbStructuredPropertyAccess(TEXT);
            String value = childNode.getNodeValue();
            child.put(TEXT, value);
            defaultStructuredPropertyAccess.appendChild(child);
          }
        }

        return defaultStructuredPropertyAccess;
    }    
}
