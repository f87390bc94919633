/*
 * Builds the PDF branch of the report tree: a root node for document properties with six child
 * nodes for blob, cell layout, column layout, table layout, header/footer and page setup settings.
 * One PDFFormatOptions object, taken from the display model or else from stored PDF preferences,
 * is loaded into each panel when that panel is first built. Panels are created lazily, so the
 * panel accessors return null until the matching node has shown its panel, and pdfFormatOptions
 * only consults panels that exist.
 */
package oracle.dbtools.raptor.report.ui;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.export.pdf.PDFConfig;
import oracle.dbtools.raptor.format.PDFFormatOptions;
import oracle.dbtools.raptor.report.pdf.IPDFOptions;
import oracle.dbtools.raptor.report.pdf.PDFBlobPanel;
import oracle.dbtools.raptor.report.pdf.PDFCellLayoutPanel;
import oracle.dbtools.raptor.report.pdf.PDFColumnLayoutPanel;
import oracle.dbtools.raptor.report.pdf.PDFDocumentPropertiesPanel;
import oracle.dbtools.raptor.report.pdf.PDFHeaderFooterPanel;
import oracle.dbtools.raptor.report.pdf.PDFPageSetupPanel;
import oracle.dbtools.raptor.report.pdf.PDFTableLayoutPanel;

public class PDFNode extends ReportTreeNode
{

    public static final String LABEL = ReportArb.getString("PDF_NODE");

    private PDFDocumentPropertiesPanel panel;
    private JPanel jPanel;
    /**
     * Shared options object; every panel is loaded from this same instance, and pdfFormatOptions
     * returns it.
     */
    private PDFFormatOptions pdfFormatOptions;


    /**
     * Child nodes, appended under this node in the constructor.
     */
    private PDFDetailNode blobNode;
    private PDFDetailNode cellLayoutNode;
    private PDFDetailNode columnLayoutNode;
    private PDFDetailNode tableNode;
    private PDFDetailNode headerFooterNode;
    private PDFDetailNode pageSetupNode;
    
    /**
     * Set by the matching child node's createPanel, so each stays null until that child's panel is
     * first requested.
     */
    private PDFBlobPanel blobPanel;
    private PDFCellLayoutPanel cellLayoutPanel;
    private PDFColumnLayoutPanel columnLayoutPanel;
    private PDFTableLayoutPanel tablePanel;
    private PDFHeaderFooterPanel headerFooterPanel;
    private PDFPageSetupPanel pageSetupPanel;
    
    public PDFNode(ReportTreeContext context) {
        super(context);
        DisplayModel model = context.model();
        // A context without a model, or a model with no PDF options, falls back to the stored
        // preferences below.
        if(model!=null)
            pdfFormatOptions = model.getPDFFormatOptions();
        if(pdfFormatOptions==null)
            pdfFormatOptions = new PDFConfig().getPDFPreferences();
        
        // Each anonymous subclass stores its panel in the outer field before returning it, which
        // is what lets the accessors and pdfFormatOptions see it.
        blobNode = new PDFDetailNode(context(), ReportArb.getString("BLOB_NODE")) {
            protected IPDFOptions createPanel() {
                blobPanel = new PDFBlobPanel();
                assignPDFFormatValues(blobPanel);
                return blobPanel;
            }
        };
        // Appending in this order fixes the child order under the PDF node: blob, cell layout,
        // column layout, table layout, header/footer, page setup.
        this.blobNode.insertAtTail(this);
        this.blobNode.setVisible(true);
        
        cellLayoutNode = new PDFDetailNode(context(), ReportArb.getString("CELL_LAYOUT_NODE")) {
            protected IPDFOptions createPanel() {
                cellLayoutPanel = new PDFCellLayoutPanel();
                assignPDFFormatValues(cellLayoutPanel);
                return cellLayoutPanel;
            }
        };
        this.cellLayoutNode.insertAtTail(this);
        this.cellLayoutNode.setVisible(true);
        
        columnLayoutNode = new PDFDetailNode(context(), ReportArb.getString("COLUMN_LAYOUT_NODE")) {
            protected IPDFOptions createPanel() {
                columnLayoutPanel = new PDFColumnLayoutPanel();
                assignPDFFormatValues(columnLayoutPanel);
                return columnLayoutPanel;
            }
        };
        this.columnLayoutNode.insertAtTail(this);
        this.columnLayoutNode.setVisible(true);
        
        tableNode = new PDFDetailNode(context(), ReportArb.getString("TABLE_LAYOUT_NODE")) {
            protected IPDFOptions createPanel() {
                tablePanel = new PDFTableLayoutPanel();
                assignPDFFormatValues(tablePanel);
                return tablePanel;
            }
        };
        this.tableNode.insertAtTail(this);
        this.tableNode.setVisible(true);
        
        headerFooterNode = new PDFDetailNode(context(), ReportArb.getString("HEADER_FOOTER_NODE")) {
            protected IPDFOptions createPanel() {
                headerFooterPanel = new PDFHeaderFooterPanel();
                assignPDFFormatValues(headerFooterPanel);
                return headerFooterPanel;
            }
        };
        this.headerFooterNode.insertAtTail(this);
        this.headerFooterNode.setVisible(true);
        
        pageSetupNode = new PDFDetailNode(context(), ReportArb.getString("PAGE_LAYOUT_NODE")) {
            protected IPDFOptions createPanel() {
                pageSetupPanel = new PDFPageSetupPanel();
                assignPDFFormatValues(pageSetupPanel);
                return pageSetupPanel;
            }
        };
        this.pageSetupNode.insertAtTail(this);
        this.pageSetupNode.setVisible(true);
    }

    
    @Override
    public String typeLabel()
    {
        return LABEL;
    }

    @Override
    public JPanel panel()
    {
        // The document properties panel is built once, on first request, and loaded from the
        // shared options before its Swing component is cached.
        if (this.jPanel==null)
        {
            panel = new PDFDocumentPropertiesPanel();
            assignPDFFormatValues(panel);
            this.jPanel = panel.getPanel();
        }
        return this.jPanel;
    }

    /**
     * Asks each panel that has been built for its options, skipping the null ones for nodes never
     * opened, then returns the shared object chosen at construction.
     */
    public PDFFormatOptions pdfFormatOptions()
    {
        if(panel!=null)
            panel.getPDFFormatOptions();
        if(blobPanel!=null)
            blobPanel.getPDFFormatOptions();
        if(cellLayoutPanel!=null)
            cellLayoutPanel.getPDFFormatOptions();
        if(columnLayoutPanel!=null)
            columnLayoutPanel.getPDFFormatOptions();
        if(tablePanel!=null)
            tablePanel.getPDFFormatOptions();
        if(headerFooterPanel!=null)
            headerFooterPanel.getPDFFormatOptions();
        if(pageSetupPanel!=null)
            pageSetupPanel.getPDFFormatOptions();
        return pdfFormatOptions;
    }
    /**
     * Returns null until the blob node's panel has been requested; the other panel accessors below
     * follow the same rule.
     */
    public PDFBlobPanel blobPanel()
    {
        return blobPanel;
    }
    public PDFCellLayoutPanel cellLayoutPanel()
    {
        return cellLayoutPanel;
    }
    public PDFColumnLayoutPanel columnLayoutPanel()
    {
        return columnLayoutPanel;
    }
    public PDFTableLayoutPanel tablePanel()
    {
        return tablePanel;
    }
    public PDFHeaderFooterPanel headerFooterPanel()
    {
        return headerFooterPanel;
    }
    public PDFPageSetupPanel pageSetupPanel()
    {
        return pageSetupPanel;
    }
    /**
     * When the options object is null the panel is not loaded at all.
     */
    private void assignPDFFormatValues(IPDFOptions panel)
    {
        // Panels are loaded from the options, whether they came from the model or the stored
        // preferences.
        if(pdfFormatOptions!=null)
            panel.assignPDFFormatValues(pdfFormatOptions);
    }
}
