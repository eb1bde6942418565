package com.fenvaro.cutoutbackgroud.view;

import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The behaviour the background sheet puts on its bottom-sheet frame when it sizes the sheet:
 * Material's bottom-sheet behaviour for a FrameLayout.
 */
public class BottomSheetBehavior3 extends BottomSheetBehavior<FrameLayout> {
}
