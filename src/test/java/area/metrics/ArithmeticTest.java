package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.raptor.metrics.dataobject.Divide;
import oracle.dbtools.raptor.metrics.dataobject.VarInteger;
import oracle.dbtools.raptor.metrics.dataobject.VarReal;
import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

import org.junit.jupiter.api.Test;

/**
 * Arithmetic in a page: integer operands give an integer result, a real operand a real one; a
 * result that is not finite (a division by zero) is replaced by the "whenNaN" value, 0 unless set.
 * The result follows its operands.
 */
class ArithmeticTest {

    private static VarInteger integer(long value) {
        VarInteger var = new VarInteger();
        var.setValue(value);
        return var;
    }

    private static VarReal real(double value) {
        VarReal var = new VarReal();
        var.setValue(value);
        return var;
    }

    private static Divide divide(NumberDataObject left, NumberDataObject right) {
        Divide divide = new Divide();
        divide.setLeft(left);
        divide.setRight(right);
        return divide;
    }

    @Test
    void integerAndRealDivision() {
        VarInteger seven = integer(7);
        Divide integers = divide(seven, integer(2));
        assertEquals(3L, integers.valueProperty().getValue());
        seven.setValue(9L);
        assertEquals(4L, integers.valueProperty().getValue());

        assertEquals(3.5, divide(real(7), integer(2)).valueProperty().getValue());
    }

    @Test
    void divisionByZeroGivesWhenNaN() {
        assertEquals(0L, divide(integer(7), integer(0)).valueProperty().getValue());

        Divide real = divide(real(7), real(0));
        real.setWhenNaN(-1.0);
        assertEquals(-1.0, real.valueProperty().getValue());
    }
}
