package oracle.ide.util;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Label helpers: a label text whose '&' marks the mnemonic, tied to the component it names.
 */
public final class ResourceUtils {
  private ResourceUtils() {
  }

  /** A button text whose '&' marks the mnemonic. */
  public static void resButton(javax.swing.AbstractButton button, String text) {
    int amp = text.indexOf('&');
    if (amp >= 0 && amp + 1 < text.length()) {
      button.setText(text.substring(0, amp) + text.substring(amp + 1));
      button.setMnemonic(text.charAt(amp + 1));
      button.setDisplayedMnemonicIndex(amp); // the letter marked, not the first of its kind
    } else {
      button.setText(text);
    }
  }

  public static void resLabel(JLabel label, Component target, String text) {
    int amp = text.indexOf('&');
    if (amp >= 0 && amp + 1 < text.length()) {
      label.setText(text.substring(0, amp) + text.substring(amp + 1));
      label.setDisplayedMnemonic(text.charAt(amp + 1));
      label.setDisplayedMnemonicIndex(amp);
    } else {
      label.setText(text);
    }
    label.setLabelFor(target);
  }

  /** A spinner's label, its text's '&' marking the mnemonic. */
  public static void resSpinner(JLabel label, javax.swing.JSpinner spinner, String text) {
    resLabel(label, spinner, text);
  }
}
