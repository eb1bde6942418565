/*
 * Holds named int constants whose decimal value equals the hexadecimal digits in the field name,
 * so id7f0f0002 holds 0x7f0f0002. Every value has the high half 0x7f0f and lies between 0x7f0f0002
 * and 0x7f0f0187, so none can equal a value in ResourceIdsSecondary, whose values all have the
 * high half 0x7f11. The class has no methods or state; callers read the fields directly. Each
 * field is a static final int set from a literal, so Java copies the value into every class that
 * reads it at compile time, and changing a value here reaches those classes only when they are
 * recompiled.
 */
package app.resource.ids;

/**
 * Rows interleave three ascending runs (low, middle, high) rather than one sorted order, so look a
 * constant up by name, not by position.
 */
public final class ResourceIdsPrimary {
    /**
     * Worked example: 0x7f0f0000 is 2131689472, and adding the low part 0x0002 gives 2131689474;
     * every field follows the same sum, e.g. 0x0115 is 277, so id7f0f0115 is 2131689749.
     */
    public static final int id7f0f0002 = 2131689474;
    public static final int id7f0f0115 = 2131689749;
    public static final int id7f0f017a = 2131689850;
    public static final int id7f0f0003 = 2131689475;
    public static final int id7f0f0116 = 2131689750;
    public static final int id7f0f017b = 2131689851;
    public static final int id7f0f0004 = 2131689476;
    /**
     * The middle run jumps from 0x0116 to 0x0132, so 0x7f0f0117 through 0x7f0f0131 have no field.
     */
    public static final int id7f0f0132 = 2131689778;
    public static final int id7f0f017c = 2131689852;
    public static final int id7f0f0005 = 2131689477;
    public static final int id7f0f0133 = 2131689779;
    public static final int id7f0f017d = 2131689853;
    public static final int id7f0f0006 = 2131689478;
    public static final int id7f0f0134 = 2131689780;
    public static final int id7f0f017e = 2131689854;
    public static final int id7f0f0007 = 2131689479;
    public static final int id7f0f0135 = 2131689781;
    public static final int id7f0f017f = 2131689855;
    public static final int id7f0f0008 = 2131689480;
    public static final int id7f0f0136 = 2131689782;
    public static final int id7f0f0180 = 2131689856;
    public static final int id7f0f0009 = 2131689481;
    public static final int id7f0f0137 = 2131689783;
    public static final int id7f0f0181 = 2131689857;
    public static final int id7f0f000a = 2131689482;
    public static final int id7f0f0138 = 2131689784;
    public static final int id7f0f0182 = 2131689858;
    public static final int id7f0f000b = 2131689483;
    public static final int id7f0f0139 = 2131689785;
    public static final int id7f0f0183 = 2131689859;
    public static final int id7f0f000c = 2131689484;
    public static final int id7f0f013a = 2131689786;
    public static final int id7f0f0184 = 2131689860;
    public static final int id7f0f000d = 2131689485;
    public static final int id7f0f013b = 2131689787;
    public static final int id7f0f0185 = 2131689861;
    /**
     * The low run jumps from 0x000d to 0x001a; no field holds 0x7f0f000e through 0x7f0f0019, so
     * stepping through consecutive values would reach undeclared ones.
     */
    public static final int id7f0f001a = 2131689498;
    public static final int id7f0f013c = 2131689788;
    public static final int id7f0f0186 = 2131689862;
    public static final int id7f0f001b = 2131689499;
    public static final int id7f0f013d = 2131689789;
    public static final int id7f0f0187 = 2131689863;
    public static final int id7f0f001c = 2131689500;
    public static final int id7f0f013e = 2131689790;
    /**
     * From here each row holds two fields: the high run ended at id7f0f0187 (2131689863, the
     * largest value in the class), and only the low and middle runs continue.
     */
    public static final int id7f0f001d = 2131689501;
    public static final int id7f0f013f = 2131689791;
    public static final int id7f0f001e = 2131689502;
    public static final int id7f0f0140 = 2131689792;
    public static final int id7f0f001f = 2131689503;
    public static final int id7f0f0141 = 2131689793;
    public static final int id7f0f0020 = 2131689504;
    public static final int id7f0f0142 = 2131689794;
    public static final int id7f0f0021 = 2131689505;
    public static final int id7f0f0143 = 2131689795;
    public static final int id7f0f0022 = 2131689506;
    public static final int id7f0f0144 = 2131689796;
    public static final int id7f0f0023 = 2131689507;
    public static final int id7f0f0145 = 2131689797;
    public static final int id7f0f0024 = 2131689508;
    public static final int id7f0f0146 = 2131689798;
    public static final int id7f0f0025 = 2131689509;
    public static final int id7f0f0147 = 2131689799;
    public static final int id7f0f0026 = 2131689510;
    public static final int id7f0f0148 = 2131689800;
    public static final int id7f0f0027 = 2131689511;
    public static final int id7f0f0149 = 2131689801;
    public static final int id7f0f0028 = 2131689512;
    public static final int id7f0f014a = 2131689802;
    public static final int id7f0f0029 = 2131689513;
    public static final int id7f0f014b = 2131689803;
    public static final int id7f0f002a = 2131689514;
    public static final int id7f0f014c = 2131689804;
    public static final int id7f0f002b = 2131689515;
    public static final int id7f0f014d = 2131689805;
    public static final int id7f0f002c = 2131689516;
    public static final int id7f0f014e = 2131689806;
    public static final int id7f0f002d = 2131689517;
    public static final int id7f0f014f = 2131689807;
    public static final int id7f0f002e = 2131689518;
    public static final int id7f0f0150 = 2131689808;
    public static final int id7f0f002f = 2131689519;
    public static final int id7f0f0151 = 2131689809;
    public static final int id7f0f0030 = 2131689520;
    public static final int id7f0f0152 = 2131689810;
    /**
     * The low run skips from 0x0030 to 0x0104 (2131689520 to 2131689732), leaving 211 values with
     * no field.
     */
    public static final int id7f0f0104 = 2131689732;
    public static final int id7f0f0153 = 2131689811;
    public static final int id7f0f0105 = 2131689733;
    public static final int id7f0f0154 = 2131689812;
    public static final int id7f0f0106 = 2131689734;
    public static final int id7f0f0155 = 2131689813;
    public static final int id7f0f0107 = 2131689735;
    public static final int id7f0f0156 = 2131689814;
    public static final int id7f0f0108 = 2131689736;
    public static final int id7f0f0157 = 2131689815;
    public static final int id7f0f0109 = 2131689737;
    /**
     * The middle run goes from id7f0f0157 straight to id7f0f015b, so 0x0158 through 0x015a are
     * skipped.
     */
    public static final int id7f0f015b = 2131689819;
    public static final int id7f0f010a = 2131689738;
    public static final int id7f0f015c = 2131689820;
    public static final int id7f0f010b = 2131689739;
    public static final int id7f0f015d = 2131689821;
    public static final int id7f0f010c = 2131689740;
    public static final int id7f0f015e = 2131689822;
    public static final int id7f0f010d = 2131689741;
    public static final int id7f0f015f = 2131689823;
    public static final int id7f0f010e = 2131689742;
    public static final int id7f0f0160 = 2131689824;
    public static final int id7f0f010f = 2131689743;
    public static final int id7f0f0161 = 2131689825;
    public static final int id7f0f0110 = 2131689744;
    /**
     * After id7f0f0161 the next middle value is id7f0f0175, skipping 0x0162 through 0x0174; with
     * the high run declared above starting at 0x017a, the fields from id7f0f0175 to id7f0f0187
     * form one unbroken span.
     */
    public static final int id7f0f0175 = 2131689845;
    public static final int id7f0f0111 = 2131689745;
    public static final int id7f0f0176 = 2131689846;
    public static final int id7f0f0112 = 2131689746;
    public static final int id7f0f0177 = 2131689847;
    public static final int id7f0f0113 = 2131689747;
    public static final int id7f0f0178 = 2131689848;
    /**
     * id7f0f0114 closes the low run and adjoins id7f0f0115 in the middle run, so 0x0104 through
     * 0x0116 is unbroken, while 0x0001 below the smallest field has no name.
     */
    public static final int id7f0f0114 = 2131689748;
    /**
     * id7f0f0179 closes the middle run one below id7f0f017a, the first field of the high run.
     */
    public static final int id7f0f0179 = 2131689849;
}
