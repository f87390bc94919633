package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.dataobject.Bind;
import oracle.dbtools.raptor.metrics.dataobject.ListVar;
import oracle.dbtools.raptor.metrics.dataobject.StringVar;

import org.junit.jupiter.api.Test;

/**
 * A panel variable tied to a member of another object by the static property "bind" (as the markup
 * sets it): the tie works both ways and follows a change of the bind's source.
 */
class VarBindTest {

    /** An object of the markup with a text property and a list, like a label or a list view. */
    public static class Target {
        private final StringProperty text = new SimpleStringProperty("old");
        private final ObservableList<Object> items = FXCollections.observableArrayList();

        public StringProperty textProperty() {
            return text;
        }

        public ObservableList<Object> getItems() {
            return items;
        }
    }

    @Test
    void atomicBindTiesBothWaysAndFollowsTheSource() {
        Target target = new Target();
        StringVar first = new StringVar();
        first.setValue("CPU");
        Bind<StringVar> bind = new Bind<>();
        bind.setSource(first);
        bind.setTarget("text");

        StringVar.setBind(target, bind);
        assertEquals("CPU", target.textProperty().get());

        target.textProperty().set("IO");
        assertEquals("IO", first.getValue());

        StringVar second = new StringVar();
        second.setValue("Memory");
        bind.setSource(second);
        assertEquals("Memory", target.textProperty().get());

        first.setValue("ignored");
        assertEquals("Memory", target.textProperty().get());
    }

    @Test
    void listBindMirrorsTheContent() {
        Target target = new Target();
        target.getItems().add("stale");
        ListVar var = new ListVar();
        var.getValue().addAll("a", "b");
        Bind<ListVar> bind = new Bind<>();
        bind.setSource(var);
        bind.setTarget("items");

        ListVar.setBind(target, bind);
        assertEquals(java.util.List.of("a", "b"), target.getItems());

        var.getValue().add("c");
        target.getItems().remove("a");
        assertEquals(java.util.List.of("b", "c"), var.getValue());
    }
}
