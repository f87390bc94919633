package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Turns the matched parts of a sequence into the sequence's value; see
 * {@link Factory#seq(NodeTransformer, ExpressionBuilder...)}.
 */
@FunctionalInterface
public interface NodeTransformer<T>
{
   T transform(List<Node> childNodes, TransformContext context, Environment environment);
}
