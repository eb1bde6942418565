package app.request;

/**
 * A piece of loading work a layer hands to the editor (for example the images its elements
 * show).
 */
public class RequestBase {
}
