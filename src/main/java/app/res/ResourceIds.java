/*
 * Collects int ids the photo editor reads. Named fields take their values in their declarations
 * from R.drawable or R.string. Numbered fields are blank finals, each set once by the static
 * initializer at the end. Those numbered fields are not constant expressions, so they cannot be
 * switch case labels. The first read of one of them runs the static block once. The class has no
 * methods, and callers read the fields directly.
 */
package app.res;

import photoeditor.plus.nuts.R;

public final class ResourceIds {
    // Named ids the photo editor's panels read: layout mode and bottom icons, collage tab titles.
    public static final int bottomFirstIcon = R.drawable.editor_ic_bottom_1;
    public static final int bottomFourthIcon = R.drawable.editor_ic_bottom_4;
    public static final int bottomSecondIcon = R.drawable.editor_ic_bottom_2;
    public static final int bottomThirdIcon = R.drawable.editor_ic_bottom_3;
    public static final int collageIcon = R.drawable.editor_ic_collage;
    /**
     * The named fields are sorted alphabetically, which puts these three R.string entries among
     * the icon entries. Keep that order when adding one so it stays easy to find.
     */
    public static final int editor_collage_background = R.string.editor_collage_background;
    public static final int editor_collage_border = R.string.editor_collage_border;
    public static final int editor_collage_ratio = R.string.editor_collage_ratio;
    public static final int freeIcon = R.drawable.editor_ic_free;
    public static final int posterIcon = R.drawable.editor_ic_poster;
    public static final int splicingIcon = R.drawable.editor_ic_splicing;

    /**
     * From here on, the numbered fields hold literals set in the static block. The hex after
     * resourceId matches each value: 0x7f110237 is 2130706432 + 1114679 = 2131821111.
     */
    public static final int resourceId7f110237;

    /**
     * Declarations alternate between two runs. One starts at 0x7f110237 and the other at
     * 0x7f1102a0, taking the next field from each in turn, so search by name rather than by
     * position.
     */
    public static final int resourceId7f1102a0;

    public static final int resourceId7f110241;

    public static final int resourceId7f1102a1;

    public static final int resourceId7f110248;

    public static final int resourceId7f1102b1;

    public static final int resourceId7f110249;

    public static final int resourceId7f1102b3;

    public static final int resourceId7f11024a;

    public static final int resourceId7f1102b5;

    public static final int resourceId7f11024d;

    public static final int resourceId7f1102b6;

    public static final int resourceId7f11024f;

    public static final int resourceId7f1102b7;

    public static final int resourceId7f11025a;

    public static final int resourceId7f1102b8;

    public static final int resourceId7f11025b;

    public static final int resourceId7f1102ba;

    public static final int resourceId7f11025d;

    public static final int resourceId7f1102bb;

    public static final int resourceId7f110261;

    public static final int resourceId7f1102bf;

    public static final int resourceId7f110262;

    public static final int resourceId7f1102c2;

    public static final int resourceId7f110263;

    public static final int resourceId7f1102c3;

    public static final int resourceId7f110264;

    public static final int resourceId7f1102c4;

    public static final int resourceId7f110265;

    public static final int resourceId7f1102c6;

    public static final int resourceId7f110266;

    public static final int resourceId7f1102c7;

    public static final int resourceId7f110267;

    public static final int resourceId7f1102c8;

    public static final int resourceId7f110268;

    public static final int resourceId7f1102c9;

    public static final int resourceId7f110269;

    public static final int resourceId7f1102ca;

    public static final int resourceId7f11026b;

    public static final int resourceId7f1102cb;

    public static final int resourceId7f11026d;

    public static final int resourceId7f1102cc;

    public static final int resourceId7f11026e;

    public static final int resourceId7f1102ce;

    public static final int resourceId7f11026f;

    public static final int resourceId7f1102d1;

    public static final int resourceId7f110270;

    public static final int resourceId7f1102d2;

    public static final int resourceId7f110271;

    public static final int resourceId7f1102d3;

    public static final int resourceId7f110272;

    public static final int resourceId7f1102d6;

    /**
     * A third run joins here at 0x7f110025, and the order becomes rounds of three fields. Unique
     * field names keep the values distinct as long as each value still matches its suffix.
     */
    public static final int resourceId7f110025;

    public static final int resourceId7f110273;

    public static final int resourceId7f1102d9;

    public static final int resourceId7f1100a0;

    public static final int resourceId7f110277;

    public static final int resourceId7f1102f2;

    public static final int resourceId7f1100a1;

    public static final int resourceId7f11027a;

    public static final int resourceId7f11036b;

    public static final int resourceId7f1100fe;

    public static final int resourceId7f11027b;

    public static final int resourceId7f11036c;

    public static final int resourceId7f110116;

    public static final int resourceId7f110280;

    public static final int resourceId7f11037c;

    public static final int resourceId7f110117;

    public static final int resourceId7f110281;

    public static final int resourceId7f110392;

    public static final int resourceId7f110140;

    public static final int resourceId7f110282;

    public static final int resourceId7f110399;

    public static final int resourceId7f11015b;

    public static final int resourceId7f110283;

    public static final int resourceId7f1103a2;

    public static final int resourceId7f110171;

    public static final int resourceId7f110284;

    public static final int resourceId7f110467;

    public static final int resourceId7f110179;

    public static final int resourceId7f110285;

    public static final int resourceId7f110484;

    public static final int resourceId7f1101b3;

    public static final int resourceId7f110286;

    public static final int resourceId7f1104b4;

    /**
     * The run that reached 0x7f1104b4 ends just above. From here the order goes back to pairs,
     * such as 0x7f1101b7 with 0x7f110287.
     */
    public static final int resourceId7f1101b7;

    public static final int resourceId7f110287;

    public static final int resourceId7f1101d0;

    public static final int resourceId7f110288;

    public static final int resourceId7f1101dc;

    public static final int resourceId7f110289;

    public static final int resourceId7f1101dd;

    public static final int resourceId7f11028a;

    public static final int resourceId7f1101e2;

    public static final int resourceId7f11028b;

    public static final int resourceId7f1101e6;

    public static final int resourceId7f11028c;

    public static final int resourceId7f1101e7;

    public static final int resourceId7f11028d;

    public static final int resourceId7f110218;

    public static final int resourceId7f11028e;

    public static final int resourceId7f11021a;

    public static final int resourceId7f11028f;

    public static final int resourceId7f110222;

    public static final int resourceId7f110290;

    public static final int resourceId7f110232;

    public static final int resourceId7f110291;

    public static final int resourceId7f110233;

    public static final int resourceId7f110293;

    public static final int resourceId7f110234;

    public static final int resourceId7f110297;

    public static final int resourceId7f110235;

    public static final int resourceId7f110299;

    public static final int resourceId7f110236;

    /**
     * This is the last numbered field. Its suffix 0x7f11029f sits just below 0x7f1102a0, the
     * second field declared. A new field needs its own single assignment in the block below.
     */
    public static final int resourceId7f11029f;

    static {
        // Assignments follow declaration order, though any order compiles. Leaving a field
        // unassigned or assigning it twice is a compile-time error, because each blank final must
        // be definitely assigned exactly once.
        resourceId7f110237 = 2131821111;
        resourceId7f1102a0 = 2131821216;
        resourceId7f110241 = 2131821121;
        resourceId7f1102a1 = 2131821217;
        resourceId7f110248 = 2131821128;
        resourceId7f1102b1 = 2131821233;
        resourceId7f110249 = 2131821129;
        resourceId7f1102b3 = 2131821235;
        resourceId7f11024a = 2131821130;
        resourceId7f1102b5 = 2131821237;
        resourceId7f11024d = 2131821133;
        resourceId7f1102b6 = 2131821238;
        resourceId7f11024f = 2131821135;
        resourceId7f1102b7 = 2131821239;
        resourceId7f11025a = 2131821146;
        resourceId7f1102b8 = 2131821240;
        resourceId7f11025b = 2131821147;
        resourceId7f1102ba = 2131821242;
        resourceId7f11025d = 2131821149;
        resourceId7f1102bb = 2131821243;
        resourceId7f110261 = 2131821153;
        resourceId7f1102bf = 2131821247;
        resourceId7f110262 = 2131821154;
        resourceId7f1102c2 = 2131821250;
        resourceId7f110263 = 2131821155;
        resourceId7f1102c3 = 2131821251;
        resourceId7f110264 = 2131821156;
        resourceId7f1102c4 = 2131821252;
        resourceId7f110265 = 2131821157;
        resourceId7f1102c6 = 2131821254;
        resourceId7f110266 = 2131821158;
        resourceId7f1102c7 = 2131821255;
        resourceId7f110267 = 2131821159;
        resourceId7f1102c8 = 2131821256;
        resourceId7f110268 = 2131821160;
        resourceId7f1102c9 = 2131821257;
        resourceId7f110269 = 2131821161;
        resourceId7f1102ca = 2131821258;
        resourceId7f11026b = 2131821163;
        resourceId7f1102cb = 2131821259;
        resourceId7f11026d = 2131821165;
        resourceId7f1102cc = 2131821260;
        resourceId7f11026e = 2131821166;
        resourceId7f1102ce = 2131821262;
        resourceId7f11026f = 2131821167;
        resourceId7f1102d1 = 2131821265;
        resourceId7f110270 = 2131821168;
        resourceId7f1102d2 = 2131821266;
        resourceId7f110271 = 2131821169;
        resourceId7f1102d3 = 2131821267;
        resourceId7f110272 = 2131821170;
        resourceId7f1102d6 = 2131821270;
        // The first value of the third run: 0x7f110025 is 2130706432 + 1114149 = 2131820581.
        resourceId7f110025 = 2131820581;
        resourceId7f110273 = 2131821171;
        resourceId7f1102d9 = 2131821273;
        resourceId7f1100a0 = 2131820704;
        resourceId7f110277 = 2131821175;
        resourceId7f1102f2 = 2131821298;
        resourceId7f1100a1 = 2131820705;
        resourceId7f11027a = 2131821178;
        resourceId7f11036b = 2131821419;
        resourceId7f1100fe = 2131820798;
        resourceId7f11027b = 2131821179;
        resourceId7f11036c = 2131821420;
        resourceId7f110116 = 2131820822;
        resourceId7f110280 = 2131821184;
        resourceId7f11037c = 2131821436;
        resourceId7f110117 = 2131820823;
        resourceId7f110281 = 2131821185;
        resourceId7f110392 = 2131821458;
        resourceId7f110140 = 2131820864;
        resourceId7f110282 = 2131821186;
        resourceId7f110399 = 2131821465;
        resourceId7f11015b = 2131820891;
        resourceId7f110283 = 2131821187;
        resourceId7f1103a2 = 2131821474;
        resourceId7f110171 = 2131820913;
        resourceId7f110284 = 2131821188;
        resourceId7f110467 = 2131821671;
        resourceId7f110179 = 2131820921;
        resourceId7f110285 = 2131821189;
        resourceId7f110484 = 2131821700;
        resourceId7f1101b3 = 2131820979;
        resourceId7f110286 = 2131821190;
        // The last value of the run that ended in the declarations: 0x7f1104b4 is 2130706432 +
        // 1115316 = 2131821748.
        resourceId7f1104b4 = 2131821748;
        resourceId7f1101b7 = 2131820983;
        resourceId7f110287 = 2131821191;
        resourceId7f1101d0 = 2131821008;
        resourceId7f110288 = 2131821192;
        resourceId7f1101dc = 2131821020;
        resourceId7f110289 = 2131821193;
        resourceId7f1101dd = 2131821021;
        resourceId7f11028a = 2131821194;
        resourceId7f1101e2 = 2131821026;
        resourceId7f11028b = 2131821195;
        resourceId7f1101e6 = 2131821030;
        resourceId7f11028c = 2131821196;
        resourceId7f1101e7 = 2131821031;
        resourceId7f11028d = 2131821197;
        resourceId7f110218 = 2131821080;
        resourceId7f11028e = 2131821198;
        resourceId7f11021a = 2131821082;
        resourceId7f11028f = 2131821199;
        resourceId7f110222 = 2131821090;
        resourceId7f110290 = 2131821200;
        resourceId7f110232 = 2131821106;
        resourceId7f110291 = 2131821201;
        resourceId7f110233 = 2131821107;
        resourceId7f110293 = 2131821203;
        resourceId7f110234 = 2131821108;
        resourceId7f110297 = 2131821207;
        resourceId7f110235 = 2131821109;
        resourceId7f110299 = 2131821209;
        resourceId7f110236 = 2131821110;
        // This is the final assignment. 0x7f11029f is 2130706432 + 1114783 = 2131821215, one below
        // the 2131821216 set for resourceId7f1102a0 near the top of the block.
        resourceId7f11029f = 2131821215;
    }
}
