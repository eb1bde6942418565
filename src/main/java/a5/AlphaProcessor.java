package a5;

import javax.annotation.processing.AbstractProcessor;

/**
 * Adds nothing to what AbstractProcessor declares or implements.
 */
public class AlphaProcessor extends AbstractProcessor {
}
