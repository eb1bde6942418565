/*
 * Gathers drawable ids for the editor in one place. One named field takes its value from
 * R.drawable in its declaration. A long run of numbered fields is declared blank final and filled
 * by the static initializer at the end of the class. The class has no methods and no state that
 * changes after initialization, so callers only read the fields. Because the numbered fields get
 * their values in a static block rather than in their declarations, they are not constant
 * expressions, so they cannot serve as switch case labels. The first read of one of them triggers
 * this class's initialization, which runs the block once.
 */
package app.res;

import photoeditor.plus.nuts.R;

public final class DrawableIds {
    // Named id the editor's cutout background view reads.
    public static final int cutoutBackgroundTile = R.drawable.editor_cutout_bg_tile;

    /**
     * Each numbered field gets its value only from a literal in the static block below, not from
     * R.drawable as cutoutBackgroundTile does, so its value changes only when that literal is
     * edited. The hex digits after drawableId match the assigned value: 0x7f0801dd is 2130706432 +
     * 524765 = 2131231197, the first value set in the block.
     */
    public static final int drawableId7f0801dd;

    /**
     * Declarations are not in numeric order. They start with 0x7f0801dd, 0x7f0803a9, 0x7f080455
     * and 0x7f080589, then take the next field of each of those runs in turn. Find a field by
     * searching for its name, not by its position.
     */
    public static final int drawableId7f0803a9;

    public static final int drawableId7f080455;

    /**
     * Java rejects two fields with the same name. So while every value keeps matching its name's
     * suffix, no two numbered fields can hold the same value.
     */
    public static final int drawableId7f080589;

    public static final int drawableId7f0801de;

    public static final int drawableId7f0803b7;

    public static final int drawableId7f080456;

    public static final int drawableId7f08058c;

    public static final int drawableId7f0801df;

    public static final int drawableId7f0803b8;

    public static final int drawableId7f080457;

    public static final int drawableId7f08058e;

    public static final int drawableId7f0801e0;

    public static final int drawableId7f0803b9;

    public static final int drawableId7f080458;

    public static final int drawableId7f080590;

    public static final int drawableId7f0801e1;

    public static final int drawableId7f0803dd;

    public static final int drawableId7f080459;

    public static final int drawableId7f080591;

    public static final int drawableId7f0801e3;

    /**
     * The second run moves on here from 0x7f0803dd to 0x7f080426. Suffixes that are skipped in any
     * run simply have no field in this class.
     */
    public static final int drawableId7f080426;

    public static final int drawableId7f08045a;

    public static final int drawableId7f080593;

    public static final int drawableId7f0801e8;

    public static final int drawableId7f080427;

    public static final int drawableId7f08045b;

    public static final int drawableId7f080595;

    public static final int drawableId7f0801ed;

    public static final int drawableId7f080428;

    public static final int drawableId7f08045c;

    public static final int drawableId7f080597;

    public static final int drawableId7f0801ee;

    public static final int drawableId7f080429;

    public static final int drawableId7f08045d;

    public static final int drawableId7f08059c;

    public static final int drawableId7f0801ef;

    public static final int drawableId7f08042a;

    public static final int drawableId7f08045e;

    public static final int drawableId7f08059e;

    public static final int drawableId7f0801f0;

    public static final int drawableId7f08042b;

    public static final int drawableId7f08045f;

    public static final int drawableId7f08059f;

    public static final int drawableId7f0801f1;

    public static final int drawableId7f08042c;

    public static final int drawableId7f080460;

    /**
     * Gaps such as the one from 0x7f08059f to 0x7f0805a7 are only skipped suffixes; nothing here
     * depends on the runs being contiguous.
     */
    public static final int drawableId7f0805a7;

    public static final int drawableId7f0801fe;

    public static final int drawableId7f08042d;

    public static final int drawableId7f080461;

    public static final int drawableId7f0805a8;

    public static final int drawableId7f0801ff;

    public static final int drawableId7f08042e;

    public static final int drawableId7f080462;

    public static final int drawableId7f0805aa;

    public static final int drawableId7f080200;

    public static final int drawableId7f08042f;

    public static final int drawableId7f080463;

    public static final int drawableId7f0805ab;

    public static final int drawableId7f080203;

    public static final int drawableId7f080430;

    public static final int drawableId7f080464;

    public static final int drawableId7f0805ac;

    public static final int drawableId7f080206;

    public static final int drawableId7f080431;

    public static final int drawableId7f080465;

    public static final int drawableId7f0805ad;

    public static final int drawableId7f08020d;

    public static final int drawableId7f080432;

    public static final int drawableId7f080466;

    public static final int drawableId7f0805ae;

    public static final int drawableId7f08020e;

    public static final int drawableId7f080433;

    public static final int drawableId7f080467;

    public static final int drawableId7f0805af;

    public static final int drawableId7f08020f;

    public static final int drawableId7f080434;

    public static final int drawableId7f080468;

    public static final int drawableId7f0805b0;

    public static final int drawableId7f08021b;

    public static final int drawableId7f080435;

    public static final int drawableId7f080469;

    public static final int drawableId7f0805b1;

    public static final int drawableId7f08021c;

    public static final int drawableId7f080436;

    public static final int drawableId7f08046a;

    public static final int drawableId7f0805b2;

    public static final int drawableId7f080224;

    public static final int drawableId7f080437;

    public static final int drawableId7f08046b;

    public static final int drawableId7f0805b4;

    /**
     * The fourth run ended with 0x7f0805b4 just above. From here the order cycles through three
     * runs, starting with 0x7f080228, 0x7f080438 and 0x7f08046c.
     */
    public static final int drawableId7f080228;

    public static final int drawableId7f080438;

    public static final int drawableId7f08046c;

    public static final int drawableId7f08022c;

    public static final int drawableId7f080439;

    public static final int drawableId7f08046d;

    public static final int drawableId7f08022f;

    public static final int drawableId7f08043a;

    public static final int drawableId7f08046e;

    /**
     * A new run begins at 0x7f08018e, which brings the cycle back to four fields per round.
     */
    public static final int drawableId7f08018e;

    public static final int drawableId7f08023a;

    public static final int drawableId7f08043b;

    public static final int drawableId7f08046f;

    public static final int drawableId7f080190;

    public static final int drawableId7f08023b;

    public static final int drawableId7f08043c;

    public static final int drawableId7f080470;

    public static final int drawableId7f080191;

    public static final int drawableId7f080240;

    public static final int drawableId7f08043d;

    public static final int drawableId7f080471;

    public static final int drawableId7f080192;

    public static final int drawableId7f080241;

    public static final int drawableId7f08043e;

    public static final int drawableId7f080472;

    public static final int drawableId7f080193;

    public static final int drawableId7f080242;

    public static final int drawableId7f08043f;

    public static final int drawableId7f080473;

    public static final int drawableId7f080195;

    public static final int drawableId7f080246;

    public static final int drawableId7f080440;

    public static final int drawableId7f080474;

    public static final int drawableId7f080197;

    public static final int drawableId7f08024d;

    public static final int drawableId7f080441;

    public static final int drawableId7f080475;

    public static final int drawableId7f08019d;

    public static final int drawableId7f08024f;

    public static final int drawableId7f080442;

    public static final int drawableId7f080476;

    public static final int drawableId7f0801a2;

    public static final int drawableId7f080250;

    public static final int drawableId7f080443;

    public static final int drawableId7f080477;

    public static final int drawableId7f0801a3;

    public static final int drawableId7f080251;

    public static final int drawableId7f080444;

    public static final int drawableId7f080478;

    public static final int drawableId7f0801a4;

    public static final int drawableId7f080252;

    public static final int drawableId7f080445;

    public static final int drawableId7f080479;

    public static final int drawableId7f0801a8;

    public static final int drawableId7f080253;

    public static final int drawableId7f080446;

    public static final int drawableId7f08047a;

    public static final int drawableId7f0801b3;

    public static final int drawableId7f080254;

    public static final int drawableId7f080447;

    public static final int drawableId7f08047b;

    public static final int drawableId7f0801b7;

    public static final int drawableId7f080258;

    public static final int drawableId7f080448;

    public static final int drawableId7f08047c;

    public static final int drawableId7f0801b8;

    public static final int drawableId7f080260;

    public static final int drawableId7f080449;

    public static final int drawableId7f08047d;

    public static final int drawableId7f0801be;

    public static final int drawableId7f0802ae;

    public static final int drawableId7f08044a;

    public static final int drawableId7f08047e;

    public static final int drawableId7f0801c9;

    public static final int drawableId7f0802d0;

    public static final int drawableId7f08044b;

    /**
     * The fourth run jumps from 0x7f08047e to 0x7f0804df here, and a few rounds later it jumps
     * again to 0x7f080580.
     */
    public static final int drawableId7f0804df;

    public static final int drawableId7f0801d3;

    public static final int drawableId7f08031b;

    public static final int drawableId7f08044c;

    public static final int drawableId7f0804e3;

    public static final int drawableId7f0801d5;

    public static final int drawableId7f08036b;

    public static final int drawableId7f08044d;

    public static final int drawableId7f0804e4;

    public static final int drawableId7f0801d6;

    public static final int drawableId7f08036d;

    public static final int drawableId7f08044e;

    public static final int drawableId7f080580;

    public static final int drawableId7f0801d7;

    public static final int drawableId7f0803a1;

    public static final int drawableId7f08044f;

    public static final int drawableId7f080582;

    public static final int drawableId7f0801d8;

    public static final int drawableId7f0803a2;

    public static final int drawableId7f080450;

    public static final int drawableId7f080583;

    public static final int drawableId7f0801d9;

    public static final int drawableId7f0803a3;

    public static final int drawableId7f080451;

    public static final int drawableId7f080585;

    public static final int drawableId7f0801da;

    public static final int drawableId7f0803a4;

    public static final int drawableId7f080452;

    public static final int drawableId7f080586;

    public static final int drawableId7f0801db;

    public static final int drawableId7f0803a5;

    public static final int drawableId7f080453;

    public static final int drawableId7f080587;

    public static final int drawableId7f0801dc;

    public static final int drawableId7f0803a6;

    public static final int drawableId7f080454;

    /**
     * This is the last declared field. A field added after it must also get exactly one assignment
     * in the static block, which must stay the only place it is set.
     */
    public static final int drawableId7f080588;

    static {
        // Assignments follow declaration order, but any order compiles. Each blank final needs
        // exactly one assignment before the block ends. A missing or repeated assignment is a
        // compile-time error. Reading a field here before it is assigned is also a compile-time
        // error. Example: 0x7f0803a9 on the next line is 2130706432 + 525225 = 2131231657.
        drawableId7f0801dd = 2131231197;
        drawableId7f0803a9 = 2131231657;
        drawableId7f080455 = 2131231829;
        drawableId7f080589 = 2131232137;
        drawableId7f0801de = 2131231198;
        drawableId7f0803b7 = 2131231671;
        drawableId7f080456 = 2131231830;
        drawableId7f08058c = 2131232140;
        drawableId7f0801df = 2131231199;
        drawableId7f0803b8 = 2131231672;
        drawableId7f080457 = 2131231831;
        drawableId7f08058e = 2131232142;
        drawableId7f0801e0 = 2131231200;
        drawableId7f0803b9 = 2131231673;
        drawableId7f080458 = 2131231832;
        drawableId7f080590 = 2131232144;
        drawableId7f0801e1 = 2131231201;
        drawableId7f0803dd = 2131231709;
        drawableId7f080459 = 2131231833;
        drawableId7f080591 = 2131232145;
        drawableId7f0801e3 = 2131231203;
        drawableId7f080426 = 2131231782;
        drawableId7f08045a = 2131231834;
        drawableId7f080593 = 2131232147;
        drawableId7f0801e8 = 2131231208;
        drawableId7f080427 = 2131231783;
        drawableId7f08045b = 2131231835;
        drawableId7f080595 = 2131232149;
        drawableId7f0801ed = 2131231213;
        drawableId7f080428 = 2131231784;
        drawableId7f08045c = 2131231836;
        drawableId7f080597 = 2131232151;
        drawableId7f0801ee = 2131231214;
        drawableId7f080429 = 2131231785;
        drawableId7f08045d = 2131231837;
        drawableId7f08059c = 2131232156;
        drawableId7f0801ef = 2131231215;
        drawableId7f08042a = 2131231786;
        drawableId7f08045e = 2131231838;
        drawableId7f08059e = 2131232158;
        drawableId7f0801f0 = 2131231216;
        drawableId7f08042b = 2131231787;
        drawableId7f08045f = 2131231839;
        drawableId7f08059f = 2131232159;
        drawableId7f0801f1 = 2131231217;
        drawableId7f08042c = 2131231788;
        drawableId7f080460 = 2131231840;
        drawableId7f0805a7 = 2131232167;
        drawableId7f0801fe = 2131231230;
        drawableId7f08042d = 2131231789;
        drawableId7f080461 = 2131231841;
        drawableId7f0805a8 = 2131232168;
        drawableId7f0801ff = 2131231231;
        drawableId7f08042e = 2131231790;
        drawableId7f080462 = 2131231842;
        drawableId7f0805aa = 2131232170;
        drawableId7f080200 = 2131231232;
        drawableId7f08042f = 2131231791;
        drawableId7f080463 = 2131231843;
        drawableId7f0805ab = 2131232171;
        // This assignment follows the same pattern as the rest. 0x7f080203 is 2130706432 + 524803
        // = 2131231235, so renaming the field without changing the literal would break the match.
        drawableId7f080203 = 2131231235;
        drawableId7f080430 = 2131231792;
        drawableId7f080464 = 2131231844;
        drawableId7f0805ac = 2131232172;
        drawableId7f080206 = 2131231238;
        drawableId7f080431 = 2131231793;
        drawableId7f080465 = 2131231845;
        drawableId7f0805ad = 2131232173;
        drawableId7f08020d = 2131231245;
        drawableId7f080432 = 2131231794;
        drawableId7f080466 = 2131231846;
        drawableId7f0805ae = 2131232174;
        drawableId7f08020e = 2131231246;
        drawableId7f080433 = 2131231795;
        drawableId7f080467 = 2131231847;
        drawableId7f0805af = 2131232175;
        drawableId7f08020f = 2131231247;
        drawableId7f080434 = 2131231796;
        drawableId7f080468 = 2131231848;
        drawableId7f0805b0 = 2131232176;
        drawableId7f08021b = 2131231259;
        drawableId7f080435 = 2131231797;
        drawableId7f080469 = 2131231849;
        drawableId7f0805b1 = 2131232177;
        drawableId7f08021c = 2131231260;
        drawableId7f080436 = 2131231798;
        drawableId7f08046a = 2131231850;
        drawableId7f0805b2 = 2131232178;
        drawableId7f080224 = 2131231268;
        drawableId7f080437 = 2131231799;
        drawableId7f08046b = 2131231851;
        drawableId7f0805b4 = 2131232180;
        drawableId7f080228 = 2131231272;
        drawableId7f080438 = 2131231800;
        drawableId7f08046c = 2131231852;
        drawableId7f08022c = 2131231276;
        drawableId7f080439 = 2131231801;
        drawableId7f08046d = 2131231853;
        drawableId7f08022f = 2131231279;
        drawableId7f08043a = 2131231802;
        drawableId7f08046e = 2131231854;
        // The 0x7f08018e run starts at the same point in the block as in the declarations.
        // 0x7f08018e is 2130706432 + 524686 = 2131231118.
        drawableId7f08018e = 2131231118;
        drawableId7f08023a = 2131231290;
        drawableId7f08043b = 2131231803;
        drawableId7f08046f = 2131231855;
        drawableId7f080190 = 2131231120;
        drawableId7f08023b = 2131231291;
        drawableId7f08043c = 2131231804;
        drawableId7f080470 = 2131231856;
        drawableId7f080191 = 2131231121;
        drawableId7f080240 = 2131231296;
        drawableId7f08043d = 2131231805;
        drawableId7f080471 = 2131231857;
        drawableId7f080192 = 2131231122;
        drawableId7f080241 = 2131231297;
        drawableId7f08043e = 2131231806;
        drawableId7f080472 = 2131231858;
        drawableId7f080193 = 2131231123;
        drawableId7f080242 = 2131231298;
        drawableId7f08043f = 2131231807;
        drawableId7f080473 = 2131231859;
        drawableId7f080195 = 2131231125;
        drawableId7f080246 = 2131231302;
        drawableId7f080440 = 2131231808;
        drawableId7f080474 = 2131231860;
        drawableId7f080197 = 2131231127;
        drawableId7f08024d = 2131231309;
        drawableId7f080441 = 2131231809;
        drawableId7f080475 = 2131231861;
        drawableId7f08019d = 2131231133;
        drawableId7f08024f = 2131231311;
        drawableId7f080442 = 2131231810;
        drawableId7f080476 = 2131231862;
        drawableId7f0801a2 = 2131231138;
        drawableId7f080250 = 2131231312;
        drawableId7f080443 = 2131231811;
        drawableId7f080477 = 2131231863;
        drawableId7f0801a3 = 2131231139;
        drawableId7f080251 = 2131231313;
        drawableId7f080444 = 2131231812;
        drawableId7f080478 = 2131231864;
        drawableId7f0801a4 = 2131231140;
        drawableId7f080252 = 2131231314;
        drawableId7f080445 = 2131231813;
        drawableId7f080479 = 2131231865;
        drawableId7f0801a8 = 2131231144;
        drawableId7f080253 = 2131231315;
        drawableId7f080446 = 2131231814;
        drawableId7f08047a = 2131231866;
        drawableId7f0801b3 = 2131231155;
        drawableId7f080254 = 2131231316;
        drawableId7f080447 = 2131231815;
        drawableId7f08047b = 2131231867;
        drawableId7f0801b7 = 2131231159;
        drawableId7f080258 = 2131231320;
        drawableId7f080448 = 2131231816;
        drawableId7f08047c = 2131231868;
        drawableId7f0801b8 = 2131231160;
        drawableId7f080260 = 2131231328;
        drawableId7f080449 = 2131231817;
        drawableId7f08047d = 2131231869;
        drawableId7f0801be = 2131231166;
        drawableId7f0802ae = 2131231406;
        drawableId7f08044a = 2131231818;
        drawableId7f08047e = 2131231870;
        drawableId7f0801c9 = 2131231177;
        drawableId7f0802d0 = 2131231440;
        drawableId7f08044b = 2131231819;
        // This matches the jump in the declarations: 0x7f0804df is 2130706432 + 525535 =
        // 2131231967.
        drawableId7f0804df = 2131231967;
        drawableId7f0801d3 = 2131231187;
        drawableId7f08031b = 2131231515;
        drawableId7f08044c = 2131231820;
        drawableId7f0804e3 = 2131231971;
        drawableId7f0801d5 = 2131231189;
        drawableId7f08036b = 2131231595;
        drawableId7f08044d = 2131231821;
        drawableId7f0804e4 = 2131231972;
        drawableId7f0801d6 = 2131231190;
        drawableId7f08036d = 2131231597;
        drawableId7f08044e = 2131231822;
        drawableId7f080580 = 2131232128;
        drawableId7f0801d7 = 2131231191;
        drawableId7f0803a1 = 2131231649;
        drawableId7f08044f = 2131231823;
        drawableId7f080582 = 2131232130;
        drawableId7f0801d8 = 2131231192;
        drawableId7f0803a2 = 2131231650;
        drawableId7f080450 = 2131231824;
        drawableId7f080583 = 2131232131;
        drawableId7f0801d9 = 2131231193;
        drawableId7f0803a3 = 2131231651;
        drawableId7f080451 = 2131231825;
        drawableId7f080585 = 2131232133;
        drawableId7f0801da = 2131231194;
        drawableId7f0803a4 = 2131231652;
        drawableId7f080452 = 2131231826;
        drawableId7f080586 = 2131232134;
        drawableId7f0801db = 2131231195;
        drawableId7f0803a5 = 2131231653;
        drawableId7f080453 = 2131231827;
        drawableId7f080587 = 2131232135;
        drawableId7f0801dc = 2131231196;
        drawableId7f0803a6 = 2131231654;
        drawableId7f080454 = 2131231828;
        // This is the last assignment. 0x7f080588 is 2130706432 + 525704 = 2131232136, one below
        // the 2131232137 given to drawableId7f080589 near the top of the block.
        drawableId7f080588 = 2131232136;
    }
}
