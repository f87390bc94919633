/*
 * Base for augmentors on XY chart axes: unless overridden, each binds to Axis and is registered
 * under this base class, and initialize receives the typed axis to configure.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.chart.Axis;

import oracle.dbtools.raptor.metrics.panel.Facet;

/**
 * Base class for XY chart axis property augmentors.
 *
 */
public abstract class AbstractAxisProperties<A extends Axis<?>>
    implements Augmentor {

  @Override
  public Class<?> getBindToClass() {
    return Axis.class;
  }

  @Override
  public Class<? extends Facet> getBindAsClass() {
    return AbstractAxisProperties.class;
  }

  abstract void initialize(A _axis);

}
