package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.net.URLStreamHandler;

import javax.swing.JComponent;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;

import oracle.dbtools.unit_test.codehook.PLSQLCodeEditor;
import oracle.dbtools.unit_test.net.UtUrlStreamHandler;

/** The unit test extension (210): its URLs and the PL/SQL code editor of its validations. */
class UnitTestTest {

  @Test
  void unitTestUrlsGetTheExtensionsHandlerAndOtherProtocolsTheJdks() throws Exception {
    UtUrlStreamHandler factory = new UtUrlStreamHandler();
    URLStreamHandler handler = factory.createURLStreamHandler("sqldev.unit_test");
    assertNotNull(handler);
    URL url = new URL("sqldev.unit_test", "repo", -1, "/suites/NIGHTLY", handler);
    assertEquals("sqldev.unit_test", url.getProtocol());
    assertEquals("repo", url.getHost());
    assertEquals("/suites/NIGHTLY", url.getPath());
    assertEquals("sqldev.unit_test://repo/tests/T1", new URL(url, "../tests/T1").toString(), "relative names resolve by the handler");
    assertNull(url.openConnection(), "unit test URLs name objects and have no content");
    assertNull(factory.createURLStreamHandler("http"));
    assertNull(factory.createURLStreamHandler("sqldev.reports"));
  }

  /** The code editor keeps its text across panels and highlights the PL/SQL it holds. */
  @Test
  void codeEditorKeepsItsCodeAndHighlightsWordsStringsAndComments() throws Exception {
    PLSQLCodeEditor ce = new PLSQLCodeEditor();
    ce.setCode("begin\n  x := 'end'; -- done\nend;");
    JComponent panel = ce.createEditorPanel();
    assertEquals("begin\n  x := 'end'; -- done\nend;", ce.getCode(), "text kept by the new panel");
    javax.swing.text.JTextComponent pane = find(panel, javax.swing.text.JTextComponent.class);
    java.util.List<String> marked = new java.util.ArrayList<>();
    for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
      marked.add(pane.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
    }
    java.util.Collections.sort(marked);
    assertEquals(java.util.List.of("'end'", "-- done", "begin", "end"), marked);
    ce.setCode("select 1 from dual");
    marked.clear();
    for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
      marked.add(pane.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
    }
    java.util.Collections.sort(marked);
    assertEquals(java.util.List.of("from", "select"), marked, "highlights follow the new text");
    ce.setReadOnly(true);
    assertEquals(true, ce.isReadOnly());
  }

  static <T> T find(java.awt.Container c, Class<T> type) {
    for (java.awt.Component k : c.getComponents()) {
      if (type.isInstance(k)) {
        return type.cast(k);
      }
      if (k instanceof java.awt.Container) {
        T t = find((java.awt.Container) k, type);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
