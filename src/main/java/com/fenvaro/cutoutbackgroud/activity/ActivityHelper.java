/*
 * Declares an empty final class with no members.
 */
package com.fenvaro.cutoutbackgroud.activity;

public final class ActivityHelper {
}
