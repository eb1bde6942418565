package config;

import com.fenvaro.cutoutfilterlib.filter.FilterType;

/**
 * The values a filter of the cutout filter library runs with; a sticker keeps it with the
 * filter's class as its filter record.
 */
public abstract class FilterConfig implements FilterType {
}
