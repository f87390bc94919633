/*
 * Prints a Swing component by cutting it into page-sized tiles. create(Context) takes the
 * printable object from the current ViewerEditor view and hands a ChainPageable, built with the
 * print manager's page format, back to that manager. ChainPageable fixes the tile grid from the
 * component's size when it is built. Each Printable it returns shifts the graphics so the wanted
 * tile lands in the page's imageable area, then paints the component.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.swing.JComponent;

import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.ide.Context;
import oracle.ide.print.DocumentPrintFactory;
import oracle.ide.print.PageableFactory;
import oracle.ide.print.PrintManager;

public class ChainEditorPrintFactory extends DocumentPrintFactory 
            implements PageableFactory {
    /**
     * The context's view must be a ViewerEditor and its printable must be a JComponent, or the
     * casts here and in the three-argument create throw.
     */
    public void create(Context context) {
        Object printable = ((ViewerEditor)context.getView()).getPrintable();
        PrintManager.getPrintManager().setPageable(
                create(null, printable, PrintManager.getPrintManager().getPageFormat()));
    }

    /**
     * Passes a null context, which the three-argument create never reads.
     */
    public Pageable create(Object object, PageFormat pageFormat) {
        return create(null, object, pageFormat);
    }

    public Pageable create(Context context, Object object, PageFormat pageFormat) {
        return new ChainPageable((JComponent)object, pageFormat);
    }
    
    private class ChainPageable implements Pageable {
        PageFormat pageFormat = null;
        JComponent comp = null;
        Dimension size = null;
        int widthInPages  = 0;
        int heightInPages  = 0;
        
        public ChainPageable(JComponent comp, PageFormat pageFormat) {
            this.pageFormat = pageFormat;
            this.comp = comp;
            // The size is read only once, so resizing the component after this pageable exists
            // changes neither the page count nor the tiles.
            size = comp.getSize();
            // Rounds up by adding one page less one before the integer cast. A 1000-wide component
            // on a 468-wide imageable area gives (1000 + 467) / 468 = 3.13, so 3 pages across, and
            // a zero-size component gives zero pages.
            widthInPages = (int)((size.getWidth() + pageFormat.getImageableWidth() - 1) / pageFormat.getImageableWidth());
            heightInPages = (int)((size.getHeight() + pageFormat.getImageableHeight() - 1) / pageFormat.getImageableHeight());
        }
        
        @Override
        public int getNumberOfPages() {
            // One page for each imageable-area tile, across and down.
            return widthInPages * heightInPages;
        }
        
        @Override
        public PageFormat getPageFormat(int i) {
            return pageFormat;
        }

        @Override
        public Printable getPrintable(int i) {
            // Index i is only range-checked here, and the tile that gets printed is chosen from
            // the pageIndex later passed to print.
            if (i >= getNumberOfPages()) {
                throw new IndexOutOfBoundsException("No more pages");
            }
            return new Printable() {
                @Override
                public int print(Graphics g, PageFormat format, int pageIndex) {
                    double paperHeight = pageFormat.getHeight();
                    double paperWidth = pageFormat.getWidth();
                    double imX = pageFormat.getImageableX();
                    double imY = pageFormat.getImageableY();
                    double imH = pageFormat.getImageableHeight();
                    double imW = pageFormat.getImageableWidth();
                    
                    // Pages run row by row. With 3 pages across, pageIndex 4 gives rowIndex 1 and
                    // colIndex 1, so the tile starts 468 to the right and one imageable height
                    // down.
                    int rowIndex = pageIndex / widthInPages;
                    int colIndex = pageIndex - (rowIndex*widthInPages);
                    
                    
                    // Figure out the position we want on the screen
                    double imageX = colIndex * imW;
                    double imageY = rowIndex * imH;
                    
                    System.out.println("Page="+pageIndex+"\n"+
                        "    imageableX="+imX+", imageableY="+imY+
                        "\n"+
                        "    imageableWidth="+imW+", imageableHeight="+imH+
                        "\n"+
                        "    imageX="+imageX+", comp.width="+comp.getWidth()+
                            "\n"+
                        "    imageY="+imageY+", comp.height="+comp.getHeight());
                    
                    // Rejects a print call whose index lies past the tile grid.
                    if (pageIndex >= widthInPages*heightInPages) {
                        return NO_SUCH_PAGE;
                    }
                    
                    // Move the actual component
                    g.translate((int)(imX - imageX), (int)(imY - imageY));
                    try {
                        comp.print(g);
                    } finally {
                        // Need to set it back again...
                        g.translate(- (int)(imX - imageX), - (int)(imY - imageY));
                    }
                    return PAGE_EXISTS;
                }
            };
        }
    }
}
