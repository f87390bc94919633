/*
 * Describes one interactive setup prompt: a message key, an optional configuration key, a default,
 * a password flag and the allowed values. prompt formats the message with the default shown in
 * brackets. It then reads a line or a confirmed password, repeating until it has a non-empty,
 * allowed value, and can record that value in a ConfigurationBuilder. Passwords never get a
 * default and come back in '@' prefixed encoded form, which SchemaSetup decodes before connecting.
 */
package oracle.dbtools.rt.config.setup;

import java.util.Arrays;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;

class Setting {

  static Setting setting(String messageKey, String confKey, String defaultValue) {
    return setting(messageKey, confKey, defaultValue, false);
  }

  /**
   * Empty legalValues means any non-empty answer is accepted.
   */
  static Setting setting(String messageKey, String confKey, String defaultValue, boolean isPassword, String... legalValues) {
    return new Setting(messageKey, confKey, defaultValue, isPassword, legalValues);
  }

  String prompt(Console console, String... messageArguments) {
    return prompt(console, null, messageArguments);
  }

  /**
   * Example: SYS_USER shows '<message> [SYS]:', and an empty answer yields 'SYS'. With legal
   * values, an answer outside the list prints ERR_INVALID_VALUE and asks again. An empty answer
   * with no default also loops.
   */
  String prompt(Console console, ConfigurationBuilder conf, String... messageArguments) {
    StringBuilder text = new StringBuilder();
    String prompt = SetupMessages.format(messageKey, (Object[])messageArguments);
    boolean hasDefault = defaultValue != null;
    text.append(prompt);
    if (hasDefault) {
      text.append(" [");
      text.append(defaultValue);
      text.append("]");
    }
    text.append(":");
    // get the value
    String value = null;
    while (NullOrEmpty.nullOrEmpty(value)) {
      if (isPassword) {
        value = readPassword(console, text.toString());
      } else {
        value = console.readLine(text.toString());
      }
      // empty and has default? Use it, otherwise check valid value
      if (NullOrEmpty.nullOrEmpty(value) && hasDefault) {
        value = defaultValue;
      } else if (!NullOrEmpty.nullOrEmpty(legalValues) && !isLegalValue(value)) {
        println(console, SetupMessages.format("ERR_INVALID_VALUE"));
        // reset to make this false
        value = null;
      }
    }
    // Recording the answer needs both a configuration key and a builder; the console-only overload
    // passes no builder.
    if (confKey != null && conf != null) {
      conf.add(confKey, value);
    }
    return value;
  }

  /**
   * Null or empty input is ignored, so these setters can change a value but never clear it.
   */
  void setDefaultValue(String defValue) {
    if (!NullOrEmpty.nullOrEmpty(defValue)) {
      this.defaultValue = defValue;
    }
  }

  void setMessageKey(String msgKey) {
    if (!NullOrEmpty.nullOrEmpty(msgKey)) {
      this.messageKey = msgKey;
    }
  }

  private String readPassword(Console c, String text) {
    String confirmPrompt = SetupMessages.format("DB_CONFIRM_PWD");
    String doNotMatch = SetupMessages.format("DB_PWD_NOT_MATCH");
    String emptyPassword = SetupMessages.format("DB_PWD_NON_EMPTY");
    char[] first = new char[] {};
    try {
      boolean match = false;
      boolean empty = true;
      // Loops until two non-blank entries match. A null read, such as at end of input, returns
      // null, so prompt asks again.
      while (!match) {
        first = c.readPassword(text);
        if (first == null) {
          return null;
        }
        // reject empty password
        if (isEmpty(first)) {
          println(c, emptyPassword);
        } else {

          // ask for confirmation
          char[] second = c.readPassword(confirmPrompt);
          match = Arrays.equals(first, second);
          if (!match) {
            println(c, doNotMatch);
          }
          // security clean up
          if (second != null) {
            // Both buffers are overwritten with spaces so the clear text does not linger in
            // memory.
            Arrays.fill(second, ' ');
          }
        }
      }
      // prefix with @ so this gets encoded when persisted and this flag can
      // be used when decoding on the way in
      return "@" + Passwords.goingOut(String.valueOf(first));
    } finally {
      // security clean up
      if (first != null) {
        Arrays.fill(first, ' ');
      }
    }
  }

  private void println(Console c, String text) {
    if (c != null) {
      c.format(text);
      c.format("%n");
    }
  }

  /**
   * A zero-length or all-whitespace entry counts as empty, so '   ' is rejected.
   */
  private boolean isEmpty(char[] text) {
    boolean isWhitespace = true;
    for (int i = 0; i < text.length; i++) {
      if (!Character.isWhitespace(text[i])) {
        isWhitespace = false;
        break;
      }
    }
    return isWhitespace;
  }

  private boolean isLegalValue(String value) {
    boolean valid = false;
    for (String s : legalValues) {
      if (s.equals(value)) {
        valid = true;
        break;
      }
    }
    return valid;
  }

  private Setting(String messageKey, String confKey, String defaultValue, boolean isPassword, String... legalValues) {
    this.messageKey = messageKey;
    this.confKey = confKey;
    // Passwords never get a default, so a blank entry cannot fall back to one.
    this.defaultValue = isPassword ? null : defaultValue;
    this.legalValues = legalValues;
    this.isPassword = isPassword;
  }

  private final String confKey;
  private String defaultValue;
  private final String[] legalValues;
  private String messageKey;
  private final boolean isPassword;

  @Override
  public boolean equals(Object obj) {
    // isPassword is not part of equality or the hash, so two settings that differ only in that
    // flag compare equal.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Setting other = (Setting)obj;
    if (confKey == null) {
      if (other.confKey != null)
        return false;
    } else if (!confKey.equals(other.confKey))
      return false;
    if (defaultValue == null) {
      if (other.defaultValue != null)
        return false;
    } else if (!defaultValue.equals(other.defaultValue))
      return false;
    if (!Arrays.equals(legalValues, other.legalValues))
      return false;
    if (messageKey == null) {
      if (other.messageKey != null)
        return false;
    } else if (!messageKey.equals(other.messageKey))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((confKey == null) ? 0 : confKey.hashCode());
    result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
    result = prime * result + Arrays.hashCode(legalValues);
    result = prime * result + ((messageKey == null) ? 0 : messageKey.hashCode());
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Setting [messageKey=");
    builder.append(messageKey);
    builder.append(", confKey=");
    builder.append(confKey);
    builder.append(", defaultValue=");
    builder.append(defaultValue);
    builder.append(", legalValues=");
    builder.append(Arrays.toString(legalValues));
    builder.append("]");
    return builder.toString();
  }

}
