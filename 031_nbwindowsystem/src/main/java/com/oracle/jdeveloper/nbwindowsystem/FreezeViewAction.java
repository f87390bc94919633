/*
 * Wraps the IDE's view-freeze IdeAction as a Swing action that can appear in NetBeans menus and
 * popups, delegating enablement, execution and menu item creation to that IdeAction.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;

import org.openide.util.actions.Presenter;

final class FreezeViewAction
        extends AbstractAction
        implements Presenter.Menu, Presenter.Popup {

    private FreezeViewAction() {
        super();
    }

    public static FreezeViewAction createFreezeViewAction() {
        return new FreezeViewAction();
    }

    @Override
    public boolean isEnabled() {
        IdeAction action = IdeActions.getViewFreezeAction();
        // updateAction runs first so the enabled state is refreshed for the current context before
        // it is read.
        action.updateAction();

        return action.isEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            IdeActions.getViewFreezeAction().performAction();
        } catch (Exception e) {
            // Failures are printed rather than rethrown, so the exception does not propagate out
            // of the menu event.
            e.printStackTrace();
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return freezeViewMenuItem();
    }

    @Override
    public JMenuItem getPopupPresenter() {
        return freezeViewMenuItem();
    }

    private JMenuItem freezeViewMenuItem() {
        return Ide.getMenubar().createMenuItem(IdeActions.getViewFreezeAction());
    }
}
