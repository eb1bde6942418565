/*
 * Collects view ID values for the gallery screens in two forms, and every field is a public static
 * final int. The first form is a block of literal integers named by letter, in a series with no
 * suffix, a series with a 0 suffix and, for lower letters A to V only, a series with a 1 suffix.
 * The second form is a set of aliases that read each ID from R.id under the same name. Within the
 * literals no value repeats. Read in the order lower, upper, lower 0, upper 0, lower 1, they rise
 * strictly.
 */
package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The helper class to access the ID resource IDs of gallery module.
 */
public final class GalleryIds {

    /**
     * The unsuffixed upper series rises from 2131296567 here to 2131296745 at galleryIdUpperZ. The
     * steps are uneven (A to B is 2, C to D is 5), so a value cannot be worked out from a letter's
     * position.
     */
    public static final int galleryIdUpperA = 2131296567;

    /**
     * The 0-suffixed upper series runs from 2131298020 here to 2131298111 at galleryIdUpperZ0.
     * That puts it above every lower 0 value and below every lower 1 value.
     */
    public static final int galleryIdUpperA0 = 2131298020;

    public static final int galleryIdUpperB = 2131296569;

    public static final int galleryIdUpperB0 = 2131298037;

    public static final int galleryIdUpperC = 2131296571;

    public static final int galleryIdUpperC0 = 2131298041;

    public static final int galleryIdUpperD = 2131296576;

    public static final int galleryIdUpperD0 = 2131298042;

    public static final int galleryIdUpperE = 2131296591;

    public static final int galleryIdUpperE0 = 2131298072;

    public static final int galleryIdUpperF = 2131296592;

    public static final int galleryIdUpperF0 = 2131298073;

    public static final int galleryIdUpperG = 2131296593;

    public static final int galleryIdUpperG0 = 2131298074;

    public static final int galleryIdUpperH = 2131296605;

    public static final int galleryIdUpperH0 = 2131298075;

    public static final int galleryIdUpperI = 2131296606;

    public static final int galleryIdUpperI0 = 2131298076;

    public static final int galleryIdUpperJ = 2131296607;

    public static final int galleryIdUpperJ0 = 2131298077;

    public static final int galleryIdUpperK = 2131296616;

    public static final int galleryIdUpperK0 = 2131298081;

    public static final int galleryIdUpperL = 2131296632;

    public static final int galleryIdUpperL0 = 2131298084;

    public static final int galleryIdUpperM = 2131296637;

    public static final int galleryIdUpperM0 = 2131298085;

    /**
     * The unsuffixed upper series has its widest gap here: galleryIdUpperM is 2131296637 and
     * galleryIdUpperN is 2131296709, 72 apart.
     */
    public static final int galleryIdUpperN = 2131296709;

    public static final int galleryIdUpperN0 = 2131298088;

    public static final int galleryIdUpperO = 2131296710;

    public static final int galleryIdUpperO0 = 2131298089;

    public static final int galleryIdUpperP = 2131296722;

    public static final int galleryIdUpperP0 = 2131298090;

    public static final int galleryIdUpperQ = 2131296723;

    public static final int galleryIdUpperQ0 = 2131298091;

    public static final int galleryIdUpperR = 2131296732;

    public static final int galleryIdUpperR0 = 2131298092;

    public static final int galleryIdUpperS = 2131296734;

    public static final int galleryIdUpperS0 = 2131298096;

    public static final int galleryIdUpperT = 2131296735;

    public static final int galleryIdUpperT0 = 2131298097;

    public static final int galleryIdUpperU = 2131296736;

    public static final int galleryIdUpperU0 = 2131298102;

    public static final int galleryIdUpperV = 2131296740;

    public static final int galleryIdUpperV0 = 2131298103;

    public static final int galleryIdUpperW = 2131296741;

    public static final int galleryIdUpperW0 = 2131298104;

    public static final int galleryIdUpperX = 2131296742;

    public static final int galleryIdUpperX0 = 2131298105;

    public static final int galleryIdUpperY = 2131296744;

    public static final int galleryIdUpperY0 = 2131298106;

    public static final int galleryIdUpperZ = 2131296745;

    /**
     * At 2131298111 this is the highest upper value; the next literal in ascending order is
     * galleryIdLowerA1 at 2131298112.
     */
    public static final int galleryIdUpperZ0 = 2131298111;

    /**
     * The unsuffixed lower series holds the smallest literals. It rises from 2131296387 here to
     * 2131296566 at galleryIdLowerZ, one below galleryIdUpperA at 2131296567.
     */
    public static final int galleryIdLowerA = 2131296387;

    /**
     * The lower 0 series starts at 2131296746, one above galleryIdUpperZ. It climbs to 2131297971
     * at galleryIdLowerZ0, which is below the first upper 0 value of 2131298020.
     */
    public static final int galleryIdLowerA0 = 2131296746;

    /**
     * The lower 1 series holds the largest literals, rising from 2131298112 here to 2131298472 at
     * galleryIdLowerV1.
     */
    public static final int galleryIdLowerA1 = 2131298112;

    public static final int galleryIdLowerB = 2131296388;

    public static final int galleryIdLowerB0 = 2131296747;

    public static final int galleryIdLowerB1 = 2131298115;

    public static final int galleryIdLowerC = 2131296389;

    public static final int galleryIdLowerC0 = 2131296748;

    public static final int galleryIdLowerC1 = 2131298116;

    public static final int galleryIdLowerD = 2131296397;

    public static final int galleryIdLowerD0 = 2131296768;

    public static final int galleryIdLowerD1 = 2131298117;

    public static final int galleryIdLowerE = 2131296410;

    public static final int galleryIdLowerE0 = 2131296769;

    public static final int galleryIdLowerE1 = 2131298118;

    public static final int galleryIdLowerF = 2131296411;

    /**
     * The lower 0 series jumps from 2131296769 at galleryIdLowerE0 to 2131297396 here, and no
     * literal in this class falls between those two values.
     */
    public static final int galleryIdLowerF0 = 2131297396;

    public static final int galleryIdLowerF1 = 2131298119;

    public static final int galleryIdLowerG = 2131296420;

    public static final int galleryIdLowerG0 = 2131297397;

    public static final int galleryIdLowerG1 = 2131298120;

    public static final int galleryIdLowerH = 2131296421;

    public static final int galleryIdLowerH0 = 2131297403;

    public static final int galleryIdLowerH1 = 2131298122;

    public static final int galleryIdLowerI = 2131296488;

    public static final int galleryIdLowerI0 = 2131297408;

    public static final int galleryIdLowerI1 = 2131298123;

    public static final int galleryIdLowerJ = 2131296489;

    public static final int galleryIdLowerJ0 = 2131297543;

    /**
     * The lower 1 values rise by one or two from galleryIdLowerB1 to galleryIdLowerI1 (2131298115
     * to 2131298123), then jump to 2131298170 here and to 2131298307 at galleryIdLowerK1.
     */
    public static final int galleryIdLowerJ1 = 2131298170;

    public static final int galleryIdLowerK = 2131296490;

    public static final int galleryIdLowerK0 = 2131297567;

    public static final int galleryIdLowerK1 = 2131298307;

    public static final int galleryIdLowerL = 2131296494;

    public static final int galleryIdLowerL0 = 2131297571;

    public static final int galleryIdLowerL1 = 2131298312;

    public static final int galleryIdLowerM = 2131296497;

    public static final int galleryIdLowerM0 = 2131297775;

    public static final int galleryIdLowerM1 = 2131298315;

    public static final int galleryIdLowerN = 2131296530;

    public static final int galleryIdLowerN0 = 2131297776;

    public static final int galleryIdLowerN1 = 2131298323;

    public static final int galleryIdLowerO = 2131296531;

    public static final int galleryIdLowerO0 = 2131297813;

    public static final int galleryIdLowerO1 = 2131298427;

    public static final int galleryIdLowerP = 2131296532;

    public static final int galleryIdLowerP0 = 2131297818;

    public static final int galleryIdLowerP1 = 2131298441;

    public static final int galleryIdLowerQ = 2131296533;

    public static final int galleryIdLowerQ0 = 2131297857;

    public static final int galleryIdLowerQ1 = 2131298465;

    public static final int galleryIdLowerR = 2131296537;

    public static final int galleryIdLowerR0 = 2131297859;

    public static final int galleryIdLowerR1 = 2131298466;

    public static final int galleryIdLowerS = 2131296545;

    public static final int galleryIdLowerS0 = 2131297860;

    public static final int galleryIdLowerS1 = 2131298467;

    public static final int galleryIdLowerT = 2131296551;

    public static final int galleryIdLowerT0 = 2131297885;

    public static final int galleryIdLowerT1 = 2131298468;

    public static final int galleryIdLowerU = 2131296554;

    public static final int galleryIdLowerU0 = 2131297886;

    public static final int galleryIdLowerU1 = 2131298469;

    public static final int galleryIdLowerV = 2131296559;

    public static final int galleryIdLowerV0 = 2131297888;

    /**
     * This is the last member of the 1-suffixed series, so letters W to Z have only an unsuffixed
     * and a 0 member.
     */
    public static final int galleryIdLowerV1 = 2131298472;

    public static final int galleryIdLowerW = 2131296560;

    public static final int galleryIdLowerW0 = 2131297902;

    public static final int galleryIdLowerX = 2131296561;

    public static final int galleryIdLowerX0 = 2131297927;

    public static final int galleryIdLowerY = 2131296563;

    public static final int galleryIdLowerY0 = 2131297970;

    public static final int galleryIdLowerZ = 2131296566;

    /**
     * At 2131297971 this ends the literal block; each constant after it takes its value from R.id
     * instead of a written number.
     */
    public static final int galleryIdLowerZ0 = 2131297971;

    /**
     * Each alias from here to tv_title carries exactly the name of the R.id field it reads.
     */
    public static final int album_recycler_view = R.id.album_recycler_view;
    public static final int cgallery_select_multi_next = R.id.cgallery_select_multi_next;
    public static final int cgallery_select_multi_tips = R.id.cgallery_select_multi_tips;
    public static final int cgallery_select_picked_list = R.id.cgallery_select_picked_list;
    public static final int detailContainer = R.id.detailContainer;
    public static final int detail_banner_ad_layout = R.id.detail_banner_ad_layout;
    public static final int detail_bottom_bar = R.id.detail_bottom_bar;
    public static final int detail_full_screen_layout = R.id.detail_full_screen_layout;
    public static final int detail_image = R.id.detail_image;
    public static final int detail_mute_btn = R.id.detail_mute_btn;
    public static final int detail_pager = R.id.detail_pager;
    public static final int detail_play_btn = R.id.detail_play_btn;
    public static final int detail_root_layout = R.id.detail_root_layout;
    public static final int detail_toolbar = R.id.detail_toolbar;
    public static final int detail_top_view = R.id.detail_top_view;
    /**
     * The menu_ entries come from R.id, so they are item IDs rather than menu resource IDs from
     * R.menu.
     */
    public static final int menu_details = R.id.menu_details;
    public static final int menu_gift = R.id.menu_gift;
    public static final int menu_open_with = R.id.menu_open_with;
    public static final int menu_rename = R.id.menu_rename;
    public static final int menu_save = R.id.menu_save;
    public static final int menu_set_as = R.id.menu_set_as;
    public static final int multi_picker_duration = R.id.multi_picker_duration;
    public static final int multi_picker_thumb = R.id.multi_picker_thumb;
    public static final int select_album_card = R.id.select_album_card;
    public static final int select_album_card_mask = R.id.select_album_card_mask;
    public static final int select_back = R.id.select_back;
    public static final int select_detail_back = R.id.select_detail_back;
    public static final int select_detail_check = R.id.select_detail_check;
    public static final int select_detail_title = R.id.select_detail_title;
    public static final int select_detail_toolbar = R.id.select_detail_toolbar;
    public static final int select_list_container = R.id.select_list_container;
    public static final int select_lottie_animation = R.id.select_lottie_animation;
    public static final int select_popup_txt_single = R.id.select_popup_txt_single;
    public static final int select_tab_layout = R.id.select_tab_layout;
    public static final int select_up_down = R.id.select_up_down;
    public static final int select_up_down_layout = R.id.select_up_down_layout;
    public static final int selectable_item_container = R.id.selectable_item_container;
    public static final int selectable_item_delete = R.id.selectable_item_delete;
    public static final int selectable_item_index = R.id.selectable_item_index;
    public static final int selectable_item_time_bg = R.id.selectable_item_time_bg;
    public static final int selectable_item_title = R.id.selectable_item_title;
    public static final int tips_need_more_permission = R.id.tips_need_more_permission;
    public static final int toolbar_top_view = R.id.toolbar_top_view;
    public static final int tv_subtitle = R.id.tv_subtitle;
    /**
     * All R.id names in R share one namespace, so any layout that declares an id named tv_title or
     * tv_subtitle gets this same value.
     */
    public static final int tv_title = R.id.tv_title;
}
