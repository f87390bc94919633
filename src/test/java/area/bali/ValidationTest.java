package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;
import javax.swing.border.Border;

import oracle.bali.ewt.validate.AbstractValidationComponent;
import oracle.bali.ewt.validate.ValidationComponent;
import oracle.bali.ewt.validate.ValidationMessage;

import org.junit.jupiter.api.Test;

/**
 * A field's validation: an error message marks the field with the error
 * border, and the next clean run of the same context takes the message
 * back and restores the field's own border (headless).
 */
class ValidationTest
{
  @Test
  void errorMarksTheFieldAndACleanRunRestoresIt()
  {
    JTextField field = new JTextField();
    Border own = field.getBorder();
    ValidationMessage error = () -> ValidationMessage.SEVERITY_ERROR;

    AbstractValidationComponent vc = new AbstractValidationComponent(field)
    {
      public Object getData()
      {
        return field.getText();
      }
    };
    vc.addValidator(ValidationComponent.DEFAULT_VALIDATOR,
                    (c, data) -> ((String)data).isEmpty() ? new ValidationMessage[] { error } : null);

    vc.validateComponent(ValidationComponent.DEFAULT_VALIDATOR);
    assertFalse(vc.isValid());
    assertEquals(1, vc.getValidationMessageModel().getMessageCount(ValidationMessage.SEVERITY_ERROR));
    assertNotSame(own, field.getBorder());

    field.setText("value");
    vc.validateComponent(ValidationComponent.DEFAULT_VALIDATOR);
    assertTrue(vc.isValid());
    assertSame(own, field.getBorder());
  }
}
