/*
 * Package-private interface with no methods, used as the type of the conversion options.
 */
package aa;

interface PinyinOptions {
}
