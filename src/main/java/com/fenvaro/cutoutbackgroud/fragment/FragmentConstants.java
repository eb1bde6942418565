/*
 * A final class that declares no fields, methods or constructors.
 */
package com.fenvaro.cutoutbackgroud.fragment;

public final class FragmentConstants {}
