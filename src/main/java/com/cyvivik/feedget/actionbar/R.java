package com.cyvivik.feedget.actionbar;

public final class R {
    public static final class anim {
        public static final int gd_grow_from_bottom=0x7f040000;
        public static final int gd_grow_from_bottomleft_to_topright=0x7f040001;
        public static final int gd_grow_from_bottomright_to_topleft=0x7f040002;
        public static final int gd_grow_from_top=0x7f040003;
        public static final int gd_grow_from_topleft_to_bottomright=0x7f040004;
        public static final int gd_grow_from_topright_to_bottomleft=0x7f040005;
        public static final int gd_shrink_from_bottom=0x7f040006;
        public static final int gd_shrink_from_bottomleft_to_topright=0x7f040007;
        public static final int gd_shrink_from_bottomright_to_topleft=0x7f040008;
        public static final int gd_shrink_from_top=0x7f040009;
        public static final int gd_shrink_from_topleft_to_bottomright=0x7f04000a;
        public static final int gd_shrink_from_topright_to_bottomleft=0x7f04000b;
    }
    public static final class attr {
        public static final int adapterViewBackground=0x7f010000;
        public static final int headerBackground=0x7f010001;
        public static final int headerTextColor=0x7f010002;
        public static final int mode=0x7f010003;
        /** Reference to a style resource.
         */
        public static final int ktTextAppearance=0x7f010004;
        /**  Style assigned to UI Views.
         */
        public static final int ktActionBarStyle=0x7f01001c;
        /**  Type of the action bar configuration
         */
        public static final int ktActionBarType=0x7f010007;
        /**  Drawable used as background for static, non-Action bar items
         */
        public static final int ktActionBarBackground=0x7f010006;
        /**  Height for the Action bar views in pixels
         */
        public static final int ktActionBarHeight=0x7f010005;
        /**  Drawable used as Home item icon in Action bar
         */
        public static final int ktActionBarHomeDrawable=0x7f010008;
        /**  Should the Home item icon be clickable
         */
        public static final int ktActionBarHomeClickEnabled=0x7f010009;
        /**  Logo item width
         */
        public static final int ktActionBarLogoWidth=0x7f01000a;
        /**  Logo item initial left padding
         */
        public static final int ktActionBarLogoPaddingLeft=0x7f01000b;
        /**  Logo item right padding
         */
        public static final int ktActionBarLogoPaddingRight=0x7f01000c;
        /**  Logo item top padding
         */
        public static final int ktActionBarLogoPaddingTop=0x7f01000d;
        /**  Logo item bottom padding
         */
        public static final int ktActionBarLogoPaddingBottom=0x7f01000e;
        /**  Drawable used as background for logo item
         */
        public static final int ktActionBarLogoBackground=0x7f01000f;
        /**  Logo item right divider width
         */
        public static final int ktActionBarLogoDividerWidth=0x7f010010;
        /**  Drawable used for logo item right divider background
         */
        public static final int ktActionBarLogoDividerBackground=0x7f010011;
        /**  Action bar title
         */
        public static final int ktActionBarTitle=0x7f010012;
        /**  Action bar title color
         */
        public static final int ktActionBarTitleColor=0x7f010013;
        /**  Action bar title left padding
         */
        public static final int ktActionBarTitlePaddingLeft=0x7f010014;
        /**  Action bar title right padding
         */
        public static final int ktActionBarTitlePaddingRight=0x7f010015;
        /**  Action bar title top padding
         */
        public static final int ktActionBarTitlePaddingTop=0x7f010016;
        /**  Action bar title bottom padding
         */
        public static final int ktActionBarTitlePaddingBottom=0x7f010017;
        /**  Width of an action bar item
         */
        public static final int ktActionBarItemWidth=0x7f010018;
        /**  Width of divider between action bar item
         */
        public static final int ktActionBarItemDividerWidth=0x7f01001a;
        /**  Drawable used as background for action bar item
         */
        public static final int ktActionBarItemBackground=0x7f010019;
        /**  Drawable used for action bar item divider background
         */
        public static final int ktActionBarItemDividerBackground=0x7f01001b;
        /** Reference to a style resource.
         */
        public static final int ktActionBarItemStyle=0x7f010020;
        /** Reference to a style resource.
         */
        public static final int ktActionBarItemDividerStyle=0x7f010021;
        /** Reference to a style resource.
         */
        public static final int ktActionBarTitleStyle=0x7f01001f;
        /** Reference to a style resource.
         */
        public static final int ktActionBarLogoStyle=0x7f01001d;
        /** Reference to a style resource.
         */
        public static final int ktActionBarLogoDividerStyle=0x7f01001e;
        public static final int type=0x7f010022;
        public static final int homeDrawable=0x7f010023;
        public static final int homeClickEnabled=0x7f010024;
    }
    public static final class color {
        public static final int bkg_help=0x7f080014;
        public static final int bkg_popup_changing_size=0x7f08000d;
        public static final int bt_share_end=0x7f08000f;
        public static final int bt_share_pressed_end=0x7f080011;
        public static final int bt_share_pressed_start=0x7f080012;
        public static final int bt_share_start=0x7f080010;
        public static final int bt_share_stroke=0x7f080013;
        public static final int header_about_gray=0x7f08000e;
        public static final int item_feed_list_article_preview=0x7f080005;
        public static final int item_feed_list_bkg_selector_focused_end=0x7f080008;
        public static final int item_feed_list_bkg_selector_focused_start=0x7f080009;
        public static final int item_feed_list_bkg_selector_pressed_end=0x7f08000a;
        public static final int item_feed_list_bkg_selector_pressed_start=0x7f08000b;
        public static final int item_feed_list_date=0x7f080004;
        public static final int item_feed_list_divider=0x7f080006;
        public static final int item_feed_list_title=0x7f080003;
        public static final int kt_action_bar_divider_tint=0x7f080001;
        public static final int kt_action_bar_tint=0x7f080000;
        public static final int loading_more_feed_item_gray=0x7f080007;
        public static final int splash_version_name=0x7f080002;
        public static final int stroke_popup_changing_size=0x7f08000c;
    }
    public static final class dimen {
        public static final int about_header_h=0x7f090012;
        public static final int about_header_padding_left=0x7f090013;
        public static final int about_text_padding_bottom=0x7f090014;
        public static final int about_text_padding_top=0x7f090015;
        public static final int about_share_app_margin_bottom=0x7f090016;
        public static final int about_share_app_margin_left=0x7f090017;
        public static final int about_share_app_margin_right=0x7f090018;
        public static final int about_share_app_max_width=0x7f090019;
        public static final int about_logos_margin_top=0x7f09001a;
        public static final int feed_item_enclosure_w=0x7f09000b;
        public static final int feed_item_enclosure_h=0x7f09000c;
        public static final int feed_item_enclosure_margin_right=0x7f09000d;
        public static final int feed_item_date_margin_bottom=0x7f09000e;
        public static final int feed_item_date_margin_top=0x7f09000f;
        public static final int feed_item_date_text_size=0x7f090010;
        public static final int feed_item_preview_text_size=0x7f090011;
        public static final int feed_item_title_text_size=0x7f09000a;
        public static final int feed_item_row_padding=0x7f090009;
        public static final int feed_list_more_article_padding=0x7f090008;
        public static final int kt_action_bar_height=0x7f090000;
        public static final int logo_nav_bar_width=0x7f090001;
        public static final int popup_change_size_arrow_offset=0x7f090002;
        public static final int popup_change_size_margin_left_right=0x7f090003;
        public static final int splashscreen_margin_bottom=0x7f090004;
        public static final int splashscreen_version_name_margin_bottom=0x7f090005;
        public static final int splashscreen_version_name_padding=0x7f090006;
        public static final int splashscreen_version_name_text_size=0x7f090007;
    }
    public static final class drawable {
        public static final int bkg_popup_changing_size=0x7f020000;
        public static final int bt_share_app=0x7f020001;
        public static final int bt_share_app_normal=0x7f020002;
        public static final int bt_share_app_pressed=0x7f020003;
        public static final int bulle_cyvivik=0x7f020004;
        public static final int help_pull_to_refresh=0x7f020005;
        public static final int help_slide_article=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int ic_menu_change_size=0x7f020008;
        public static final int ic_menu_information=0x7f020009;
        public static final int ic_menu_share_holo_dark=0x7f02000a;
        public static final int item_feed_list_bkg_selector=0x7f02000b;
        public static final int item_feed_list_bkg_selector_focused=0x7f02000c;
        public static final int item_feed_list_bkg_selector_pressed=0x7f02000d;
        public static final int cyvivik_logo=0x7f02000e;
        public static final int kt_action_bar_add_alt=0x7f02000f;
        public static final int kt_action_bar_add_normal=0x7f020010;
        public static final int kt_action_bar_compose_alt=0x7f020011;
        public static final int kt_action_bar_compose_normal=0x7f020012;
        public static final int kt_action_bar_edit_alt=0x7f020013;
        public static final int kt_action_bar_edit_normal=0x7f020014;
        public static final int kt_action_bar_export_alt=0x7f020015;
        public static final int kt_action_bar_export_normal=0x7f020016;
        public static final int kt_action_bar_home=0x7f020017;
        public static final int kt_action_bar_home_alt=0x7f020018;
        public static final int kt_action_bar_home_normal=0x7f020019;
        public static final int kt_action_bar_item=0x7f02001a;
        public static final int kt_action_bar_item_focused=0x7f02001b;
        public static final int kt_action_bar_item_pressed=0x7f02001c;
        public static final int kt_action_bar_locate_alt=0x7f02001d;
        public static final int kt_action_bar_locate_myself_alt=0x7f02001e;
        public static final int kt_action_bar_locate_myself_normal=0x7f02001f;
        public static final int kt_action_bar_locate_normal=0x7f020020;
        public static final int kt_action_bar_refresh_alt=0x7f020021;
        public static final int kt_action_bar_refresh_normal=0x7f020022;
        public static final int kt_action_bar_search_alt=0x7f020023;
        public static final int kt_action_bar_search_normal=0x7f020024;
        public static final int kt_action_bar_share_alt=0x7f020025;
        public static final int kt_action_bar_share_normal=0x7f020026;
        public static final int kt_action_bar_sort_by_size_alt=0x7f020027;
        public static final int kt_action_bar_sort_by_size_normal=0x7f020028;
        public static final int kt_action_bar_star_alt=0x7f020029;
        public static final int kt_action_bar_star_normal=0x7f02002a;
        public static final int kt_action_bar_take_photo_alt=0x7f02002b;
        public static final int kt_action_bar_take_photo_normal=0x7f02002c;
        public static final int kt_action_bar_talk_alt=0x7f02002d;
        public static final int kt_action_bar_talk_normal=0x7f02002e;
        public static final int ktwebactivity_arrowleft=0x7f02002f;
        public static final int ktwebactivity_arrowright=0x7f020030;
        public static final int ktwebactivity_reload=0x7f020031;
        public static final int ktwebactivity_stop=0x7f020032;
        public static final int logo_splash=0x7f020033;
        public static final int nav_logo=0x7f020034;
        public static final int popup_change_size_arrow_down=0x7f020035;
        public static final int popup_change_size_arrow_up=0x7f020036;
        public static final int popup_change_size_bottom_frame=0x7f020037;
        public static final int popup_change_size_top_frame=0x7f020038;
        public static final int pulltorefresh_down_arrow=0x7f020039;
        public static final int pulltorefresh_up_arrow=0x7f02003a;
    }
    public static final class id {
        public static final int about_text=0x7f060006;
        public static final int activity_help_item=0x7f06002f;
        public static final int activity_help_list=0x7f060031;
        public static final int both=0x7f060002;
        public static final int gridview=0x7f060003;
        public static final int logo_title=0x7f060004;
        public static final int standard=0x7f060005;
        public static final int share_app_bt=0x7f060007;
        public static final int cyvivik_bt=0x7f060009;
        public static final int presse_citron_bt=0x7f060008;
        public static final int fragment_feed_item=0x7f06000a;
        public static final int feed_item_ad=0x7f06000b;
        public static final int fragment_feed_list=0x7f06000c;
        public static final int feed_list_ad=0x7f06000d;
        public static final int splashscreen=0x7f06000e;
        public static final int iv_logo_pc=0x7f06000f;
        public static final int iv_logo_cyvivik=0x7f060010;
        public static final int tv_version_name=0x7f060011;
        public static final int splash_ad=0x7f060012;
        public static final int feed_items_view_animator=0x7f060013;
        public static final int feed_items_loader=0x7f060014;
        public static final int feed_item_pager_view=0x7f060015;
        public static final int view_stub_help=0x7f060016;
        public static final int view_stub_help_tree=0x7f060017;
        public static final int pull_refresh_list=0x7f060018;
        public static final int empty=0x7f060019;
        public static final int loader=0x7f06001a;
        public static final int main_content=0x7f06001c;
        public static final int pc_action_bar=0x7f06001d;
        public static final int item_image=0x7f06001e;
        public static final int item_title=0x7f06001f;
        public static final int item_date=0x7f060020;
        public static final int item_article_preview=0x7f060021;
        public static final int kt_action_bar_item=0x7f060022;
        public static final int kt_action_bar_item_progress_bar=0x7f060023;
        public static final int kt_action_bar_home_item=0x7f060024;
        public static final int kt_action_bar_title=0x7f060025;
        public static final int popup_change_size_bkg=0x7f060026;
        public static final int popup_change_size_arrow_up=0x7f060027;
        public static final int popup_change_size_arrow_down=0x7f06002b;
        public static final int popup_change_size_title=0x7f060028;
        public static final int popup_change_size_seekbar=0x7f060029;
        public static final int popup_change_size_value=0x7f06002a;
        public static final int pull_to_refresh_progress=0x7f06002c;
        public static final int pull_to_refresh_image=0x7f06002d;
        public static final int pull_to_refresh_text=0x7f06002e;
        public static final int help_pull_to_refresh_img=0x7f060030;
        public static final int pullDownFromTop=0x7f060000;
        public static final int pullUpFromBottom=0x7f060001;
        public static final int loading_more_feed_item=0x7f06001b;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_feed_item=0x7f030001;
        public static final int activity_feed_list=0x7f030002;
        public static final int activity_splashscreen=0x7f030003;
        public static final int fragment_feed_item=0x7f030004;
        public static final int fragment_feed_list=0x7f030005;
        public static final int generic_action_bar=0x7f030006;
        public static final int item_feed_list=0x7f030007;
        public static final int kt_action_bar_item_base=0x7f030008;
        public static final int kt_action_bar_item_divider=0x7f030009;
        public static final int kt_action_bar_item_loader=0x7f03000a;
        public static final int kt_action_bar_logo_item=0x7f03000b;
        public static final int kt_action_bar_logo_title=0x7f03000c;
        public static final int kt_action_bar_normal=0x7f03000d;
        public static final int popup_changing_size=0x7f03000e;
        public static final int pull_to_refresh_header=0x7f03000f;
        public static final int view_stub_help_feed_item=0x7f030010;
        public static final int view_stub_help_feed_list=0x7f030011;
    }
    public static final class string {
        public static final int about_bt=0x7f070027;
        public static final int about_text=0x7f070026;
        public static final int about_title=0x7f070025;
        public static final int app_name=0x7f070014;
        public static final int desc_item_feed_list_default_image=0x7f070017;
        public static final int desc_logo_cyvivik=0x7f070031;
        public static final int desc_logo_presse_citron=0x7f070030;
        public static final int desc_popup_change_size_arrow_down=0x7f070024;
        public static final int desc_popup_change_size_arrow_up=0x7f070023;
        public static final int edition_text=0x7f070029;
        public static final int edition_title=0x7f070028;
        public static final int feed_item_no_content=0x7f07001f;
        public static final int feed_item_template=0x7f07001e;
        public static final int help_pull_to_refresh=0x7f07001d;
        public static final int help_slide_feed_item=0x7f070021;
        public static final int cyvivik_text=0x7f07002b;
        public static final int cyvivik_title=0x7f07002a;
        public static final int kt_action_bar_add=0x7f070010;
        public static final int kt_action_bar_app_name=0x7f070004;
        public static final int kt_action_bar_compose=0x7f070008;
        public static final int kt_action_bar_edit=0x7f07000f;
        public static final int kt_action_bar_export=0x7f070009;
        public static final int kt_action_bar_go_home=0x7f070005;
        public static final int kt_action_bar_locate=0x7f07000e;
        public static final int kt_action_bar_locate_myself=0x7f070013;
        public static final int kt_action_bar_pick_photo=0x7f07000d;
        public static final int kt_action_bar_refresh=0x7f07000b;
        public static final int kt_action_bar_search=0x7f070006;
        public static final int kt_action_bar_share=0x7f07000a;
        public static final int kt_action_bar_sort_by_size=0x7f070012;
        public static final int kt_action_bar_star=0x7f070011;
        public static final int kt_action_bar_take_photo=0x7f07000c;
        public static final int kt_action_bar_talk=0x7f070007;
        public static final int loading_in_progress=0x7f07001a;
        public static final int loading_more_feed_item=0x7f070016;
        public static final int no_activity_found_handle=0x7f07002c;
        public static final int no_item=0x7f070015;
        public static final int popup_change_size_title=0x7f070022;
        public static final int pull_to_load=0x7f07001b;
        public static final int pull_to_refresh_pull_label=0x7f070000;
        public static final int pull_to_refresh_refreshing_label=0x7f070002;
        public static final int pull_to_refresh_release_label=0x7f070001;
        public static final int pull_to_refresh_tap_label=0x7f070003;
        public static final int release_to_load=0x7f07001c;
        public static final int share_app_subject=0x7f07002d;
        public static final int share_app_text=0x7f07002e;
        public static final int share_chooser=0x7f07002f;
        public static final int share_feed_item_text=0x7f070020;
        public static final int toast_no_connection=0x7f070019;
        public static final int toast_sync_error=0x7f070018;
    }
    public static final class style {
        public static final int FeedgetMobile=0x7f0a0000;
        public static final int FeedgetMobile_Widget=0x7f0a0001;
        public static final int FeedgetMobile_Widget_KTActionBarView=0x7f0a0002;
        public static final int FeedgetMobile_Widget_KTActionBarView_Logo=0x7f0a0003;
        public static final int FeedgetMobile_Widget_KTActionBarView_Logo_Divider=0x7f0a0004;
        public static final int FeedgetMobile_Widget_KTActionBarView_Title=0x7f0a0005;
        public static final int FeedgetMobile_Widget_KTActionBarView_Item=0x7f0a0006;
        public static final int FeedgetMobile_Widget_KTActionBarView_Item_Divider=0x7f0a0007;
        public static final int PC=0x7f0a0009;
        public static final int PC_Splashscreen=0x7f0a000a;
        public static final int PC_Splashscreen_LogoPresseCitron=0x7f0a000b;
        public static final int PC_Splashscreen_LogoCyvivik=0x7f0a000c;
        public static final int PC_Splashscreen_VersionName=0x7f0a000d;
        public static final int PC_Splashscreen_Ad=0x7f0a000e;
        public static final int PC_PullToRefresh=0x7f0a000f;
        public static final int PC_Empty=0x7f0a0010;
        public static final int PC_MoreArticle=0x7f0a0011;
        public static final int PC_Ad=0x7f0a0012;
        public static final int PC_ItemFeedList=0x7f0a0013;
        public static final int PC_ItemFeedList_Row=0x7f0a0014;
        public static final int PC_ItemFeedList_Title=0x7f0a0015;
        public static final int PC_ItemFeedList_Enclosure=0x7f0a0016;
        public static final int PC_ItemFeedList_Date=0x7f0a0017;
        public static final int PC_ItemFeedList_Preview=0x7f0a0018;
        public static final int PC_FeedItem=0x7f0a0019;
        public static final int PC_FeedItem_Flipper=0x7f0a001a;
        public static final int PC_Loader=0x7f0a001b;
        public static final int PC_Animation=0x7f0a001c;
        public static final int PC_Animation_PopDown=0x7f0a001d;
        public static final int PC_Animation_PopDown_Left=0x7f0a001e;
        public static final int PC_Animation_PopDown_Right=0x7f0a001f;
        public static final int PC_Animation_PopDown_Center=0x7f0a0020;
        public static final int PC_Animation_PopUp=0x7f0a0021;
        public static final int PC_Animation_PopUp_Left=0x7f0a0022;
        public static final int PC_Animation_PopUp_Right=0x7f0a0023;
        public static final int PC_Animation_PopUp_Center=0x7f0a0024;
        public static final int PC_About=0x7f0a0025;
        public static final int PC_About_Header=0x7f0a0026;
        public static final int PC_About_Text=0x7f0a0027;
        public static final int PC_About_Text_Linkable=0x7f0a0028;
        public static final int PC_About_Button=0x7f0a0029;
        public static final int PC_About_Button_ShareApp=0x7f0a002a;
        public static final int PC_About_Button_Logos=0x7f0a002b;
        public static final int Theme_FeedgetMobile_Widget_KTActionBarView=0x7f0a0008;
        public static final int Theme_PresseCitronTheme=0x7f0a002c;
    }
    public static final class styleable {
        public static final int KTActionBarView_type=0x00000000;
        public static final int KTActionBarView_homeDrawable=0x00000001;
        public static final int KTActionBarView_homeClickEnabled=0x00000002;
        public static final int[] KTActionBarView = {
            0x7f010022, 0x7f010023, 0x7f010024
        };
        public static final int PullToRefresh_adapterViewBackground=0x00000000;
        public static final int PullToRefresh_headerBackground=0x00000001;
        public static final int PullToRefresh_headerTextColor=0x00000002;
        public static final int PullToRefresh_mode=0x00000003;
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
    }
    public static final class xml {
        public static final int feedlist=0x7f050000;
    }
}
