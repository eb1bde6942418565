package aa;

/**
 * Characters from U+4E00 + 14000 on: the part of PinyinData's index that Pinyin reads as one table.
 */
final class PinyinDictC {
    static final byte[] flags = PinyinData.flags[2];
    static final byte[] values = PinyinData.values[2];
}
