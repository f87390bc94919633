package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.ide.model.Element;

/**
 * A migration navigator element that knows the element it was listed under.
 */
public interface IChildNode {
    void setParentElement(Element parentElement);

    Element getParentElement();
}
