/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvaro.media.matrix.proc;

public final class MatrixProcessor {
}
