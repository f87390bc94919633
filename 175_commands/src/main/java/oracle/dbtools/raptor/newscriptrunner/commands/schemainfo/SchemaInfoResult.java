package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

import java.util.List;

/** What schema-info found: its sections, in order. */
public final class SchemaInfoResult {
    private final List<SchemaInfoSection> sections;

    public SchemaInfoResult(List<SchemaInfoSection> sections) {
        this.sections = List.copyOf(sections);
    }

    public List<SchemaInfoSection> getSections() {
        return sections;
    }

    public boolean isEmpty() {
        return sections.isEmpty();
    }

    /** The sections one after the other, a blank line between them. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (SchemaInfoSection section : sections) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(section.toText());
        }
        return sb.toString();
    }
}
