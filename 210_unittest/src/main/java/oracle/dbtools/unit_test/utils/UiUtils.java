package oracle.dbtools.unit_test.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

/**
 * Names components for UI test tools to find them by.
 */
public final class UiUtils {
    private UiUtils() {
    }

    /** Names the component "UT_" plus the given name. */
    public static void nameForQA(Component component, String name) {
        component.setName("UT_" + name);
    }

    /** Names each button inside the container after the container's name and its own text or position. */
    public static void nameButtonsForQA(Container container, String name) {
        int index = 0;
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) child;
                String label = button.getText() != null && button.getText().length() > 0 ? button.getText() : Integer.toString(index);
                nameForQA(button, name + "_" + label);
                index++;
            }
        }
    }
}
