package i6;

import app.editor.ResultHandler;

/**
 * Gives the shop the editor's result handler.
 */
public interface ResultHandlerProvider {
    ResultHandler getResultHandler();
}
