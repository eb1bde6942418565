/*
 * Joins the per-character pinyin of a string with a splitter, and supplies a comparator that
 * orders trie matches by start, longest first.
 */
package aa;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

import java.util.Comparator;
import java.util.List;

final class PinyinJoiner {
    final static CandidateComparator comparator = new CandidateComparator();

    /**
     * Sorts by getStart() ascending. When getStart() is equal, higher size() comes first.
     */
    static final class CandidateComparator implements Comparator<Emit> {


        /**
         * Example: two matches both starting at 2, with sizes 3 and 1, give -1 when the size-3
         * match is lhs, so it sorts first; starts 1 and 4 give -1 whatever the sizes.
         */
        @Override
        public int compare(Emit lhs, Emit rhs) {
            int result = 0;
            if (lhs.getStart() == rhs.getStart()) {
                if (lhs.size() < rhs.size()) {
                    result = 1;
                } else if (lhs.size() == rhs.size()) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                if (lhs.getStart() < rhs.getStart()) {
                    result = -1;
                } else if (lhs.getStart() == rhs.getStart()) {
                    result = 0;
                } else {
                    result = 1;
                }
            }

            return result;
        }
    }

    /**
     * Null input returns null and empty input is returned as is; otherwise each character is
     * converted on its own, and any character that is not Chinese is kept unchanged.
     */
    static String joinPinyin(String pinyin, Trie outputFormat, List<Object> extras,
                             String splitter, PinyinOptions options) {

        if (pinyin == null) return null;
        if (pinyin.length() == 0) return pinyin;

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < pinyin.length()) {
            String tmp = Pinyin.toPinyin(pinyin.charAt(i));
            buffer.append(tmp);

            // The splitter goes only between items, never after the last one, so "ab" with "-"
            // gives "a-b".
            if (i != pinyin.length()-1) {
                buffer.append(splitter);
            }
            i++;
        }
        return buffer.toString();
    }
}
