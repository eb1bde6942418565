package app.layer;

import app.request.RequestBase;

/**
 * The request that first loads a layer's content; T is what it loads.
 */
public class InitialRequest<T> extends RequestBase {
}
