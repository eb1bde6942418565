package canvas;

/**
 * A request of the sticker tool to the canvas (ToolCallback.onToolApply).
 */
public class ToolRequest {
}
