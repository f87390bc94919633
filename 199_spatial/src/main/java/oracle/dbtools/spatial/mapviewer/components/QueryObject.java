/*
 * Holds the text and drawing colors of one saved query, plus an optional annotated column and
 * layer number. Each constructor fills in more of these fields, and whatever a constructor does
 * not take keeps its declared default: an empty column name and layer -1.
 */
package oracle.dbtools.spatial.mapviewer.components;

import java.awt.Color;

/**
 * The hold essential information on a "saved" query, like a queryTitle, queryText, line, fill colors, notes, etc.
 * 
 */
public class QueryObject {
  private String queryTitle;
  private String queryText;
  private Color lineColor;
  private Color fillColor;
  private String notes;

  private String annotatedColumn = "";
  /**
   * -1 stands for no layer given; only the five-argument constructor and setLayerNumber change it.
   */
  private int layerNumber = -1;

  private Color defaultLineColor = Color.lightGray;
  private Color defaultFillColor = Color.darkGray;

  public QueryObject(String queryText) {
    super();
    this.queryText = queryText;
    // Only this constructor falls back to the light-gray line and dark-gray fill; the others store
    // the colors passed in as they are.
    this.lineColor = this.defaultLineColor;
    this.fillColor = this.defaultFillColor;
  }

  public QueryObject(String queryText, Color lineColor, Color fillColor) {
    super();
    this.queryText = queryText;
    this.lineColor = lineColor;
    this.fillColor = fillColor;
  }

  public QueryObject(String queryText, Color lineColor, Color fillColor, String annotatedColumn) {
    super();
    this.queryText = queryText;
    this.lineColor = lineColor;
    this.fillColor = fillColor;
    this.annotatedColumn = annotatedColumn;
  }

  public QueryObject(String queryText, Color lineColor, Color fillColor, String annotatedColumn, int layerNumber) {
    super();
    this.queryText = queryText;
    this.lineColor = lineColor;
    this.fillColor = fillColor;
    this.annotatedColumn = annotatedColumn;
    this.layerNumber = layerNumber;
  }

  public String getQueryText() {
    return this.queryText;
  }

  public Color getLineColor() {
    return this.lineColor;
  }

  public Color getFillColor() {
    return this.fillColor;
  }

  @Override
  public String toString() {
    // Calls toString on both colors, so it needs non-null line and fill colors.
    return "(queryText = " + this.queryText + ", [lineColor=" + this.lineColor.toString() + ", fillColor="
        + this.fillColor.toString() + ", annotatedColumn=" + this.annotatedColumn + ", Layer#=" + this.layerNumber
        + ")";
  }

  public int getLayerNumber() {
    return this.layerNumber;
  }

  public void setLayerNumber(int num) {
    this.layerNumber = num;
  }
}
