/* Stand-in for the IDE platform's IdeSettings: the host's settings objects, and its Preferences
   dialog: the pages extensions declare (found by their label or search tags), the page shown on
   the right, and the settings stored so far while no page is chosen. OK leaves every page shown
   (onExit) and saves the preferences; a page that refuses (TraversalException) leaves them as they were. */
package oracle.ide.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.ExtensionRegistry;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.javatools.data.HashStructure;

public class IdeSettings {
  private final KeyStrokeOptions keyStrokeOptions = new KeyStrokeOptions();

  public KeyStrokeOptions getKeyStrokeOptions() {
    return keyStrokeOptions;
  }

  /** The settings object stored under key: "environment-options" is the environment's options. */
  public Object getData(String key) {
    return "environment-options".equals(key) ? EnvironOptions.getInstance() : null;
  }

  /** The pages extensions declare, less the hidden ones, by id path. */
  public static List<ExtensionSettingsPage> getPages() {
    SettingsUIHook hook = (SettingsUIHook) ExtensionRegistry.getExtensionRegistry().getHook(SettingsUIHook.ELEMENT);
    List<ExtensionSettingsPage> pages = new ArrayList<>();
    for (ExtensionSettingsPage p : hook.getExtensionSettingsUI().getPages()) {
      if (!SettingsUIRegistry.getCustomizations().getHiddenPages().contains(p.getIdPath())) {
        pages.add(p);
      }
    }
    pages.sort(Comparator.comparing(ExtensionSettingsPage::getIdPath));
    return pages;
  }

  /** Whether the page's label or search tags hold the text (any case). */
  public static boolean matches(ExtensionSettingsPage page, String text) {
    String t = text.trim().toLowerCase(Locale.ROOT);
    String tags = page.getSearchTags();
    return t.isEmpty() || page.getLabel().toLowerCase(Locale.ROOT).contains(t)
        || (tags != null && tags.toLowerCase(Locale.ROOT).contains(t));
  }

  /** The dialog with the page chosen whose label is the last of the labels of the path to it. */
  public void showDialog(Window owner, String[] path) {
    m_page = path == null || path.length == 0 ? null : path[path.length - 1];
    showDialog(owner);
  }

  private String m_page;

  public void showDialog(Window owner) {
    JDialog d = new JDialog(owner, "Preferences");
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    TraversableContext tc = new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL);
    Map<ExtensionSettingsPage, Traversable> shown = new LinkedHashMap<>();

    DefaultListModel<ExtensionSettingsPage> model = new DefaultListModel<>();
    JList<ExtensionSettingsPage> list = new JList<>(model);
    list.setName("pages");
    JTextField search = new JTextField(12);
    search.setName("search");
    Runnable filter = () -> {
      model.clear();
      for (ExtensionSettingsPage p : getPages()) {
        if (matches(p, search.getText())) {
          model.addElement(p);
        }
      }
    };
    filter.run();
    search.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { filter.run(); }
      public void removeUpdate(DocumentEvent e) { filter.run(); }
      public void changedUpdate(DocumentEvent e) { filter.run(); }
    });

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Preferences");
    fill(root, Preferences.getPreferences().getProperties());
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JPanel left = new JPanel(new BorderLayout());
    left.add(search, BorderLayout.NORTH);
    left.add(new JScrollPane(list), BorderLayout.CENTER);
    left.setMinimumSize(new java.awt.Dimension(160, 0));
    split.setLeftComponent(left);
    split.setRightComponent(new JScrollPane(new JTree(root)));
    list.addListSelectionListener(e -> {
      ExtensionSettingsPage p = list.getSelectedValue();
      if (p == null || e.getValueIsAdjusting()) {
        return;
      }
      Traversable t = shown.get(p);
      if (t == null) {
        try {
          t = (Traversable) p.getTraversableClass().newInstance();
        } catch (ReflectiveOperationException ex) {
          JOptionPane.showMessageDialog(d, ex.toString(), p.getLabel(), JOptionPane.ERROR_MESSAGE);
          return;
        }
        t.onEntry(tc);
        shown.put(p, t);
      }
      Component c = t.getComponent();
      int at = split.getDividerLocation();
      split.setRightComponent(c);
      split.setDividerLocation(at);
      split.revalidate();
      split.repaint();
    });

    for (int i = 0; m_page != null && i < model.size(); i++) {
      if (m_page.equals(model.get(i).getLabel())) {
        list.setSelectedIndex(i);
      }
    }
    m_page = null;
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      HashStructure before = copy(Preferences.getPreferences().getProperties()); // what a refused OK puts back
      try {
        for (Traversable t : shown.values()) {
          t.onExit(tc);
        }
      } catch (TraversalException ex) {
        if (before != null) { // the pages' values stored before one refused are not kept (Cancel leaves them as they were)
          restore(Preferences.getPreferences().getProperties(), before);
        }
        JOptionPane.showMessageDialog(d, ex.getMessage(), "Preferences", JOptionPane.ERROR_MESSAGE);
        return;
      }
      try {
        Preferences.getPreferences().save();
      } catch (java.io.IOException ex) {
        java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + ex);
      }
      d.dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> d.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    d.getRootPane().setDefaultButton(ok); // Enter presses OK, Escape Cancel, as in the platform's dialogs
    d.getRootPane().registerKeyboardAction(e -> cancel.doClick(), javax.swing.KeyStroke.getKeyStroke(
        java.awt.event.KeyEvent.VK_ESCAPE, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    d.getContentPane().add(split, BorderLayout.CENTER);
    d.getContentPane().add(buttons, BorderLayout.SOUTH);
    d.setSize(640, 420);
    split.setDividerLocation(180);
    // modal, as the platform's: a wizard that opens it (a page's link) waits for it and reads what was set
    d.setModal(true);
    d.setLocationRelativeTo(owner);
    d.setVisible(true);
  }

  /** The value as saved in preferences.ser; null when it can't be. */
  private static byte[] bytes(Object o) {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(b)) {
      out.writeObject(o);
    } catch (java.io.IOException e) {
      return null;
    }
    return b.toByteArray();
  }

  private static HashStructure copy(HashStructure h) {
    byte[] b = bytes(h);
    try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(b == null ? new byte[0] : b))) {
      return (HashStructure) in.readObject();
    } catch (java.io.IOException | ClassNotFoundException e) {
      return null;
    }
  }

  /** Puts back the values that differ from the copy's; the branches stay (their listeners are told of each change). */
  private static void restore(HashStructure h, HashStructure was) {
    for (String key : h.keySet()) {
      if (!was.containsKey(key)) {
        h.remove(key);
      }
    }
    for (String key : was.keySet()) {
      Object v = was.get(key);
      Object now = h.get(key);
      if (v instanceof HashStructure && now instanceof HashStructure) {
        restore((HashStructure) now, (HashStructure) v);
      } else if (!java.util.Arrays.equals(bytes(v), bytes(now))) {
        h.put(key, v);
      }
    }
  }

  private static void fill(DefaultMutableTreeNode node, HashStructure h) {
    for (String key : h.keySet()) {
      Object v = h.get(key);
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(v instanceof HashStructure ? key : key + " = " + v);
      node.add(child);
      if (v instanceof HashStructure) {
        fill(child, (HashStructure) v);
      }
    }
  }
}
