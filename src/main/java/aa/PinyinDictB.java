package aa;

/**
 * Characters 7000 to 13999 from U+4E00: the part of PinyinData's index that Pinyin reads as one table.
 */
final class PinyinDictB {
    static final byte[] flags = PinyinData.flags[1];
    static final byte[] values = PinyinData.values[1];
}
