/*
 * Abstract annotation processor base that adds no members; subclasses supply all processing.
 */
package a6;

import javax.annotation.processing.AbstractProcessor;

public abstract class BetaProcessor extends AbstractProcessor  {
}
