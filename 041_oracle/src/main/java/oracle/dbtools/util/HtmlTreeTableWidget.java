/*
 * Collects rows and renders them as a nested HTML table string, with a header row, alternating
 * cell colors and, in tree mode, an indented first column. Row contents, tree levels and image
 * names sit in three parallel lists that append keeps aligned by index, and concat extends the
 * last row. A row with a non-null label becomes one cell spanning every column; every other row
 * gets one cell per column name. columnNames must be set before render.
 */
package oracle.dbtools.util;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////
// TreeTableWidget
///

/**
 * Renders a TreeTable widget in HTML. 
 *
 */
public class HtmlTreeTableWidget {

     /**
      * A non-null label marks a single spanning row; fields holds the caller's own array, so
      * concat changes it in place.
      */
     private static class Row{
         String label=null;
         String[] fields=null;
         public Row(String label,String[] fields){
             this.label=label;
             this.fields=fields;
         }
    }
    public String[] columnNames=null;     //user sets the column names
    private List<Row> data=new ArrayList<Row>();

    private List<Integer> levels=new ArrayList<Integer>();   //tree level of each row
    private List<String> images=new ArrayList<String>();

    public String formName=null;
    private static final String defaultName="";


    public String widgetName=defaultName;

    public boolean isTree=true;

    static final String tableBgColor="#ffffff";
    static final String yellowBgColor="#ffffdf";
    static final String grayBgColor="#dfdfdf";
    static final String yellowBgColor1="#ffffd2";
    static final String grayBgColor1="#dfd5d1";


    /** Appends a row whose label is shown in the color given (a CSS color, "rgb(r,g,b)"). */
    public void append(String label, String[] fields, int level, String image, String style) {
        // The span is added only when both label and style are non-null; otherwise the label
        // passes through as it is.
        append(label == null || style == null ? label : "<span style=\"color:" + style + "\">" + label + "</span>", fields, level, image); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public  void append(String label,String[] fields,int level,String image){
        data.add(new Row(label,fields ));
        levels.add(level);
        images.add(image);
    }


    public void concat(String moreLabel,String[] moreFields){
        int size=data.size();
        // Needs at least one appended row, and moreFields must be at least as long as that row's
        // fields; a null label is left as it is.
        Row row=data.get(size-1);
        if (moreLabel!=null && row.label!=null)
            row.label+=moreLabel;

        for (int i=0;i<row.fields.length;i++)
            row.fields[i]=row.fields[i]+moreFields[i];
    }


    public String dataAt(int ind,int jnd){
        Row row=data.get(ind);
        // A label row returns its label for any column index.
        if (row.label!=null)
            return row.label;
        return row.fields[jnd];
    }



    ////////////////  Render table /////

    public String render(){

        StringBuilder out=new StringBuilder();

        if (columnNames.length==0)
            return "";
        out.append("<TABLE class=\"TreeTableWidget\" border=0 cellpadding=0 cellspacing=0 width=100% bgcolor=#efefef>" +
                   "<tr><td> \n");
        out.append(renderData());

        //finish table
        out.append("</td></tr></TABLE> \n");
        return out.toString();
    }


    public  String renderData(){
        StringBuilder outx=new StringBuilder();

        outx.append("\n <!-- ..........................data begin...........................  -->\n");
        //////////////////  table //////////////
        outx.append("\n    <TABLE class=TreeTableWidget border=0 cellspacing=0 cellpadding=1 align=center width=100%\"  bgcolor=#ffffff> \n");

        ////////////////  the header line /////
        outx.append("    <tr class=\"TableCell\">\n");

        // Header cells alternate between two grays, and the first column gets the lighter one.
        int isBlueLine=1;
        for (int i=0; i < columnNames.length; i++) {
            outx.append("\n       <td valign=top bgcolor="+(isBlueLine==1?"#bbbbbb":"#aaaaaa") + ">&nbsp;<font color=#444477>");
            outx.append(columnNames[i]);
            outx.append("</font>&nbsp;</td>\n");
            isBlueLine=isBlueLine==0?1:0;
        }
        outx.append("\n    </tr>\n");

        ////////////////  data lines /////
        isBlueLine=1;

        for (int i=0; i < data.size(); i++) {
            outx.append("\n   <tr>");
            boolean onerowLabel=(data.get(i).label!=null);
            // Only field rows advance the stripe, so a label row takes the same stripe color as
            // the row before it.
            if (!onerowLabel)
                isBlueLine=isBlueLine==0?1:0;
            int isBlueColumn=1;

            // In tree mode the first column takes 45 percent, and every other cell gets 55 divided
            // by the column count in whole percents; 5 columns give 11 percent each.
            int HEADER_TREEWIDTH=45;

            int fontAdjust1 =0;   // adjust font for good looks
            if (columnNames.length>6)
                fontAdjust1 =-1;


            boolean first=true;
            for (int m=0;m<columnNames.length;m++){
                // A label row emits only its first cell, with a colspan that covers every column.
                if (!onerowLabel || first) {
                    isBlueColumn=isBlueColumn==0?1:0;

                    // start column
                          outx.append("\n      <td width=" +  ( (first&&isTree) ? HEADER_TREEWIDTH : (100-HEADER_TREEWIDTH)/columnNames.length) + "% valign=top bgcolor=" +
                                                           ((first&&isTree) ?tableBgColor:(isBlueLine==1?(isBlueColumn==1?yellowBgColor:yellowBgColor1):
                                                                                                      (isBlueColumn==1?grayBgColor:grayBgColor1)))+
                                                           (onerowLabel&&first?" colspan="+columnNames.length:" ")+">" );

                    //////////////// column format  /////////////
                    int fontelement=0;
                    // Field cells lose one font size when there are more than 6 columns and one
                    // more when the text is over 9 characters, which gives size -1 or -2;
                    // fontelement records that a font tag was opened so it gets closed below.
                    if ((!first || isTree) && !onerowLabel && dataAt(i,m)!=null ){
                        int fontAdjust2=0;
                        if (dataAt(i,m).length()>9)
                            fontAdjust2 =-1 ;
                        if (fontAdjust1  + fontAdjust2 <0) {
                            outx.append("<font size=" + (fontAdjust1  + fontAdjust2) + ">");
                            fontelement=1;
                        }
                    }
                    //////////////// column content  /////////////
                    if (first && isTree){   //tree element is in column one
                        outx.append("<table width=100% border=0 cellspacing=0 cellpadding=0><tr><td width=1%><table CELLSPACING=0 cellpadding=0><tr><td>");
                        // Each tree level adds a cell of four spaces ahead of the images, which
                        // indents the row.
                        for (int k1=0;k1<(levels.get(i)).intValue();k1++){
                            outx.append("&nbsp;&nbsp;&nbsp;&nbsp;</td><td>");
                        }
                        outx.append("<IMG SRC=\"images/" + "minus" + ".gif\" wWIDTH=16 hHEIGHT=16 BORDER=0>");

                        if (images.get(i)!=null){
                            outx.append("<IMG SRC=\"images/" + images.get(i) + "\" wWIDTH=16 hHEIGHT=16 BORDER=0>");

                        }
                        outx.append("</td><tr></table></td>  <td width=99%>");

                    }

                    // A null cell becomes a non-breaking space, and text starting with '<' gets no
                    // padding so its markup is emitted as given.
                    String out2=dataAt(i,onerowLabel?0:m);
                    if (out2==null) out2="&nbsp";
                    boolean toStart=false;
                    if (out2.startsWith("<")) toStart=true;
                    outx.append((toStart?"":"&nbsp;")+out2+(toStart?"":"&nbsp;"));

                    if (first && isTree){
                            outx.append("</td></tr></table>");
                    }
                    //////////////// column format end  /////////////
                    if (fontelement==1) outx.append("</font>");

                    outx.append("</td>");
                    // Cleared after the first emitted cell, so the tree layout, spanning and wide
                    // column apply to column one only.
                    first=false;
                }

            }

            outx.append("\n   </tr>");
        }

            ////////////////  table /////////////
        outx.append("\n</table>\n");

        outx.append("\n <!-- ..........................data end...........................  -->\n\n");
        return outx.toString();
    }



}
