package aa;

/**
 * The first 7000 characters from U+4E00: the part of PinyinData's index that Pinyin reads as one table.
 */
final class PinyinDictA {
    static final byte[] flags = PinyinData.flags[0];
    static final byte[] values = PinyinData.values[0];
}
