package oracle.dbtools.raptor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import oracle.ide.Context;
import oracle.ide.net.URLFilter;

/**
 * A file chooser that answers with URLs: it opens where it was last used for the same path
 * context (or at the URL it is given), offers the filters it is given, and for a save checks that
 * an existing file may be overwritten where asked to. {@link URLFileChooserPanel} is a text field
 * with a browse button that opens one.
 */
public class URLFileChooser {
    /** Accepts every URL. */
    public static final URLFilter ALL_FILES_FILTER = url -> true;

    private static final Map<String, File> LAST_DIRECTORIES = new HashMap<String, File>();

    private final JFileChooser chooser = new JFileChooser();
    private final List<URLFilter> urlFilters = new ArrayList<URLFilter>();
    private String pathContext = URLFileChooser.class.getName();
    private String defaultTitle;
    private boolean checkIfFileExists;
    private boolean showEncodings;

    public URLFileChooser() {
        File last = LAST_DIRECTORIES.get(pathContext);
        if (last != null) {
            chooser.setCurrentDirectory(last);
        }
    }

    public URLFileChooser(Context context) {
        this();
    }

    /** A chooser opening at this folder (or at the folder of this file). */
    public URLFileChooser(URL start) {
        this();
        File f = toFile(start);
        if (f != null) {
            chooser.setCurrentDirectory(f.isDirectory() ? f : f.getParentFile());
        }
    }

    /** A chooser opening at this folder (or at the folder of this file). */
    public URLFileChooser(File start) {
        this(toURL(start));
    }

    private static File toFile(URL url) {
        try {
            return url != null && "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
        } catch (Exception e) {
            // the platform's URL (URLFactory's, unescaped): its path is the file's
            return new File(url.getFile() + (url.getRef() == null ? "" : "#" + url.getRef()));
        }
    }

    private static URL toURL(File f) {
        try {
            return f == null ? null : f.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The folder the chooser opens at is remembered per path context. */
    public void setPathContext(String context) {
        pathContext = context;
        File last = LAST_DIRECTORIES.get(context);
        if (last != null) {
            chooser.setCurrentDirectory(last);
        }
    }

    public void setDefaultTitle(String title) { defaultTitle = title; }
    public void setCheckIfFileExists(boolean check) { checkIfFileExists = check; }
    public void setShowJarsAsDirs(boolean show) { }
    public void showEncodings(boolean show) { showEncodings = show; }
    /** The encoding of the chosen file: the platform's, as the chooser offers no other. */
    public String getEncoding() { return System.getProperty("file.encoding"); }
    public void setName(String name) { chooser.setName(name); }
    public void setCurrentDirectory(File dir) { chooser.setCurrentDirectory(dir); }
    public void setFileSelectionMode(int mode) { chooser.setFileSelectionMode(mode); }
    /** Files, folders or both (JFileChooser's FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES). */
    public void setSelectionScope(int scope) { chooser.setFileSelectionMode(scope); }
    /** One file (0) or several (1). */
    public void setSelectionMode(int mode) { chooser.setMultiSelectionEnabled(mode != 0); }
    public void setFileFilter(FileFilter filter) { chooser.setFileFilter(filter); }
    /** The URL filter chosen (the choosable filters are the accept-all one, where used, then the URL filters). */
    public URLFilter getSelectedFilter() {
        int i = java.util.Arrays.asList(chooser.getChoosableFileFilters()).indexOf(chooser.getFileFilter())
            - (chooser.isAcceptAllFileFilterUsed() ? 1 : 0);
        return i >= 0 && i < urlFilters.size() ? urlFilters.get(i) : null;
    }

    /** The only filter offered. */
    public void setURLFilter(URLFilter filter) {
        clearChooseableURLFilters();
        addChooseableURLFilter(filter);
    }

    public void addChooseableURLFilter(URLFilter filter) {
        urlFilters.add(filter);
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || filter.accept(toURL(f));
            }

            public String getDescription() {
                return filter == ALL_FILES_FILTER ? "All Files" : String.valueOf(filter);
            }
        });
    }

    public void clearChooseableURLFilters() {
        urlFilters.clear();
        chooser.resetChoosableFileFilters();
        chooser.setAcceptAllFileFilterUsed(false);
    }

    public File getSelectedFile() { return chooser.getSelectedFile(); }
    /** The platform's URL of the chosen file (unescaped, a folder's ending in a slash), as its callers read its path. */
    public URL getSelectedURL() { return oracle.ide.net.URLFactory.newFileURL(chooser.getSelectedFile()); }
    public void setSelectedFile(File f) { chooser.setSelectedFile(f); }
    public void setSelectedURL(URL url) { chooser.setSelectedFile(toFile(url)); }

    public int showOpenDialog(Component parent) { return showOpenDialog(parent, defaultTitle); }

    public int showOpenDialog(Component parent, String title) {
        chooser.setDialogTitle(title);
        return remember(chooser.showOpenDialog(parent));
    }

    public int showSaveDialog(Component parent) { return showSaveDialog(parent, defaultTitle); }

    /** An existing file is chosen only when the user agrees to overwrite it, where asked to check. */
    public int showSaveDialog(Component parent, String title) {
        chooser.setDialogTitle(title);
        while (true) {
            int r = remember(chooser.showSaveDialog(parent));
            File f = chooser.getSelectedFile();
            if (r != JFileChooser.APPROVE_OPTION || !checkIfFileExists || f == null || !f.exists()
                    || javax.swing.JOptionPane.showConfirmDialog(parent, f.getName() + " exists. Replace it?", title,
                            javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
                return r;
            }
        }
    }

    private int remember(int result) {
        if (result == JFileChooser.APPROVE_OPTION && chooser.getCurrentDirectory() != null) {
            LAST_DIRECTORIES.put(pathContext, chooser.getCurrentDirectory());
        }
        return result;
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label) {
        return new URLFileChooserPanel(dialogType, label, null);
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label, boolean showEncodings) {
        URLFileChooserPanel p = new URLFileChooserPanel(dialogType, label, null);
        p.showEncodings(showEncodings);
        return p;
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label, boolean showEncodings,
            boolean checkIfFileExists) {
        URLFileChooserPanel p = createURLFileChooserPanel(dialogType, label, showEncodings);
        p.setCheckIfFileExists(checkIfFileExists);
        return p;
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label, String title,
            boolean showEncodings, boolean checkIfFileExists) {
        URLFileChooserPanel p = new URLFileChooserPanel(dialogType, label, title);
        p.showEncodings(showEncodings);
        p.setCheckIfFileExists(checkIfFileExists);
        return p;
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label, String title,
            boolean showEncodings, boolean checkIfFileExists, boolean showJarsAsDirs) {
        URLFileChooserPanel p = createURLFileChooserPanel(dialogType, label, title, showEncodings, checkIfFileExists);
        p.setShowJarsAsDirs(showJarsAsDirs);
        return p;
    }

    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label, String title,
            boolean showEncodings, boolean checkIfFileExists, String pathContext) {
        URLFileChooserPanel p = createURLFileChooserPanel(dialogType, label, title, showEncodings, checkIfFileExists);
        p.setPathContext(pathContext);
        return p;
    }

    /**
     * A file name field with a button that opens a chooser (to open or to save, as made); the
     * field's text is the chosen file's path. Its action listeners are told when a file is chosen.
     */
    public static class URLFileChooserPanel extends JPanel {
        /** The location last used in a panel of each path context: a file or folder, or another URL (a bucket's). */
        private static final Map<String, URL> LAST_URLS = new HashMap<String, URL>();
        private final URLFileChooser chooser = new URLFileChooser();
        private String pathContext;
        private boolean cleared;
        private final JTextField field = new JTextField(20);
        private final JButton browse = new JButton("Browse...");
        private final List<ActionListener> listeners = new ArrayList<ActionListener>();

        URLFileChooserPanel(int dialogType, String label, String title) {
            super(new BorderLayout(4, 0));
            chooser.setDefaultTitle(title != null ? title : label);
            add(field, BorderLayout.CENTER);
            add(browse, BorderLayout.EAST);
            browse.addActionListener(e -> {
                File current = getSelectedFile();
                if (current != null) {
                    chooser.setSelectedFile(current);
                }
                int r = dialogType == JFileChooser.SAVE_DIALOG ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
                if (r == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                    field.setText(chooser.getSelectedFile().getPath());
                    ActionEvent ev = new ActionEvent(chooser, ActionEvent.ACTION_PERFORMED, "chosen"); // the chooser, as its listeners read it
                    for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
                        l.actionPerformed(ev);
                    }
                }
            });
        }

        public void addActionListener(ActionListener l) { listeners.add(l); }
        public String getText() { return field.getText(); }
        public void setText(String text) { field.setText(text); }

        public File getSelectedFile() {
            String t = field.getText();
            return t == null || t.trim().isEmpty() ? null : new File(t.trim());
        }

        public void setSelectedFile(File f) { field.setText(f == null ? "" : f.getPath()); }

        /** The field's URL (a typed URL such as https://..., else the file of its path), null when empty. */
        public URL getSelectedURL() {
            String t = field.getText() == null ? "" : field.getText().trim();
            URL url = toURL(getSelectedFile());
            try {
                url = t.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? new URL(t) : url;
            } catch (MalformedURLException e) {
                // a path
            }
            if (url != null && pathContext != null) {
                LAST_URLS.put(pathContext, url);
            }
            return url;
        }

        public void setSelectedURL(URL url) {
            cleared = url == null;
            field.setText(url == null ? "" : "file".equals(url.getProtocol()) ? toFile(url).getPath() : url.toString());
        }
        public String getEncoding() { return chooser.getEncoding(); }
        public void showEncodings(boolean show) { chooser.showEncodings(show); }
        public void setCheckIfFileExists(boolean check) { chooser.setCheckIfFileExists(check); }
        public void setShowJarsAsDirs(boolean show) { chooser.setShowJarsAsDirs(show); }
        /**
         * The chooser opens where it was last used for this context; a selection cleared just before is
         * replaced by the location last used in this context (else the folder the chooser opens at).
         */
        public void setPathContext(String context) {
            pathContext = context;
            chooser.setPathContext(context);
            if (cleared && getText().trim().isEmpty()) {
                setSelectedURL(LAST_URLS.containsKey(context) ? LAST_URLS.get(context) : toURL(chooser.chooser.getCurrentDirectory()));
            }
        }
        public void setCurrentDirectory(File dir) { chooser.setCurrentDirectory(dir); }
        public void setFileSelectionMode(int mode) { chooser.setFileSelectionMode(mode); }
        public void setSelectionScope(int scope) { chooser.setSelectionScope(scope); }
        public void setSelectionMode(int mode) { chooser.setSelectionMode(mode); }
        public void setFileFilter(FileFilter filter) { chooser.setFileFilter(filter); }
        public void setURLFilter(URLFilter filter) { chooser.setURLFilter(filter); }
        public void addChooseableURLFilter(URLFilter filter) { chooser.addChooseableURLFilter(filter); }
        public void clearChooseableURLFilters() { chooser.clearChooseableURLFilters(); }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            field.setEnabled(enabled);
            browse.setEnabled(enabled);
        }
    }
}
