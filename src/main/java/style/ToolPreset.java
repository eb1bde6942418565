package style;

/**
 * A preset of the sticker tool (ToolCallback.onToolPreset).
 */
public class ToolPreset {
}
