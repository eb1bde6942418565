package aa;

import java.util.Comparator;
import java.util.List;

final class PinyinJoiner {
    final static CandidateComparator comparator = new CandidateComparator();

    /**
     * Sorts by g() ascending. When g() is equal, higher c() comes first.
     */
    static final class CandidateComparator implements Comparator<kf.a_2> {


        @Override
        public int compare(kf.a_2 lhs, kf.a_2 rhs) {
            int result = 0;
            if (lhs.g() == rhs.g()) {
                if (lhs.c() < rhs.c()) {
                    result = 1;
                } else if (lhs.c() == rhs.c()) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                if (lhs.g() < rhs.g()) {
                    result = -1;
                } else if (lhs.g() == rhs.g()) {
                    result = 0;
                } else {
                    result = 1;
                }
            }

            return result;
        }
    }

    /**
     * Converts each character and puts the splitter between results, never after the last one. For
     * example, "ab" with "-" gives "a-b". A null input returns null, and an empty input is
     * returned unchanged.
     */
    static String joinPinyin(String pinyin, kf.b_2 outputFormat, List<Object> extras,
                             String splitter, PinyinOptions options) {

        if (pinyin == null) return null;
        if (pinyin.length() == 0) return pinyin;

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < pinyin.length()) {
            String tmp = Pinyin.toPinyin(pinyin.charAt(i));
            buffer.append(tmp);

            if (i != pinyin.length()-1) {
                buffer.append(splitter);
            }
            i++;
        }
        return buffer.toString();
    }
}
