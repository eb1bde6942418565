/*
 * Holds named int constants whose decimal value equals the hexadecimal digits in the field name,
 * with every value sharing the high half 0x7f11 and lying between 0x7f1102e6 and 0x7f110442. That
 * prefix keeps them apart from ResourceIdsPrimary, whose values all start with 0x7f0f, so no value
 * appears in both classes. There is no state or method; fields are read directly. Being static
 * final ints set from literals, they are copied into reading classes at compile time and can serve
 * as switch case labels, and a changed value needs those classes recompiled.
 */
package app.resource.ids;

public final class ResourceIdsSecondary {
    /**
     * Worked example: 0x7f110000 is 2131820544, and 0x30c is 780, so ref7f11030c is 2131821324;
     * the opening rows pair a run from 0x30c with one from 0x344.
     */
    public static final int ref7f11030c = 2131821324;
    public static final int ref7f110344 = 2131821380;
    public static final int ref7f11030d = 2131821325;
    public static final int ref7f110345 = 2131821381;
    public static final int ref7f11030e = 2131821326;
    public static final int ref7f110346 = 2131821382;
    public static final int ref7f11030f = 2131821327;
    public static final int ref7f110347 = 2131821383;
    public static final int ref7f110310 = 2131821328;
    public static final int ref7f110348 = 2131821384;
    public static final int ref7f110311 = 2131821329;
    public static final int ref7f110349 = 2131821385;
    /**
     * ref7f110312 does not exist: the run goes from ref7f110311 to ref7f110313, and the paired run
     * likewise skips 0x34a and 0x34b, going from ref7f110349 to ref7f11034c.
     */
    public static final int ref7f110313 = 2131821331;
    public static final int ref7f11034c = 2131821388;
    public static final int ref7f110314 = 2131821332;
    public static final int ref7f11034d = 2131821389;
    public static final int ref7f110315 = 2131821333;
    public static final int ref7f11034e = 2131821390;
    public static final int ref7f110316 = 2131821334;
    public static final int ref7f11034f = 2131821391;
    public static final int ref7f110317 = 2131821335;
    public static final int ref7f110350 = 2131821392;
    public static final int ref7f110318 = 2131821336;
    public static final int ref7f110351 = 2131821393;
    public static final int ref7f110319 = 2131821337;
    public static final int ref7f110352 = 2131821394;
    public static final int ref7f11031a = 2131821338;
    public static final int ref7f110353 = 2131821395;
    public static final int ref7f11031b = 2131821339;
    public static final int ref7f110354 = 2131821396;
    public static final int ref7f11031c = 2131821340;
    public static final int ref7f110355 = 2131821397;
    public static final int ref7f11031d = 2131821341;
    public static final int ref7f110356 = 2131821398;
    public static final int ref7f11031e = 2131821342;
    public static final int ref7f110357 = 2131821399;
    /**
     * 0x31f and 0x320 are skipped, so ref7f110321 follows ref7f11031e.
     */
    public static final int ref7f110321 = 2131821345;
    public static final int ref7f110358 = 2131821400;
    public static final int ref7f110322 = 2131821346;
    public static final int ref7f110359 = 2131821401;
    public static final int ref7f110323 = 2131821347;
    public static final int ref7f11035a = 2131821402;
    public static final int ref7f110324 = 2131821348;
    public static final int ref7f11035b = 2131821403;
    public static final int ref7f110325 = 2131821349;
    public static final int ref7f11035c = 2131821404;
    public static final int ref7f110326 = 2131821350;
    public static final int ref7f11035d = 2131821405;
    public static final int ref7f110327 = 2131821351;
    public static final int ref7f11035e = 2131821406;
    public static final int ref7f110328 = 2131821352;
    public static final int ref7f11035f = 2131821407;
    /**
     * Rows switch to three fields here, adding a run that starts at ref7f1102e6, 2131821286, the
     * smallest value in the class.
     */
    public static final int ref7f1102e6 = 2131821286;
    public static final int ref7f110329 = 2131821353;
    public static final int ref7f110360 = 2131821408;
    public static final int ref7f1102e7 = 2131821287;
    public static final int ref7f11032a = 2131821354;
    public static final int ref7f110361 = 2131821409;
    public static final int ref7f1102e8 = 2131821288;
    public static final int ref7f11032b = 2131821355;
    public static final int ref7f110362 = 2131821410;
    /**
     * 0x2e9 has no field; the run goes from ref7f1102e8 to ref7f1102ea.
     */
    public static final int ref7f1102ea = 2131821290;
    public static final int ref7f11032c = 2131821356;
    public static final int ref7f110363 = 2131821411;
    public static final int ref7f1102eb = 2131821291;
    public static final int ref7f11032d = 2131821357;
    public static final int ref7f110364 = 2131821412;
    public static final int ref7f1102ec = 2131821292;
    public static final int ref7f11032e = 2131821358;
    public static final int ref7f110365 = 2131821413;
    public static final int ref7f1102ed = 2131821293;
    public static final int ref7f11032f = 2131821359;
    /**
     * The third run skips 0x366 through 0x369, going from ref7f110365 to ref7f11036a.
     */
    public static final int ref7f11036a = 2131821418;
    /**
     * The first run jumps from 0x2ed to 0x2f8, leaving ten values, 0x2ee through 0x2f7, unnamed.
     */
    public static final int ref7f1102f8 = 2131821304;
    public static final int ref7f110330 = 2131821360;
    /**
     * The third run jumps from 0x36a to 0x37e, skipping 0x36b through 0x37d.
     */
    public static final int ref7f11037e = 2131821438;
    public static final int ref7f1102f9 = 2131821305;
    public static final int ref7f110331 = 2131821361;
    public static final int ref7f11037f = 2131821439;
    public static final int ref7f1102fa = 2131821306;
    public static final int ref7f110332 = 2131821362;
    public static final int ref7f110380 = 2131821440;
    public static final int ref7f1102fb = 2131821307;
    /**
     * 0x333 is skipped, so ref7f110334 follows ref7f110332.
     */
    public static final int ref7f110334 = 2131821364;
    /**
     * 0x381 is skipped, so ref7f110382 follows ref7f110380.
     */
    public static final int ref7f110382 = 2131821442;
    public static final int ref7f1102fc = 2131821308;
    public static final int ref7f110335 = 2131821365;
    public static final int ref7f110383 = 2131821443;
    public static final int ref7f1102fd = 2131821309;
    public static final int ref7f110336 = 2131821366;
    /**
     * After 0x383 the next value is 0x43e (2131821630), far above the rest, and ref7f110442
     * (2131821634) is the largest value in the class.
     */
    public static final int ref7f11043e = 2131821630;
    public static final int ref7f1102fe = 2131821310;
    public static final int ref7f110337 = 2131821367;
    public static final int ref7f110442 = 2131821634;
    /**
     * Rows return to pairs as the first two runs continue from 0x2ff and 0x338; with the third run
     * finished, the earlier third column has no further entries.
     */
    public static final int ref7f1102ff = 2131821311;
    public static final int ref7f110338 = 2131821368;
    public static final int ref7f110300 = 2131821312;
    public static final int ref7f110339 = 2131821369;
    public static final int ref7f110301 = 2131821313;
    public static final int ref7f11033a = 2131821370;
    public static final int ref7f110302 = 2131821314;
    public static final int ref7f11033b = 2131821371;
    /**
     * ref7f110304 does not exist; the run goes from ref7f110303 to ref7f110305.
     */
    public static final int ref7f110303 = 2131821315;
    public static final int ref7f11033c = 2131821372;
    public static final int ref7f110305 = 2131821317;
    public static final int ref7f11033d = 2131821373;
    public static final int ref7f110306 = 2131821318;
    public static final int ref7f11033e = 2131821374;
    public static final int ref7f110307 = 2131821319;
    public static final int ref7f11033f = 2131821375;
    public static final int ref7f110308 = 2131821320;
    public static final int ref7f110340 = 2131821376;
    public static final int ref7f110309 = 2131821321;
    public static final int ref7f110341 = 2131821377;
    public static final int ref7f11030a = 2131821322;
    public static final int ref7f110342 = 2131821378;
    /**
     * ref7f11030b sits one below ref7f11030c on the first row, so values from 0x305 through 0x311
     * are all declared.
     */
    public static final int ref7f11030b = 2131821323;
    /**
     * ref7f110343 sits one below ref7f110344 on the first row, so 0x334 through 0x349 has every
     * value.
     */
    public static final int ref7f110343 = 2131821379;
}
