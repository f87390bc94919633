/*
 * Keeps one titled block of schema-info text and renders it as a heading underlined with dashes,
 * followed by the content; SchemaInfoResult joins these renderings with blank lines.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

/** One titled part of what schema-info tells. */
public final class SchemaInfoSection {
    private final String title;
    private final String content;

    public SchemaInfoSection(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The title, underlined, then the content. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        // The underline has one dash per title character, so the title "Tables" gives
        // "Tables\n------\n".
        sb.append(title).append('\n').append("-".repeat(title.length())).append('\n');
        // Null content leaves only the heading, and content already ending in a newline gets no
        // second one.
        if (content != null) {
            sb.append(content);
            if (!content.endsWith("\n")) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
