/*
 * Holds one shared grid column count, starting at 4, that callers read and set through
 * getInstance; out-of-range assignments are dropped, so setting 9 leaves 4.
 */
package app.ui.util

/**
 * 相册列数配置
 * 管理网格列数，默认 4 列，范围 2-8 列
 */
class ColumnConfig private constructor() {

    var columnCount: Int = 4
        set(value) {
            if (value in 2..8) {
                field = value
            }
        }

    companion object {
        private var instance: ColumnConfig? = null

        fun getInstance(): ColumnConfig {
            if (instance == null) {
                instance = ColumnConfig()
            }
            return instance!!
        }
    }
}
