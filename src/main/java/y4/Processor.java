package y4;

/**
 * Base of the workers that carry out the Job of one Stage.
 */
public abstract class Processor {
    protected Processor(Stage stage) {
    }
}
