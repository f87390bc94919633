package oracle.dbtools.raptor.datatypes.blob;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tells a BLOB's type from its first bytes by the table of MIME types in {@code blobmime.xml} (next
 * to this class): each {@code <mime>} has its {@code type}, {@code extension}, {@code description}
 * and {@code magic} (the leading bytes, in hex). The stream is read up to the longest magic.
 */
public class BlobMimeXmlParser implements IBlobMimeXmlParser {
    private static List<String[]> s_types;

    private String[] m_type;

    public BlobMimeXmlParser(InputStream in) throws IOException {
        byte[] head = new byte[64];
        int n = 0;
        try {
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) {
                n += r;
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) {
            hex.append(String.format("%02X", head[i])); //$NON-NLS-1$
        }
        for (String[] t : types()) {
            if (hex.toString().startsWith(t[3])) {
                m_type = t;
                break;
            }
        }
    }

    private static synchronized List<String[]> types() throws IOException {
        if (s_types == null) {
            List<String[]> types = new ArrayList<String[]>();
            try (InputStream in = BlobMimeXmlParser.class.getResourceAsStream("blobmime.xml")) { //$NON-NLS-1$
                NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("mime"); //$NON-NLS-1$
                for (int i = 0; i < l.getLength(); i++) {
                    Element e = (Element) l.item(i);
                    types.add(new String[] { e.getAttribute("type"), e.getAttribute("extension"), e.getAttribute("description"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            e.getAttribute("magic").toUpperCase() }); //$NON-NLS-1$
                }
            } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
                throw new IOException(e.getMessage(), e);
            }
            s_types = types;
        }
        return s_types;
    }

    public boolean isMimeTypeSupported() {
        return m_type != null;
    }

    public String getMimeType() {
        return m_type == null ? null : m_type[0];
    }

    public String getExtension() {
        return m_type == null ? null : m_type[1];
    }

    public String getDescription() {
        return m_type == null ? null : m_type[2];
    }
}
