package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.net.URLStreamHandler;

import org.junit.jupiter.api.Test;

import oracle.dbtools.unit_test.net.UtUrlStreamHandler;

/** The unit test extension (210): its URLs, the identities of its navigator's objects. */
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
}
