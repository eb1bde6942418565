package com.fenvaro.cutoutfilterlib.filter;

/**
 * The settings type that goes with a filter class in a sticker's filter record.
 */
public interface FilterType {
}
