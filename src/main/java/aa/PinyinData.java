package aa;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables Pinyin reads, built once from pinyin4j's dictionary: the pinyin spellings (index 0
 * means no pinyin), and for the characters from U+4E00 on, three tables of 7000 characters each
 * whose values hold the low 8 bits of a character's spelling index and whose flags hold the ninth
 * bit of eight characters per byte, picked out by masks.
 */
final class PinyinData {
    static final int[] masks = {1, 2, 4, 8, 16, 32, 64, 128};
    static final String[] pinyins;
    static final byte[][] flags = new byte[3][7000 / 8 + 1];
    static final byte[][] values = new byte[3][7000];

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        Map<String, Integer> indexes = new LinkedHashMap<>();
        indexes.put("", 0);
        for (int idx = 0; idx < 3 * 7000 && 0x4e00 + idx <= 0x9fa5; idx++) {
            String pinyin = "";
            try {
                String[] all = PinyinHelper.toHanyuPinyinStringArray((char) (0x4e00 + idx), format);
                if (all != null && all.length > 0) {
                    pinyin = all[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            Integer index = indexes.get(pinyin);
            if (index == null) {
                index = indexes.size();
                indexes.put(pinyin, index);
            }
            int table = idx / 7000;
            int offset = idx % 7000;
            values[table][offset] = (byte) index.intValue();
            if (index > 0xff) {
                flags[table][offset / 8] |= masks[offset % 8];
            }
        }
        List<String> list = new ArrayList<>(indexes.keySet());
        pinyins = list.toArray(new String[0]);
    }
}
