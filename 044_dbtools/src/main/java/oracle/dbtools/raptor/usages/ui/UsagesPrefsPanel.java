/*
 * Shows a preferences page with one opt-in checkbox for usage reporting, placed below an HTML hint
 * label whose embedded link opens a privacy policy page in a browser. The panel framework calls
 * onEntry to load the checkbox state from the UsagesPrefs in the context's property storage. It
 * calls onExit to write that state back, and the stored value is changed only there.
 * configureLinkLabel builds the label text and registers UrlAction under the same name used in the
 * link, so the link and the action stay paired.
 */
package oracle.dbtools.raptor.usages.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

import oracle.dbtools.raptor.usages.UsagesPrefs;
import oracle.dbtools.raptor.usages.res.Messages;
import oracle.ide.net.URLFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.ide.webbrowser.BrowserRunner;
import oracle.javatools.ui.RichHintLabel;

/**
 * Defines the Usage Reporting preferences panel.
 * 
 */
public final class UsagesPrefsPanel extends DefaultTraversablePanel
{

    private final JCheckBox _trackUsages   = new JCheckBox();
    private final RichHintLabel _label     = new RichHintLabel();
    /**
     * True for the preferences dialog. When false, configureLinkLabel appends one more message
     * suffix to the label text.
     */
    private boolean _isPrefs = true;
    
    /**
     * Help topic shown for this panel.
     */
    private static final String HELP_TOPIC_ID = "f1_preferences_usagetracking_html";
    
    public UsagesPrefsPanel()
    {
        super();
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The no-arg constructor has already built the label while _isPrefs was still true. The label
     * is therefore rebuilt here, after the flag is set, so that it picks up the non-preferences
     * suffix.
     */
    public UsagesPrefsPanel(boolean isPrefs)
    {
        this();
        _isPrefs = isPrefs;
        configureLinkLabel();
    }

    @Override
    public void onEntry(TraversableContext poe)
    {
        UsagesPrefs prefs = getPrefs(poe);
        _trackUsages.setSelected(prefs.isTrackUsages());
    }

    @Override
    public void onExit(TraversableContext pcl)
        throws TraversalException
    {
        getPrefs(pcl).setTrackUsages(_trackUsages.isSelected());
    }

    @Override
    public String getHelpID()
    {
        return HELP_TOPIC_ID;
    }

    @Override
    public Component getDefaultFocusComponent()
    {
        return _trackUsages;
    }

    /**
     * Fetches the preferences obj from the context.
     * @param context
     * @return prefs
     */
    private static UsagesPrefs getPrefs(final TraversableContext context)
    {
        // The prefs are looked up anew from the given context's storage on each call, so onEntry
        // and onExit act on whatever storage that context carries.
        return UsagesPrefs.getInstance(context.getPropertyStorage());
    }

    /**
    * Component initialization
    * @throws Exception
    */
    private void jbInit()
        throws Exception
    {
        ResourceUtils.resButton(_trackUsages, Messages.getString("USAGES_PREFS_OPT_IN_LABEL"));

        configureLinkLabel();
        
        setLayout(new GridBagLayout());
        // With RELATIVE gridy, components stack in the order they are added: the label first, then
        // the checkbox. The checkbox's weighty of 1.0 takes all spare height, and with NORTHWEST
        // anchoring both components stay at the top of the panel.
        add(_label, gbc(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, 
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0)));
        add(_trackUsages, gbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0, 
                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0)));


    }

    private void configureLinkLabel()
    {
        // Create the label text and render as HTML
        StringBuilder htmlText = new StringBuilder();
        // The href embeds URL_ACTION_NAME, the same name under which UrlAction is registered
        // below. Changing one without the other breaks the pairing.
        htmlText.append(Messages.getString("USAGES_PREFS_HTML_LABEL_PREFIX"))
                .append("<a href=\"http:")
                .append(URL_ACTION_NAME)
                .append("\">")  
                .append(Messages.getString("USAGES_PREFS_HTML_LABEL_LINK_TEXT"))
                .append("</a>") 
                .append(Messages.getString("USAGES_PREFS_HTML_LABEL_SUFFIX"));
        if (!_isPrefs) {
          htmlText.append(Messages.getString("USAGES_NOT_PREFS_HTML_LABEL_SUFFIX"));              
        }
        _label.setHtmlText(htmlText.toString());
        
        _label.registerAction(URL_ACTION_NAME, new UrlAction());
        
    }
    
    /**
     * Action to open up a web page.
     */
    private class UrlAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                URL docsURL = URLFactory.newURL(PRIVACY_URL);
                // A null URL skips the browser launch. Any Throwable from building the URL or
                // launching the browser is caught and ignored, so a click never lets an exception
                // escape the action.
                if ( docsURL != null)
                    BrowserRunner.getBrowserRunner().runBrowserOnURL(docsURL, null, null);
            }
            catch(Throwable t)
            {
                // Not much we can do here
            }
        }
    }

    private static final String PRIVACY_URL = "http://www.oracle.com/html/privacy-policy.html";
    private static final String URL_ACTION_NAME = "usages-reporting-link-action"; //NOTRANS 
}
