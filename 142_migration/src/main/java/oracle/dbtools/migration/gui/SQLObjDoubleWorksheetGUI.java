/*
 * Builds a horizontal split view with a source worksheet on the left and a target worksheet on the
 * right. Both worksheets share one ParserSetting and are wired to one ScratchEditorProvider. Each
 * worksheet sits in its own JRootPane, whose glass pane carries a not-available text. After
 * construction, callers invoke activate to attach focus tracking and activate both worksheets;
 * isSourceSelected then reports which side last gained focus. The first paint places the divider
 * according to whether the source worksheet has a persisted object.
 */
package oracle.dbtools.migration.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JRootPane;
import javax.swing.JSplitPane;

import oracle.dbtools.worksheet.ActionProvider;

public class SQLObjDoubleWorksheetGUI extends JSplitPane {
	private static final long serialVersionUID = 1L;
	SQLObjSourceWorksheet m_sourceWS = null;
	SQLObjTargetWorksheet m_targetWS = null;
	private boolean m_isSourceSelected = true;
    private boolean m_isFirstPaint = true;
    protected ArrayList<ActionProvider> m_providers = new ArrayList<ActionProvider>();

    public boolean isSourceSelected() {
		return m_isSourceSelected;
	}

	public SQLObjDoubleWorksheetGUI() {
		super(JSplitPane.HORIZONTAL_SPLIT);
        setOneTouchExpandable(true);
        // The provider goes into the list passed to the source worksheet, and it receives both
        // worksheets only once they exist.
        ScratchEditorProvider scratchEditorProvider = new ScratchEditorProvider();
        m_providers.add(scratchEditorProvider);
        // One ParserSetting object is shared, so a parser or schema change made through either
        // worksheet is seen by both.
        ParserSetting scom =  new ParserSetting();
        m_sourceWS = new SQLObjSourceWorksheet(m_providers,scom);
        m_targetWS = new SQLObjTargetWorksheet(scom);
        scratchEditorProvider.setWorksheets(m_sourceWS, m_targetWS);
        Component c = m_sourceWS.getGUI();
        Component c2 = m_targetWS.getGUI();
        // reset minimum size so the split pane can shrink either side
        c.setMinimumSize(new Dimension(1,1));
        c2.setMinimumSize(new Dimension(1,1));
        // A root pane for each side lets a glass pane with a message lie over the worksheet
        // without changing the worksheet's layout.
        JRootPane m_rootPaneSource = new JRootPane();

        GlassPaneTextDisplay displaytextSource =
                new GlassPaneTextDisplay(SEMessages.getString("SourceNA"));
        m_rootPaneSource.setGlassPane(displaytextSource);
        m_rootPaneSource.setContentPane((Container)c);
        setLeftComponent(m_rootPaneSource);

        JRootPane m_rootPaneTarget = new JRootPane();
        GlassPaneTextDisplay displaytextTarget =
                new GlassPaneTextDisplay(SEMessages.getString("TargetNA"));
        m_rootPaneTarget.setGlassPane(displaytextTarget);
        m_rootPaneTarget.setContentPane((Container)c2);
        setRightComponent(m_rootPaneTarget);

	}

    public void activate() {
        initFocusListners();
        // Focus is requested for the target first and for the source last, so the source editor
        // makes the final request.
        m_targetWS.getFocusedEditorPane().requestFocusInWindow();
        m_sourceWS.getFocusedEditorPane().requestFocusInWindow();
        m_sourceWS.activate();
        m_targetWS.activate();
    }

	/*
	 * Tracks which of the two worksheets last gained focus.
     */
    private void initFocusListners() {
        m_sourceWS.getDefaultFocusComponent().addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                        m_isSourceSelected = true;
                    }

                    public void focusLost(FocusEvent e) {

                    }
                }
        );
        m_targetWS.getDefaultFocusComponent().addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                        m_isSourceSelected = false;
                    }

                    public void focusLost(FocusEvent e) {
                    }
                }
        );

    }
	/*
	 * Override paint events to set the relative positions of the worksheets on the first paint
     */

    public void paint(Graphics g) {
        // With no persisted object, both minimum sizes are cleared and the divider ends at 0.0,
        // which gives the target side the full width; with a persisted object, the divider goes to
        // the middle. Either way m_isFirstPaint is cleared, so this layout is applied only once,
        // until setInitialPaint(true) asks for it again.
        if (getSourceWS().getPersistedObject() == null) {
            if (m_isFirstPaint == true) {
                getLeftComponent().setMinimumSize(new Dimension());
                this.setDividerLocation(1.0D);
                getRightComponent().setMinimumSize(new Dimension());
                this.setDividerLocation(0.0D);
                m_isFirstPaint = false;
            }
        } else {
            if (m_isFirstPaint == true) {
                this.setDividerLocation(0.5D);
                m_isFirstPaint = false;
            }
        }
        super.paint(g);
    }


	public boolean getInitialPaint(){
		return m_isFirstPaint;
	}
	public void setInitialPaint(boolean b){
		m_isFirstPaint = b;
	}

	public SQLObjSourceWorksheet getSourceWS() {
		return m_sourceWS;
	}

	public void setSourceWS(SQLObjSourceWorksheet m_sourceWS) {
		this.m_sourceWS = m_sourceWS;
	}

	public SQLObjTargetWorksheet getTargetWS() {
		return m_targetWS;
	}

	public void setTargetWS(SQLObjTargetWorksheet m_targetWS) {
		this.m_targetWS = m_targetWS;
	}

}
