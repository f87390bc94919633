package oracle.dbtools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The metadata manifest of an extension ({@code META-INF/metadata.json}): the class path resources
 * of the report files it ships, {@code {"reports": ["path/reports.xml", ...]}}.
 */
public class MetadataManifest {
  private final List<String> reports = new ArrayList<String>();

  private MetadataManifest() {
  }

  public static MetadataManifest createManifest(InputStream in) throws IOException {
    MetadataManifest m = new MetadataManifest();
    JsonNode reports = new ObjectMapper().readTree(in).path("reports");
    for (JsonNode r : reports) {
      m.reports.add(r.asText());
    }
    return m;
  }

  /** The report files' resource paths. */
  public List<String> reports() {
    return reports;
  }
}
