package a6;

import javax.annotation.processing.AbstractProcessor;

/**
 * Adds nothing to what AbstractProcessor declares or implements.
 */
public class BetaProcessor extends AbstractProcessor  {
}
