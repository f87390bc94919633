package oracle.dbtools.arbori;

import oracle.dbtools.parser.ParseNode;

/**
 * One tuple of a {@link MaterializedPredicate}: the nodes of its attributes, in attribute order.
 */
public class Tuple {
  final ParseNode[] values;

  Tuple(ParseNode[] values) {
    this.values = values;
  }
}
