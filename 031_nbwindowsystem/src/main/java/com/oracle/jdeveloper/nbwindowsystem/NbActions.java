/*
 * Unwraps the IdeAction stored under "delegate" and returns it as the Action, remembering each one
 * so that updateAll can have every created action update itself.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.swing.Action;

import oracle.ide.controller.IdeAction;

public final class NbActions {

    private static Collection<IdeAction> all = new HashSet<IdeAction>();

    private NbActions() {
    }

    static Action create(Map map) {
        IdeAction ide = (IdeAction) map.get("delegate");
        all.add(ide);
        return ide;
    }

    static void updateAll() {
        for (IdeAction ia : all) {
            ia.updateAction();
        }
    }
}
