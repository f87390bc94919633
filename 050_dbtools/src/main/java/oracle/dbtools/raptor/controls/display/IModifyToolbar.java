package oracle.dbtools.raptor.controls.display;

import java.util.Map;

import oracle.ide.controls.Toolbar;

/**
 * A display's extra tool bar items: the class a display model names under its
 * {@code ToolbarExtra} value adds them, given the display's binds.
 */
public interface IModifyToolbar {
    void modifyToolbar(Toolbar toolbar);

    void modifyToolbar(Toolbar toolbar, Map<String, Object> binds);
}
