/* Stand-in for the IDE platform's InsightData: what an insight offers at one place of the text. */
package oracle.javatools.editor.insight;

public interface InsightData {
}
