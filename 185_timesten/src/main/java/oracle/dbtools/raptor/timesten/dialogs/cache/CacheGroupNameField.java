/*
 * Provides a text field for a cache group name. A valid name has at most 30 characters, starts
 * with a letter and continues with letters, digits and underscores. It may also contain '#' when
 * the database reports the hash-in-cache-group feature. validate, used by the ValidatedTextField
 * base, only returns an error message or null. The focus-lost listener shows an error dialog and
 * repairs the text: an over-long name reverts to the last kept name, and illegal characters are
 * stripped. _lastName records the field text after each focus loss that does not revert.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.ValidatedTextField;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

class CacheGroupNameField extends ValidatedTextField {

    /**
     * Text kept after the last focus loss that did not revert; null until the first such loss.
     */
    private String _lastName;

    private final int MAX_NAME_FIELD_LENGTH = 30;
    private final boolean allowHashInCG;

    public CacheGroupNameField(DBObject dbo) {
        super(true);
        // The feature is checked once, at construction, so a later change in capability is not
        // seen by this field.
        allowHashInCG = DataSheet.getInstance().isCapable(dbo, DataSheet.FeatureType.HashInCacheGroup);
        setText("");
        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent evt) {
                // It's OK to set damaged text now. Because if it's damaged by illegal characters,
                // focusLost() will correct it.
                setText(getText());

            }

            @Override
            public void focusLost(FocusEvent evt) {
                String msg;
                if (getText().length() > MAX_NAME_FIELD_LENGTH) {
					msg = getText()
							+ " "
							+ Messages
									.getString("CGCCGPanel.isTooLong");
					MessageDialog.error(
							null,
							msg,
							Messages.getString("TimesTen.common.error"),
							null);
                    // For invalid name, we have to use the last available name
                    setText(_lastName);
                } else {
                	// r is the pattern for the whole name; rl matches single characters to delete.
                	// \W is anything other than a letter, digit or underscore.
                	String r="[a-zA-Z][_0-9a-zA-Z]*";
                	String rl="[\\W]";
                	if (allowHashInCG) {
    					r="[a-zA-Z][_0-9a-zA-Z#]*";    			        						
    					rl="[^A-Za-z0-9_#]";
    					
                	}
                	// Empty text is left alone here, and validate reports it instead.
                	if (!getText().matches(r) && getText().length()>0) {
						StringBuffer sb=new StringBuffer();
						sb.append(getText()).append(' ');
						sb.append(Messages
										.getString("CGCCGPanel.containsIllegalCharacter"));
						msg=sb.toString();
						MessageDialog
								.error(null,
										msg,
										Messages
												.getString("TimesTen.common.error"),
										null);
						// Leading '#' characters are cut first, because rl would keep them.
						// Example: "##a#b" becomes "a#b".
						if (allowHashInCG && getText().startsWith("#")) {
							int i=0;
							while (i < getText().length() && getText().charAt(i)=='#') i++;
							setText(getText().substring(i));
						}						
						// Deletes each character that rl matches. Example: "ab-c d" becomes
						// "abcd".
						setText(getText().replaceAll(rl,""));
                    }
                    // Reached for any text within the length limit, repaired or not, including
                    // empty text.
                    _lastName = getText();
                }

            }
        });
    }

    @Override
    protected String validate(String s) {
        // Stays null when the name passes every check, which signals a valid name.
        String msg = null;
        if (s.length() > MAX_NAME_FIELD_LENGTH) {
   			msg = getText()
					+ " "
					+ Messages
							.getString("CGCCGPanel.isTooLong");
        } else if (s.length()==0) {
        	// Length is tested first, so an empty name gets this message only when it is not also
        	// too long.
        	msg=(Messages
					.getString("CGCCGPanel.cacheGroupNameCannotBeempty"));            	
        } else {
        	String r="[a-zA-Z][_0-9a-zA-Z]*";
        	// Same whole-name rule as the focus-lost repair, so both checks accept the same names.
        	if (allowHashInCG) r="[a-zA-Z][_0-9a-zA-Z#]*"; 
        	if (!s.matches(r)) {
				StringBuffer sb=new StringBuffer();
				sb.append(s).append(' ');
				sb.append(Messages
								.getString("CGCCGPanel.containsIllegalCharacter"));
				msg=sb.toString();
            }
        }

        return msg;
    }

}
