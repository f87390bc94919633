/*
 * Pins down StringUtils' ampersand mnemonic rules with literal labels. The marker is removed from
 * the shown text, and the character after it gives both the key code and its index in the stripped
 * text. A doubled ampersand stands for one literal ampersand, while a label with no marker, a
 * trailing marker, or null yields VK_UNDEFINED.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import oracle.bali.share.nls.StringUtils;

import org.junit.jupiter.api.Test;

/**
 * The mnemonic rules every translated label of the IDE parts goes through.
 */
class MnemonicStringsTest
{
  @Test
  void markerIsDroppedAndItsLetterIsTheMnemonic()
  {
    assertEquals("Save As", StringUtils.stripMnemonic("Save &As"));
    assertEquals(KeyEvent.VK_A, StringUtils.getMnemonicKeyCode("Save &As"));
    // In the stripped text "Save As", index 5 is the A.
    assertEquals(5, StringUtils.getMnemonicIndex("Save &As"));
  }

  @Test
  void doubledMarkerIsOneLiteralAmpersandAndMarksNothing()
  {
    assertEquals("Find & Replace", StringUtils.stripMnemonic("Find && Replace"));
    assertEquals(KeyEvent.VK_UNDEFINED, StringUtils.getMnemonicKeyCode("Find && Replace"));
    // a literal ampersand before the marker does not shift the index
    assertEquals(4, StringUtils.getMnemonicIndex("A && &Bc"));
    // The stripped text is "A & Bc", so B sits at index 4, and the single marker before it still
    // sets the key.
    assertEquals(KeyEvent.VK_B, StringUtils.getMnemonicKeyCode("A && &Bc"));
  }

  @Test
  void labelWithoutMarkerOrWithTrailingMarkerHasNoMnemonic()
  {
    assertEquals("Plain", StringUtils.stripMnemonic("Plain"));
    assertEquals(KeyEvent.VK_UNDEFINED, StringUtils.getMnemonicKeyCode("Plain"));
    assertEquals("Odd&", StringUtils.stripMnemonic("Odd&"));
    assertEquals(KeyEvent.VK_UNDEFINED, StringUtils.getMnemonicKeyCode("Odd&"));
    assertEquals(KeyEvent.VK_UNDEFINED, StringUtils.getMnemonicKeyCode(null));
  }

  @Test
  void lowerCaseMnemonicGivesTheKeyOfItsLetter()
  {
    // A lower-case o gives VK_O, the same code as its capital, and a digit gives its own key code.
    assertEquals(KeyEvent.VK_O, StringUtils.getMnemonicKeyCode("T&oujours"));
    assertEquals(KeyEvent.VK_3, StringUtils.getMnemonicKeyCode("Step &3"));
  }
}
