package oracle.dbtools.raptor.migration.applications.rules.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.raptor.migration.applications.rules.Rules;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads rule files into rule sets, handed to the loaded rules (Rules) as each file is read.
 * A rule file holds {@code ruleset} elements (attributes {@code name}, {@code type}: the database
 * type, {@code source}: the source file type, {@code enabled}: false turns the set off), each with
 * an optional {@code required} element and {@code regex} elements, both read as Regex (their
 * {@code expression}, {@code replacement}, {@code recommendation}, {@code example} and
 * attributes), e.g.
 * {@code <rules><ruleset name="ct" type="sybase" source="c"><regex name="ct_connect"><expression>ct_connect\(</expression></regex></ruleset></rules>}.
 */
public class RulesParser {
    private final DocumentBuilder m_builder;

    public RulesParser() {
        try {
            m_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void processXML(InputStream in) throws SAXException, IOException {
        processXML(in, null);
    }

    /** Reads the rule sets of one rule file (from the URL, which only names it in errors). */
    public void processXML(InputStream in, URL location) throws SAXException, IOException {
        Document doc;
        try {
            doc = m_builder.parse(in);
        } catch (SAXException e) {
            throw new SAXException((location == null ? "" : location + ": ") + e.getMessage(), e);
        }
        ArrayList<RuleSet> found = new ArrayList<RuleSet>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "ruleset".equals(n.getNodeName())) {
                found.add(ruleSet((Element) n));
            }
        }
        Rules.getInstance().addRuleSets(found);
    }

    /** Nothing is held: each file's rule sets are handed to the loaded rules as it is read (the registry's directory loads close no parser). */
    public void closeParser() {
    }

    private RuleSet ruleSet(Element e) {
        Regex required = null;
        ArrayList<Regex> expressions = new ArrayList<Regex>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "required".equals(n.getNodeName())) {
                required = new Regex(n);
            } else if (n instanceof Element && "regex".equals(n.getNodeName())) {
                expressions.add(new Regex(n));
            }
        }
        if (required == null) {
            // A set without a required expression applies to every text.
            Element any = e.getOwnerDocument().createElement("required");
            Element expr = e.getOwnerDocument().createElement("expression");
            expr.setTextContent("(?s).*");
            any.appendChild(expr);
            required = new Regex(any);
        }
        return new RuleSet(e.getAttribute("name"), attribute(e, "type"), attribute(e, "source"),
            !"false".equalsIgnoreCase(e.getAttribute("enabled")), required, expressions);
    }

    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
