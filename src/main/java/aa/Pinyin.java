/*
 * Converts Chinese characters to pinyin strings using packed tables split across three
 * dictionaries. A character's offset from U+4E00 yields a 9-bit index into the shared pinyin
 * array.
 */
package aa;

import java.util.List;

public final class Pinyin {

    static PinyinOptions options;
    static List<Object> extras;

    /**
     * The low 8 bits come from values[idx], and bit 8 is set when flags[idx/8] has the
     * masks[idx%8] bit; for example, idx 10 tests flags[1] with masks[2].
     */
    private static short readBit(byte flags[], byte values[], int idx) {
        int vidx = idx / 8;
        int bidx = idx % 8;
        short s = (short) (values[idx] & 0xff);
        return (short) (((flags[vidx] & PinyinData.masks[bidx]) != 0) ?
                s | 0x100 : s);
    }

    /**
     * Each dictionary holds 7000 offsets, so the offset is rebased before the read; offsets of
     * 14000 and above go to the third table.
     */
    private static int lookupIndex(char c) {
        int idx = (int) c - 0x4e00;
        if (0 <= idx &&  idx < 7000) {
            return readBit(PinyinDictA.flags, PinyinDictA.values, idx);
        } else if (7000 <= idx && idx < 14000) {
            return readBit(PinyinDictB.flags, PinyinDictB.values, idx - 7000);
        } else {
            return readBit(PinyinDictC.flags, PinyinDictC.values, idx - 14000);
        }
    }

    public static boolean isChinese(char ch) {
        // Chinese means inside U+4E00..U+9FA5 with a nonzero table index, or exactly U+3007.
        return (('\u4e00' <= ch && ch <= '\u9fa5') && lookupIndex(ch) > 0)
                || '\u3007' == ch;
    }

    public static String toPinyin(char ch) {
        if (!isChinese(ch)) {
            return String.valueOf(ch);
        }
        if ('\u3007' == ch) {
            return "LING";
        }
        return PinyinData.pinyins[lookupIndex(ch)];
    }

    public static String convert(String text, String splitter) {
        return PinyinJoiner.joinPinyin(text, null, extras, splitter, options);
    }
}
