package oracle.dbtools.unit_test.create_wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * A step that may add one code hook (a startup, validations or a teardown) to the test: whether to
 * add one, of which subtype, and the hook edited in its own component.
 */
abstract class CreateWizHooks extends CreateWizPanel {
    private static final long serialVersionUID = 1L;

    private final JCheckBox _use = new JCheckBox();
    private final JComboBox<String> _subtypes = new JComboBox<String>();
    private final JPanel _editor = new JPanel(new BorderLayout());
    private ICodeHook _hook;

    CreateWizHooks(String label, List<String> subtypes) {
        setLayout(new BorderLayout());
        _use.setText(label);
        for (String s : subtypes) {
            _subtypes.addItem(s);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(_use, BorderLayout.WEST);
        top.add(_subtypes, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(_editor, BorderLayout.CENTER);
        _use.addActionListener(e -> showHook());
        _subtypes.addActionListener(e -> showHook());
    }

    /** A new hook of the named subtype. */
    protected abstract ICodeHook newHook(String subtype);

    /** Gives the test (or its implementation) the hooks. */
    protected abstract void apply(List<ICodeHook> hooks);

    private void showHook() {
        _editor.removeAll();
        _hook = null;
        if (_use.isSelected() && _subtypes.getSelectedItem() != null) {
            _hook = newHook((String) _subtypes.getSelectedItem());
            _editor.add(_hook.getComponent(new CodeHookDefaults()), BorderLayout.CENTER);
        }
        _editor.revalidate();
        _editor.repaint();
    }

    @Override
    public void onEntry(TraversableContext tc) {
        super.onEntry(tc);
        enableButtons(true, true);
    }

    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
        super.onExit(tc);
        List<ICodeHook> hooks = new ArrayList<ICodeHook>();
        if (_hook != null) {
            hooks.add(_hook);
        }
        apply(hooks);
    }
}
