/*
 * Abstract annotation processor base that adds no members; subclasses supply all processing.
 */
package a5;

import javax.annotation.processing.AbstractProcessor;

public abstract class AlphaProcessor extends AbstractProcessor {
}
