/*
 * Supplies CutoutCallback instances; CutoutCallbackUtils instantiates DefaultCutoutCallbackFactory
 * as its subclass.
 */
package app.cutout.callback;

public abstract class CutoutCallbackFactory {
    public abstract CutoutCallback createCallback();
}
