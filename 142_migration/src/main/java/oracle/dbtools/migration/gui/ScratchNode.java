package oracle.dbtools.migration.gui;

import java.net.URL;

import javax.swing.Icon;

import oracle.ide.model.Node;

/**
 * The node of a translation scratch editor (DoubleWorksheet, as ScratchEditorAddin registers it):
 * named by its private URL, with the languages it translates from and to.
 */
public class ScratchNode extends Node {
    private final String m_sourceLanguage;
    private final String m_targetLanguage;

    public ScratchNode(URL privateUrl, String sourceLanguage, String targetLanguage) {
        super(privateUrl);
        m_sourceLanguage = sourceLanguage;
        m_targetLanguage = targetLanguage;
    }

    /** The last part of the node's URL (the scratch editor's name and number). */
    public String getShortLabel() {
        String path = getURL().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getToolTipText() {
        return getShortLabel() + " " + m_sourceLanguage + " " + m_targetLanguage; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Icon getIcon() {
        return SEMessages.getIcon("SCRATCH_COMMAND_ICON"); //$NON-NLS-1$
    }
}
