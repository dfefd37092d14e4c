package com.calrelor.ginger;

/** Auto-generated resource identifiers. */
public final class R {

    public static final class anim {
        public static final int bubble_anim=0x7f040000;
        public static final int fade_in=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int focus_anim=0x7f040003;
        public static final int group_card_focus=0x7f040004;
        public static final int layout_animation_row_left_slide=0x7f040005;
        public static final int layout_animation_row_right_slide=0x7f040006;
        public static final int push_down_in=0x7f040007;
        public static final int push_down_out=0x7f040008;
        public static final int push_up_in=0x7f040009;
        public static final int push_up_out=0x7f04000a;
        public static final int scale_in=0x7f04000b;
        public static final int scale_out=0x7f04000c;
        public static final int slide_left=0x7f04000d;
        public static final int slide_right=0x7f04000e;
        public static final int umeng_socialize_fade_in=0x7f04000f;
        public static final int umeng_socialize_fade_out=0x7f040010;
        public static final int umeng_socialize_shareboard_animation_in=0x7f040011;
        public static final int umeng_socialize_shareboard_animation_out=0x7f040012;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f040013;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f040014;
    }

    public static final class array {
        public static final int contact_share_method_array=0x7f090000;
        public static final int image_source_array=0x7f090001;
    }

    public static final class attr {
        public static final int actualImageScaleType=0x7f01001e;
        public static final int backgroundImage=0x7f01001f;
        public static final int cardBackgroundColor=0x7f010003;
        public static final int cardCornerRadius=0x7f010004;
        public static final int cardElevation=0x7f010005;
        public static final int cardMaxElevation=0x7f010006;
        public static final int cardPreventCornerOverlap=0x7f010008;
        public static final int cardUseCompatPadding=0x7f010007;
        public static final int content=0x7f010032;
        public static final int contentPadding=0x7f010009;
        public static final int contentPaddingBottom=0x7f01000d;
        public static final int contentPaddingLeft=0x7f01000a;
        public static final int contentPaddingRight=0x7f01000b;
        public static final int contentPaddingTop=0x7f01000c;
        public static final int cropImageStyle=0x7f010000;
        public static final int fadeDuration=0x7f010013;
        public static final int failureImage=0x7f010019;
        public static final int failureImageScaleType=0x7f01001a;
        public static final int gif=0x7f01002b;
        public static final int gifViewStyle=0x7f010012;
        public static final int highlightColor=0x7f01000e;
        public static final int hint=0x7f010001;
        public static final int icon=0x7f010002;
        public static final int itemDescription=0x7f010033;
        public static final int label=0x7f010031;
        public static final int layoutManager=0x7f01002d;
        public static final int overlayImage=0x7f010020;
        public static final int paused=0x7f01002c;
        public static final int placeholderImage=0x7f010015;
        public static final int placeholderImageScaleType=0x7f010016;
        public static final int pressedStateOverlayImage=0x7f010021;
        public static final int progressBarAutoRotateInterval=0x7f01001d;
        public static final int progressBarImage=0x7f01001b;
        public static final int progressBarImageScaleType=0x7f01001c;
        public static final int retryImage=0x7f010017;
        public static final int retryImageScaleType=0x7f010018;
        public static final int reverseLayout=0x7f01002f;
        public static final int roundAsCircle=0x7f010022;
        public static final int roundBottomLeft=0x7f010027;
        public static final int roundBottomRight=0x7f010026;
        public static final int roundTopLeft=0x7f010024;
        public static final int roundTopRight=0x7f010025;
        public static final int roundWithOverlayColor=0x7f010028;
        public static final int roundedCornerRadius=0x7f010023;
        public static final int roundingBorderColor=0x7f01002a;
        public static final int roundingBorderWidth=0x7f010029;
        public static final int showCircle=0x7f010010;
        public static final int showHandles=0x7f010011;
        public static final int showThirds=0x7f01000f;
        public static final int spanCount=0x7f01002e;
        public static final int stackFromEnd=0x7f010030;
        public static final int viewAspectRatio=0x7f010014;
    }

    public static final class color {
        public static final int actionbar_bg=0x7f080001;
        public static final int actionbar_bg_dark=0x7f080002;
        public static final int actionbar_bg_light=0x7f080003;
        public static final int actionbar_textbtn_highlight_color=0x7f080046;
        public static final int actionbar_textbtn_normal_color=0x7f080047;
        public static final int alert_bn_nomal=0x7f080004;
        public static final int alert_bn_pressed=0x7f080005;
        public static final int app_theme_color=0x7f080006;
        public static final int bg_grey_dark=0x7f080007;
        public static final int bg_grey_light=0x7f080008;
        public static final int bg_grey_normal=0x7f080009;
        public static final int black=0x7f08000a;
        public static final int black_btn_text_color=0x7f080048;
        public static final int blue_bg=0x7f08000b;
        public static final int blue_txt=0x7f08000c;
        public static final int btn_disable=0x7f08000d;
        public static final int btn_normal=0x7f08000e;
        public static final int btn_press=0x7f08000f;
        public static final int card_msg_color_1=0x7f080010;
        public static final int card_msg_color_2=0x7f080011;
        public static final int card_msg_color_3=0x7f080012;
        public static final int card_msg_color_4=0x7f080013;
        public static final int cardview_dark_background=0x7f080014;
        public static final int cardview_light_background=0x7f080015;
        public static final int cardview_shadow_end_color=0x7f080016;
        public static final int cardview_shadow_start_color=0x7f080017;
        public static final int chat_bg_color=0x7f080018;
        public static final int crop__button_bar=0x7f080019;
        public static final int crop__button_text=0x7f08001a;
        public static final int crop__selector_focused=0x7f08001b;
        public static final int crop__selector_pressed=0x7f080000;
        public static final int divider_grey=0x7f08001c;
        public static final int divider_theme=0x7f08001d;
        public static final int grey_dark=0x7f08001e;
        public static final int grey_light=0x7f08001f;
        public static final int grey_normal=0x7f080020;
        public static final int grey_press=0x7f080021;
        public static final int greywhite_btn_text_color=0x7f080049;
        public static final int group_card_bottom_color_1=0x7f080022;
        public static final int group_card_bottom_color_2=0x7f080023;
        public static final int group_card_bottom_color_3=0x7f080024;
        public static final int group_card_bottom_color_4=0x7f080025;
        public static final int group_card_bottom_color_5=0x7f080026;
        public static final int group_card_bottom_color_6=0x7f080027;
        public static final int group_permission_blue=0x7f080028;
        public static final int group_permission_normal=0x7f080029;
        public static final int group_permission_red=0x7f08002a;
        public static final int light_black_alpha=0x7f08002b;
        public static final int light_white_alpha=0x7f08002c;
        public static final int lightwhite_btn_text_color=0x7f08004a;
        public static final int menu_background=0x7f08002d;
        public static final int normal_page_bg=0x7f08002e;
        public static final int search_highlight=0x7f08002f;
        public static final int semitransparent=0x7f080030;
        public static final int statusbar_bg=0x7f080031;
        public static final int tag_hate_bg_color=0x7f080032;
        public static final int tag_like_bg_color=0x7f080033;
        public static final int tb_munion_item_force=0x7f080034;
        public static final int transparent=0x7f080035;
        public static final int txt_normal=0x7f080036;
        public static final int umeng_socialize_color_group=0x7f080037;
        public static final int umeng_socialize_comments_bg=0x7f080038;
        public static final int umeng_socialize_divider=0x7f080039;
        public static final int umeng_socialize_edit_bg=0x7f08003a;
        public static final int umeng_socialize_grid_divider_line=0x7f08003b;
        public static final int umeng_socialize_list_item_bgcolor=0x7f08003c;
        public static final int umeng_socialize_list_item_textcolor=0x7f08003d;
        public static final int umeng_socialize_text_friends_list=0x7f08003e;
        public static final int umeng_socialize_text_share_content=0x7f08003f;
        public static final int umeng_socialize_text_time=0x7f080040;
        public static final int umeng_socialize_text_title=0x7f080041;
        public static final int umeng_socialize_text_ucenter=0x7f080042;
        public static final int umeng_socialize_ucenter_bg=0x7f080043;
        public static final int white=0x7f080044;
        public static final int white_alpha=0x7f080045;
        public static final int white_btn_text_color=0x7f08004b;
    }

    public static final class dimen {
        public static final int action_button_min_width=0x7f070001;
        public static final int actionbar_height=0x7f070002;
        /**  Margin 
         */
        public static final int activity_horizontal_margin=0x7f070003;
        public static final int activity_vertical_margin=0x7f070004;
        public static final int ads_bar_height=0x7f070005;
        public static final int alert_text_width=0x7f070006;
        public static final int alphabet_size=0x7f070007;
        public static final int antion_bar_height=0x7f070008;
        /**  chat view 
         */
        public static final int avatar_radius=0x7f070009;
        public static final int bubble_translate_y=0x7f07000a;
        public static final int button_radius=0x7f07000b;
        /**  cardview 
         */
        public static final int cardview_compat_inset_shadow=0x7f07000c;
        public static final int cardview_default_elevation=0x7f07000d;
        public static final int cardview_default_radius=0x7f07000e;
        public static final int chat_footer_icon_size=0x7f07000f;
        public static final int chat_img_thumb_height=0x7f070010;
        public static final int chat_img_thumb_width=0x7f070011;
        public static final int chat_item_avatar_size=0x7f070012;
        public static final int chat_item_text_max_width=0x7f070013;
        public static final int chat_richtext_thumb_height=0x7f070014;
        public static final int chat_richtext_thumb_width=0x7f070015;
        public static final int common_text_size=0x7f070016;
        /**  contact list 
         */
        public static final int contact_item_section_height=0x7f070017;
        public static final int contactbook_btn_top_margin=0x7f070018;
        public static final int contactbook_img_top_margin=0x7f070019;
        public static final int contactbook_result_not_joined_item_height=0x7f07001a;
        public static final int contactbook_txt_top_margin=0x7f07001b;
        /**  conversation list 
         */
        public static final int conversation_item_avatar_area_height=0x7f07001c;
        public static final int conversation_item_avatar_area_width=0x7f07001d;
        public static final int conversation_item_avatar_size=0x7f07001e;
        public static final int crop__bar_height=0x7f070000;
        public static final int divider_normal=0x7f07001f;
        public static final int divider_thick=0x7f070020;
        public static final int divider_thin=0x7f070021;
        public static final int drawable_padding=0x7f070022;
        public static final int group_card_radius=0x7f070023;
        public static final int group_info_count_size=0x7f070024;
        public static final int icon_size_l=0x7f070025;
        public static final int icon_size_m=0x7f070026;
        public static final int icon_size_ml=0x7f070027;
        public static final int icon_size_s=0x7f070028;
        /**  Image Radius 
         */
        public static final int img_radius=0x7f070029;
        public static final int item_height_large=0x7f07002a;
        public static final int item_height_normal=0x7f07002b;
        public static final int item_height_small=0x7f07002c;
        public static final int item_height_tiny=0x7f07002d;
        public static final int item_height_xl=0x7f07002e;
        public static final int item_height_xsmall=0x7f07002f;
        public static final int item_height_xxl=0x7f070030;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f070031;
        public static final int map_height=0x7f070032;
        public static final int menu_width=0x7f070033;
        public static final int my_qrcode_size=0x7f070034;
        public static final int padding_large=0x7f070035;
        public static final int padding_normal=0x7f070036;
        public static final int padding_small=0x7f070037;
        public static final int padding_text=0x7f070038;
        public static final int padding_xlarge=0x7f070039;
        public static final int padding_xsmall=0x7f07003a;
        public static final int qrcode_frame_width=0x7f07003b;
        public static final int setting_item_height=0x7f07003c;
        /**  settings 
         */
        public static final int setting_item_vertical_margin=0x7f07003d;
        public static final int setting_margin=0x7f07003e;
        public static final int setting_text_size=0x7f07003f;
        /**  Button 
         */
        public static final int small_button_height=0x7f070040;
        public static final int small_button_radius=0x7f070041;
        public static final int spinner_navigation_item_width=0x7f070042;
        public static final int stroke_width=0x7f070043;
        public static final int switch_border_width=0x7f070044;
        public static final int switch_height=0x7f070045;
        public static final int switch_width=0x7f070046;
        public static final int tab_view_indicator_bar_height=0x7f070047;
        public static final int table_view_sumary_width=0x7f070048;
        public static final int tag_big_icon_height=0x7f070049;
        public static final int tag_big_icon_size=0x7f07004a;
        public static final int tag_selected_bar_height=0x7f07004b;
        public static final int tag_selected_bar_margin=0x7f07004c;
        public static final int tag_selected_bar_width=0x7f07004d;
        public static final int tag_selected_item_width=0x7f07004e;
        public static final int tag_small_icon_size=0x7f07004f;
        public static final int textsize_l=0x7f070050;
        public static final int textsize_m=0x7f070051;
        public static final int textsize_s=0x7f070052;
        public static final int textsize_xl=0x7f070053;
        public static final int textsize_xs=0x7f070054;
        public static final int umeng_socialize_pad_window_height=0x7f070055;
        public static final int umeng_socialize_pad_window_width=0x7f070056;
        public static final int userinfo_avatar_margin=0x7f070057;
        public static final int userinfo_avatar_size=0x7f070058;
        public static final int userinfo_bg_height=0x7f070059;
        public static final int userinfo_bg_height_large=0x7f07005a;
        public static final int userinfo_margin=0x7f07005b;
        public static final int video_item_avatar_size=0x7f07005c;
    }

    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int about_1=0x7f020001;
        public static final int about_10=0x7f020002;
        public static final int about_11=0x7f020003;
        public static final int about_12=0x7f020004;
        public static final int about_13=0x7f020005;
        public static final int about_14=0x7f020006;
        public static final int about_15=0x7f020007;
        public static final int about_16=0x7f020008;
        public static final int about_2=0x7f020009;
        public static final int about_3=0x7f02000a;
        public static final int about_4=0x7f02000b;
        public static final int about_5=0x7f02000c;
        public static final int about_6=0x7f02000d;
        public static final int about_7=0x7f02000e;
        public static final int about_8=0x7f02000f;
        public static final int about_9=0x7f020010;
        public static final int about_bg=0x7f020011;
        public static final int about_cloud=0x7f020012;
        public static final int about_icon=0x7f020013;
        public static final int action_bar_bg_white=0x7f020014;
        public static final int action_bar_bg_yellow=0x7f020015;
        /**  actionbar 
         */
        public static final int actionbar_back_button=0x7f020016;
        public static final int actionbar_item_bg=0x7f020017;
        public static final int actionbar_setting_icon=0x7f020018;
        public static final int app_icon=0x7f020019;
        public static final int aquarius=0x7f02001a;
        public static final int aries=0x7f02001b;
        public static final int avatar_icon_default=0x7f02001c;
        public static final int base_theme_bg=0x7f02001d;
        public static final int bubble1=0x7f02001e;
        public static final int bubble2=0x7f02001f;
        public static final int bubble3=0x7f020020;
        public static final int bubble_1=0x7f020021;
        public static final int bubble_2=0x7f020022;
        public static final int bubble_3=0x7f020023;
        public static final int bubble_4=0x7f020024;
        public static final int bubble_5=0x7f020025;
        public static final int button_border_selector=0x7f020026;
        public static final int button_circle_selector=0x7f020027;
        public static final int button_selector=0x7f020028;
        public static final int button_selector_white=0x7f020029;
        public static final int cancel=0x7f02002a;
        public static final int cancer=0x7f02002b;
        public static final int capricorn=0x7f02002c;
        public static final int card=0x7f02002d;
        public static final int chatfooter_more=0x7f02002e;
        /**  chat item bg 
         */
        public static final int chatroom_bubble_me=0x7f02002f;
        public static final int chatroom_bubble_other=0x7f020030;
        /**  chat view icon 
         */
        public static final int chatroom_close_icon=0x7f020031;
        /**  chat item icon 
         */
        public static final int chatroom_icon_bakcground=0x7f020032;
        public static final int chatroom_input_shape=0x7f020033;
        /**  chat item bg 
         */
        public static final int chatroom_media_bubble_me=0x7f020034;
        public static final int chatroom_media_bubble_other=0x7f020035;
        public static final int chatroom_pic_icon=0x7f020036;
        public static final int chatroom_puzzle_icon=0x7f020037;
        public static final int chatroom_send_button=0x7f020038;
        public static final int chatroom_video_icon=0x7f020039;
        public static final int circle_border_btn=0x7f02003a;
        public static final int circle_btn=0x7f02003b;
        public static final int clear_btn_bg=0x7f02003c;
        public static final int clear_btn_normal=0x7f02003d;
        public static final int clear_btn_pressed=0x7f02003e;
        public static final int coming_soon=0x7f02003f;
        /**  General 
         */
        public static final int common_arrow_down=0x7f020040;
        public static final int common_arrow_up=0x7f020041;
        public static final int common_badge_background=0x7f020042;
        public static final int common_badge_background_small=0x7f020043;
        public static final int common_input_background=0x7f020044;
        public static final int common_selected_icon=0x7f020045;
        public static final int contact_accept_button_background=0x7f020046;
        public static final int contact_list_tab_bg=0x7f020047;
        public static final int contact_new=0x7f020048;
        public static final int crop__divider=0x7f020049;
        public static final int crop__ic_cancel=0x7f02004a;
        public static final int crop__ic_done=0x7f02004b;
        public static final int crop__selectable_background=0x7f02004c;
        public static final int crop__texture=0x7f02004d;
        public static final int crop__tile=0x7f02004e;
        public static final int dice=0x7f02004f;
        public static final int dice_1=0x7f020050;
        public static final int dice_2=0x7f020051;
        public static final int dice_3=0x7f020052;
        public static final int dice_4=0x7f020053;
        public static final int dice_5=0x7f020054;
        public static final int dice_6=0x7f020055;
        public static final int dice_thumb=0x7f020056;
        public static final int done=0x7f020057;
        public static final int dot_dark=0x7f020058;
        public static final int dot_normal=0x7f020059;
        public static final int edit_text_bg=0x7f02005a;
        public static final int emoji_angry=0x7f02005b;
        public static final int emoji_angry_thumb=0x7f02005c;
        public static final int emoji_bar_item_bg=0x7f02005d;
        public static final int emoji_bar_item_bg_selected=0x7f02005e;
        public static final int emoji_dizzy=0x7f02005f;
        public static final int emoji_dizzy_thumb=0x7f020060;
        public static final int emoji_fav_icon=0x7f020061;
        public static final int emoji_ginger_icon=0x7f020062;
        public static final int emoji_hello=0x7f020063;
        public static final int emoji_hello_thumb=0x7f020064;
        public static final int emoji_icon_normal=0x7f020065;
        public static final int emoji_icon_selected=0x7f020066;
        public static final int emoji_kiss=0x7f020067;
        public static final int emoji_kiss_thumb=0x7f020068;
        public static final int emoji_laugh=0x7f020069;
        public static final int emoji_laugh_thumb=0x7f02006a;
        public static final int emoji_nosebleed=0x7f02006b;
        public static final int emoji_nosebleed_thumb=0x7f02006c;
        public static final int emoji_shallot_icon=0x7f02006d;
        public static final int emoji_spit=0x7f02006e;
        public static final int emoji_spit_thumb=0x7f02006f;
        public static final int emoji_sweat=0x7f020070;
        public static final int emoji_sweat_thumb=0x7f020071;
        public static final int female_icon=0x7f020072;
        public static final int footer_bg_white=0x7f020073;
        public static final int gemini=0x7f020074;
        public static final int ginger=0x7f020075;
        public static final int grid_item_selector=0x7f020076;
        /**  Group 
         */
        public static final int group_avatar_icon=0x7f020077;
        public static final int group_avatar_shape=0x7f020078;
        public static final int group_card_bg=0x7f020079;
        public static final int group_card_bottom_bg_1=0x7f02007a;
        public static final int group_card_bottom_bg_2=0x7f02007b;
        public static final int group_card_bottom_bg_3=0x7f02007c;
        public static final int group_card_bottom_bg_4=0x7f02007d;
        public static final int group_card_bottom_bg_5=0x7f02007e;
        public static final int group_card_bottom_bg_6=0x7f02007f;
        public static final int group_card_bubble=0x7f020080;
        public static final int group_card_chat=0x7f020081;
        public static final int group_card_create_button=0x7f020082;
        public static final int group_card_owner_mask=0x7f020083;
        public static final int group_card_shape_bg=0x7f020084;
        public static final int group_card_start_left=0x7f020085;
        public static final int group_card_start_right=0x7f020086;
        public static final int group_create_attr_background=0x7f020087;
        public static final int group_create_attr_left=0x7f020088;
        public static final int group_create_attr_right=0x7f020089;
        public static final int group_create_avatar=0x7f02008a;
        public static final int group_create_avatar_bottom=0x7f02008b;
        public static final int group_create_avatar_icon=0x7f02008c;
        public static final int group_create_bottom=0x7f02008d;
        public static final int group_create_bubble_left=0x7f02008e;
        public static final int group_create_bubble_right=0x7f02008f;
        public static final int group_create_change_button_background=0x7f020090;
        public static final int group_create_input_diver=0x7f020091;
        public static final int group_create_menu_icon=0x7f020092;
        public static final int group_create_microphone_icon=0x7f020093;
        public static final int group_create_tag_background=0x7f020094;
        public static final int group_create_tag_background_selected=0x7f020095;
        public static final int group_create_title_left=0x7f020096;
        public static final int group_create_title_right=0x7f020097;
        public static final int group_create_top=0x7f020098;
        public static final int group_info_arrow=0x7f020099;
        public static final int group_info_female_bg=0x7f02009a;
        public static final int group_info_male_bg=0x7f02009b;
        public static final int group_member_item=0x7f02009c;
        public static final int group_member_item_selected=0x7f02009d;
        public static final int group_name_input_bg=0x7f02009e;
        public static final int group_name_left_icon=0x7f02009f;
        public static final int group_name_right_icon=0x7f0200a0;
        public static final int group_permission_icon=0x7f0200a1;
        public static final int group_profile_icon=0x7f0200a2;
        public static final int group_profile_member_item_owner_bg=0x7f0200a3;
        public static final int group_tips_dialog_title=0x7f0200a4;
        public static final int group_welcome_bg=0x7f0200a5;
        public static final int group_welcome_icon=0x7f0200a6;
        public static final int hate_tag_bg=0x7f0200a7;
        public static final int hate_tag_selector=0x7f0200a8;
        public static final int hate_tag_shape=0x7f0200a9;
        /**  Button 
         */
        public static final int home_add_button=0x7f0200aa;
        public static final int home_background=0x7f0200ab;
        public static final int home_bubble=0x7f0200ac;
        public static final int home_button=0x7f0200ad;
        public static final int home_divier=0x7f0200ae;
        public static final int home_join_button=0x7f0200af;
        /**  Home View 
         */
        public static final int home_masking=0x7f0200b0;
        public static final int home_masking_small=0x7f0200b1;
        public static final int home_more_button=0x7f0200b2;
        public static final int home_search_button=0x7f0200b3;
        public static final int home_search_icon=0x7f0200b4;
        public static final int home_search_input_background=0x7f0200b5;
        /**  Login and Reg 
         */
        public static final int init_background=0x7f0200b6;
        public static final int init_cloud=0x7f0200b7;
        public static final int init_icon=0x7f0200b8;
        public static final int item_selector=0x7f0200b9;
        public static final int leo=0x7f0200ba;
        public static final int libra=0x7f0200bb;
        public static final int like_tag_bg=0x7f0200bc;
        public static final int like_tag_selector=0x7f0200bd;
        public static final int like_tag_shape=0x7f0200be;
        public static final int line_divider=0x7f0200bf;
        public static final int list_dialog_item_selector=0x7f0200c0;
        public static final int list_divider=0x7f0200c1;
        public static final int lock=0x7f0200c2;
        public static final int login_input_background=0x7f0200c3;
        public static final int login_input_diver=0x7f0200c4;
        public static final int login_input_lock_icon=0x7f0200c5;
        public static final int login_input_people_icon=0x7f0200c6;
        public static final int male_icon=0x7f0200c7;
        public static final int menu_icon_contact=0x7f0200c8;
        /**  Message 
         */
        public static final int message_send_fail=0x7f0200c9;
        public static final int message_send_fail_mask=0x7f0200ca;
        public static final int message_send_fail_small=0x7f0200cb;
        public static final int message_silence_icon=0x7f0200cc;
        public static final int new_tag_bg=0x7f0200cd;
        public static final int persional_profile_icon=0x7f0200ce;
        /**  picker 
         */
        public static final int pick_title=0x7f0200cf;
        public static final int pintu_teacher_arrow=0x7f0200d0;
        public static final int pisces=0x7f0200d1;
        public static final int progress_large_holo=0x7f0200d2;
        public static final int progress_medium_holo=0x7f0200d3;
        public static final int progress_small_holo=0x7f0200d4;
        /**  puzzle 
         */
        public static final int puzzle_bg=0x7f0200d5;
        public static final int puzzle_board=0x7f0200d6;
        public static final int puzzle_btn_normal=0x7f0200d7;
        public static final int puzzle_btn_pressed=0x7f0200d8;
        public static final int puzzle_button_selector=0x7f0200d9;
        public static final int puzzle_card_bg=0x7f0200da;
        public static final int puzzle_close=0x7f0200db;
        public static final int puzzle_logo=0x7f0200dc;
        public static final int puzzle_progress=0x7f0200dd;
        public static final int puzzle_progress_bg=0x7f0200de;
        public static final int puzzle_result_exist=0x7f0200df;
        public static final int puzzle_result_nothing=0x7f0200e0;
        public static final int puzzle_result_ok=0x7f0200e1;
        public static final int puzzle_story_bg=0x7f0200e2;
        public static final int puzzle_unlock=0x7f0200e3;
        public static final int pwd_checkbox_bg=0x7f0200e4;
        public static final int pwd_checkbox_checked=0x7f0200e5;
        public static final int pwd_checkbox_normal=0x7f0200e6;
        /**  Questions 
         */
        public static final int question_angle=0x7f0200e7;
        public static final int question_book=0x7f0200e8;
        public static final int question_button_circle_normal=0x7f0200e9;
        public static final int question_button_circle_selected=0x7f0200ea;
        public static final int question_light=0x7f0200eb;
        public static final int question_next_normal=0x7f0200ec;
        public static final int question_next_pressed=0x7f0200ed;
        public static final int question_next_selector=0x7f0200ee;
        public static final int question_ok_normal=0x7f0200ef;
        public static final int question_ok_pressed=0x7f0200f0;
        public static final int question_ok_selector=0x7f0200f1;
        public static final int queue_gif=0x7f0200f2;
        public static final int queue_tooltipbox=0x7f0200f3;
        public static final int reg_avatar=0x7f0200f4;
        public static final int reg_female=0x7f0200f5;
        public static final int reg_male_icon=0x7f0200f6;
        public static final int result01_1=0x7f0200f7;
        public static final int result01_2=0x7f0200f8;
        public static final int result02_1=0x7f0200f9;
        public static final int result02_2=0x7f0200fa;
        public static final int result03_1=0x7f0200fb;
        public static final int result03_2=0x7f0200fc;
        public static final int result04_1=0x7f0200fd;
        public static final int result04_2=0x7f0200fe;
        public static final int result05_1=0x7f0200ff;
        public static final int result05_2=0x7f020100;
        public static final int result06_1=0x7f020101;
        public static final int result06_2=0x7f020102;
        public static final int result07_1=0x7f020103;
        public static final int result07_2=0x7f020104;
        public static final int result08_1=0x7f020105;
        public static final int result08_2=0x7f020106;
        public static final int result09_1=0x7f020107;
        public static final int result09_2=0x7f020108;
        public static final int result10_1=0x7f020109;
        public static final int result10_2=0x7f02010a;
        public static final int result_share_1=0x7f02010b;
        public static final int result_share_2=0x7f02010c;
        public static final int result_tooltipbox=0x7f02010d;
        public static final int sagittarius=0x7f02010e;
        public static final int scorpio=0x7f02010f;
        public static final int search_bar_bg=0x7f020110;
        /**  search 
         */
        public static final int search_bar_shape=0x7f020111;
        public static final int search_icon_big=0x7f020112;
        public static final int selected_icon=0x7f020113;
        public static final int send_icon=0x7f020114;
        public static final int settings_info_only_boy_bg=0x7f020115;
        public static final int settings_info_only_girl_bg=0x7f020116;
        public static final int settings_info_tag_bg=0x7f020117;
        /**  emoji 
         */
        public static final int shallot_guaibaobaolo=0x7f020118;
        public static final int shallot_guaibaobaolo_thumb=0x7f020119;
        public static final int shallot_liwo=0x7f02011a;
        public static final int shallot_liwo_thumb=0x7f02011b;
        public static final int shallot_maigemeng=0x7f02011c;
        public static final int shallot_maigemeng_thumb=0x7f02011d;
        public static final int shallot_ranbingluan=0x7f02011e;
        public static final int shallot_ranbingluan_thumb=0x7f02011f;
        public static final int shallot_xiaogongju=0x7f020120;
        public static final int shallot_xiaogongju_thumb=0x7f020121;
        public static final int shallot_xiaoku=0x7f020122;
        public static final int shallot_xiaoku_thumb=0x7f020123;
        public static final int shallot_xiasibaobao=0x7f020124;
        public static final int shallot_xiasibaobao_thumb=0x7f020125;
        public static final int shallot_zan=0x7f020126;
        public static final int shallot_zan_thumb=0x7f020127;
        public static final int shine=0x7f020128;
        public static final int spinner_16_inner_holo=0x7f020129;
        public static final int spinner_16_outer_holo=0x7f02012a;
        public static final int spinner_48_inner_holo=0x7f02012b;
        public static final int spinner_48_outer_holo=0x7f02012c;
        public static final int spinner_76_inner_holo=0x7f02012d;
        public static final int spinner_76_outer_holo=0x7f02012e;
        public static final int switch_bg=0x7f02012f;
        /**  settings 
         */
        public static final int switch_off=0x7f020130;
        public static final int switch_on=0x7f020131;
        /**  tab bar 
         */
        public static final int tabbar_home_button=0x7f020132;
        public static final int tabbar_home_button_selected=0x7f020133;
        public static final int tabbar_message_button=0x7f020134;
        public static final int tabbar_message_button_selected=0x7f020135;
        public static final int tabbar_profile_button=0x7f020136;
        public static final int tabbar_profile_button_selected=0x7f020137;
        /**  Tab 
         */
        public static final int tabview_item_bg=0x7f020138;
        public static final int tag_background=0x7f020139;
        public static final int tag_bg=0x7f02013a;
        public static final int tag_cat=0x7f02013b;
        public static final int tag_change_background=0x7f02013c;
        public static final int tag_delete=0x7f02013d;
        public static final int tag_ginger=0x7f02013e;
        public static final int tag_item_1_bg=0x7f02013f;
        public static final int tag_item_2_bg=0x7f020140;
        public static final int tag_item_3_bg=0x7f020141;
        public static final int tag_item_4_bg=0x7f020142;
        public static final int tag_item_5_bg=0x7f020143;
        public static final int tag_robbit=0x7f020144;
        public static final int tag_selected_tag_background=0x7f020145;
        public static final int taurus=0x7f020146;
        /**  Tb_Ad 
         */
        public static final int tb_munion_icon=0x7f020147;
        public static final int tb_munion_item_selector=0x7f020148;
        public static final int time_shape=0x7f020149;
        public static final int toast_bg=0x7f02014a;
        public static final int topicon_more_normal=0x7f02014b;
        public static final int umeng_common_gradient_green=0x7f02014c;
        public static final int umeng_common_gradient_orange=0x7f02014d;
        public static final int umeng_common_gradient_red=0x7f02014e;
        public static final int umeng_socialize_douban_off=0x7f02014f;
        public static final int umeng_socialize_douban_on=0x7f020150;
        public static final int umeng_socialize_qq_off=0x7f020151;
        public static final int umeng_socialize_qq_on=0x7f020152;
        public static final int umeng_socialize_qzone_off=0x7f020153;
        public static final int umeng_socialize_qzone_on=0x7f020154;
        public static final int umeng_socialize_renren_off=0x7f020155;
        public static final int umeng_socialize_renren_on=0x7f020156;
        public static final int umeng_socialize_shareboard_item_background=0x7f020157;
        public static final int umeng_socialize_sina_off=0x7f020158;
        public static final int umeng_socialize_sina_on=0x7f020159;
        public static final int umeng_socialize_tx_off=0x7f02015a;
        public static final int umeng_socialize_tx_on=0x7f02015b;
        public static final int umeng_socialize_wechat=0x7f02015c;
        public static final int umeng_socialize_wechat_gray=0x7f02015d;
        public static final int umeng_socialize_wxcircle=0x7f02015e;
        public static final int umeng_socialize_wxcircle_gray=0x7f02015f;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020160;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020161;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020162;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020163;
        public static final int umeng_update_btn_check_on_holo_light=0x7f020164;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020165;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020166;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020167;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020168;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020169;
        public static final int umeng_update_button_check_selector=0x7f02016a;
        public static final int umeng_update_button_close_bg_selector=0x7f02016b;
        public static final int umeng_update_button_ok_bg_focused=0x7f02016c;
        public static final int umeng_update_button_ok_bg_normal=0x7f02016d;
        public static final int umeng_update_button_ok_bg_selector=0x7f02016e;
        public static final int umeng_update_button_ok_bg_tap=0x7f02016f;
        public static final int umeng_update_close_bg_normal=0x7f020170;
        public static final int umeng_update_close_bg_tap=0x7f020171;
        public static final int umeng_update_dialog_bg=0x7f020172;
        public static final int umeng_update_title_bg=0x7f020173;
        public static final int umeng_update_wifi_disable=0x7f020174;
        public static final int unread_shape=0x7f020175;
        public static final int user_info_add_button=0x7f020176;
        public static final int user_info_avatar_bg_cat=0x7f020177;
        public static final int user_info_avatar_bg_ginger=0x7f020178;
        public static final int user_info_avatar_bg_robot=0x7f020179;
        public static final int user_info_block_background_bottom=0x7f02017a;
        public static final int user_info_block_background_middle=0x7f02017b;
        public static final int user_info_block_background_top=0x7f02017c;
        public static final int user_info_buckle=0x7f02017d;
        public static final int user_info_chat_button=0x7f02017e;
        public static final int user_info_dislike=0x7f02017f;
        public static final int user_info_divider=0x7f020180;
        /**  User Info 
         */
        public static final int user_info_like=0x7f020181;
        public static final int user_info_mask_close=0x7f020182;
        public static final int user_info_mask_faraway=0x7f020183;
        public static final int user_info_mask_green=0x7f020184;
        public static final int user_info_mask_middle=0x7f020185;
        public static final int user_info_mask_samegroup=0x7f020186;
        public static final int user_info_match_close=0x7f020187;
        /**  Match Icon 
         */
        public static final int user_info_match_faraway=0x7f020188;
        public static final int user_info_match_middle=0x7f020189;
        public static final int user_info_scale=0x7f02018a;
        public static final int user_info_search_background=0x7f02018b;
        public static final int user_info_tag_background=0x7f02018c;
        public static final int user_info_top_view=0x7f02018d;
        public static final int user_info_xingzuo_icon=0x7f02018e;
        public static final int userinfo_left_bg_normal=0x7f02018f;
        public static final int userinfo_left_bg_robot=0x7f020190;
        public static final int userinfo_next_icon=0x7f020191;
        public static final int userinfo_right_bg_normal=0x7f020192;
        public static final int userinfo_right_bg_robot=0x7f020193;
        /**  Video View 
         */
        public static final int video_close_icon=0x7f020194;
        public static final int video_comment_background=0x7f020195;
        public static final int video_comment_close_icon=0x7f020196;
        public static final int video_comment_exit_icon=0x7f020197;
        public static final int video_comment_icon=0x7f020198;
        public static final int video_comment_icon_background=0x7f020199;
        public static final int video_comment_move_tips=0x7f02019a;
        public static final int video_comment_off=0x7f02019b;
        public static final int video_comment_on=0x7f02019c;
        public static final int video_comment_share_icon=0x7f02019d;
        public static final int video_comment_tips_icon=0x7f02019e;
        public static final int video_comment_tips_icon_small=0x7f02019f;
        public static final int video_entrance=0x7f0201a0;
        public static final int video_entrance_arrow=0x7f0201a1;
        public static final int video_icon=0x7f0201a2;
        public static final int video_ok_icon=0x7f0201a3;
        public static final int video_pg=0x7f0201a4;
        public static final int video_progress_background=0x7f0201a5;
        public static final int video_switch_icon=0x7f0201a6;
        public static final int video_take_button=0x7f0201a7;
        public static final int video_take_button_active=0x7f0201a8;
        public static final int video_take_top_background=0x7f0201a9;
        public static final int virgo=0x7f0201aa;
        public static final int welcome_bg=0x7f0201ab;
        public static final int welcome_input_box=0x7f0201ac;
        public static final int welcome_input_name=0x7f0201ad;
        public static final int welcome_tap1=0x7f0201ae;
        public static final int welcome_tap2=0x7f0201af;
        public static final int welcome_wording1=0x7f0201b0;
        public static final int welcome_wording2=0x7f0201b1;
        public static final int whatsnew_1_1=0x7f0201b2;
        public static final int whatsnew_1_2=0x7f0201b3;
        public static final int whatsnew_1_btn=0x7f0201b4;
        public static final int whatsnew_1_item_1=0x7f0201b5;
        public static final int whatsnew_1_item_2=0x7f0201b6;
        public static final int whatsnew_1_item_3=0x7f0201b7;
        public static final int whatsnew_1_item_4=0x7f0201b8;
        public static final int whatsnew_2_1=0x7f0201b9;
        public static final int whatsnew_2_2=0x7f0201ba;
        public static final int whatsnew_3_1a=0x7f0201bb;
        public static final int whatsnew_3_1b=0x7f0201bc;
        public static final int whatsnew_3_2=0x7f0201bd;
        public static final int whatsnew_3_3=0x7f0201be;
        public static final int whatsnew_3_4=0x7f0201bf;
        public static final int whatsnew_3_btn=0x7f0201c0;
        public static final int whatsnew_4_1a=0x7f0201c1;
        public static final int whatsnew_4_1b=0x7f0201c2;
        public static final int whatsnew_4_2a=0x7f0201c3;
        public static final int whatsnew_4_2b=0x7f0201c4;
        public static final int whatsnew_5=0x7f0201c5;
        public static final int whatsnew_5_btn=0x7f0201c6;
        /**  WhatsNew View 
         */
        public static final int whatsnew_bg=0x7f0201c7;
        public static final int whatsnew_btn=0x7f0201c8;
        public static final int whatsnew_open_normal=0x7f0201c9;
        public static final int whatsnew_open_pressed=0x7f0201ca;
        public static final int white_btn=0x7f0201cb;
    }

    public static final class id {
        public static final int about=0x7f0a017c;
        public static final int about_iv=0x7f0a014d;
        public static final int about_msg_list=0x7f0a014c;
        public static final int accept_btn=0x7f0a01ae;
        public static final int accepted=0x7f0a01af;
        /**  Action Bar 
         */
        public static final int action_bar_root=0x7f0a0024;
        public static final int action_bar_title_area=0x7f0a0025;
        public static final int actionbar_btn_tv=0x7f0a008e;
        public static final int actionbar_title_area=0x7f0a0027;
        public static final int actionbar_title_tv=0x7f0a0066;
        public static final int actionbar_up_btn=0x7f0a0026;
        /**  Ad View 
         */
        public static final int ad_image=0x7f0a0195;
        public static final int age_tv=0x7f0a0137;
        public static final int alert_divider_1=0x7f0a0100;
        public static final int alert_divider_2=0x7f0a0101;
        public static final int alert_divider_title=0x7f0a00f5;
        public static final int alert_list=0x7f0a00f6;
        public static final int alert_list_tv=0x7f0a00f7;
        public static final int alert_message=0x7f0a00d5;
        public static final int alert_title=0x7f0a00f4;
        public static final int always=0x7f0a0018;
        public static final int arrow=0x7f0a0189;
        public static final int avatar=0x7f0a0030;
        public static final int avatar_bg_iv=0x7f0a0135;
        public static final int avatar_container_bg=0x7f0a0136;
        public static final int avatar_iv=0x7f0a0084;
        public static final int background_iv=0x7f0a0151;
        public static final int base_info_area=0x7f0a0092;
        public static final int birth=0x7f0a016e;
        public static final int bn_alert_negtive=0x7f0a00e8;
        public static final int bn_alert_positive=0x7f0a00e9;
        public static final int both_hate_tag_1=0x7f0a011f;
        public static final int both_hate_tag_2=0x7f0a0120;
        public static final int both_hate_tag_3=0x7f0a0121;
        public static final int both_like_tag_1=0x7f0a011b;
        public static final int both_like_tag_2=0x7f0a011c;
        public static final int both_like_tag_3=0x7f0a011d;
        public static final int bottom_area=0x7f0a00e6;
        public static final int box=0x7f0a00d8;
        public static final int box_gif=0x7f0a00d9;
        /**  Crop Image view 
         */
        public static final int btn_cancel=0x7f0a0099;
        public static final int btn_done=0x7f0a009a;
        public static final int bubbl2_point=0x7f0a0042;
        public static final int bubble1=0x7f0a0044;
        public static final int bubble1_area=0x7f0a0043;
        public static final int bubble1_icon=0x7f0a0045;
        public static final int bubble2=0x7f0a0040;
        public static final int bubble2_area=0x7f0a003f;
        public static final int bubble2_icon=0x7f0a0041;
        public static final int bubble3=0x7f0a003c;
        public static final int bubble3_area=0x7f0a003b;
        public static final int bubble3_icon=0x7f0a003d;
        public static final int bubble3_point=0x7f0a003e;
        public static final int bubble4=0x7f0a0038;
        public static final int bubble4_area=0x7f0a0037;
        public static final int bubble4_icon=0x7f0a0039;
        public static final int bubble4_point=0x7f0a003a;
        public static final int bubble_btn_layout=0x7f0a0063;
        public static final int bubble_buttons=0x7f0a0036;
        public static final int camera_btn=0x7f0a004d;
        public static final int cancel_btn=0x7f0a01b0;
        public static final int card_finish_iv=0x7f0a015e;
        public static final int card_left_iv=0x7f0a015c;
        public static final int card_result_iv=0x7f0a0162;
        public static final int card_right_iv=0x7f0a015d;
        public static final int card_shine_iv=0x7f0a0161;
        public static final int center=0x7f0a001b;
        public static final int centerCrop=0x7f0a001c;
        public static final int centerInside=0x7f0a001d;
        public static final int change_pwd=0x7f0a0179;
        public static final int changed_btn=0x7f0a00e7;
        public static final int changing=0x7f0a0019;
        public static final int chat_bg_iv=0x7f0a0060;
        /**  Chat Room 
         */
        public static final int chat_tips_puzzle=0x7f0a005f;
        public static final int chat_tips_puzzle_stub=0x7f0a0065;
        public static final int chatlist_recyclerview=0x7f0a0062;
        public static final int chatlist_refreshview=0x7f0a0061;
        public static final int chatting_footer=0x7f0a004a;
        public static final int check_update_tv=0x7f0a014f;
        public static final int clear=0x7f0a0079;
        public static final int clear_cache=0x7f0a017b;
        public static final int close_btn=0x7f0a016b;
        public static final int code=0x7f0a016c;
        public static final int coming_soon=0x7f0a0149;
        public static final int comment_avatar_iv=0x7f0a01b1;
        public static final int comment_content_tv=0x7f0a01b2;
        public static final int comment_show_btn=0x7f0a01b5;
        /**  Personal View 
         */
        public static final int constellation_area=0x7f0a0127;
        public static final int constellation_tv=0x7f0a0138;
        /**  Contact List 
         */
        public static final int contact_list=0x7f0a007d;
        public static final int container=0x7f0a0029;
        public static final int content_frame=0x7f0a002b;
        public static final int content_tv=0x7f0a0057;
        public static final int control_btn=0x7f0a0145;
        public static final int convlist_recyclerview=0x7f0a008c;
        public static final int count=0x7f0a00c1;
        public static final int crop_image=0x7f0a0098;
        public static final int ctrl_area=0x7f0a0146;
        public static final int ctrl_btn=0x7f0a0035;
        public static final int customPanel=0x7f0a00fe;
        public static final int custom_actionbar=0x7f0a008d;
        public static final int custom_view=0x7f0a00ff;
        public static final int decode=0x7f0a0000;
        public static final int decode_failed=0x7f0a0001;
        public static final int decode_succeeded=0x7f0a0002;
        public static final int delete_select=0x7f0a00d6;
        public static final int desc_area=0x7f0a00c6;
        public static final int description_tv=0x7f0a0153;
        public static final int dice1=0x7f0a0059;
        public static final int dice2=0x7f0a005a;
        public static final int dice3=0x7f0a005b;
        public static final int divider=0x7f0a0080;
        public static final int done_cancel_bar=0x7f0a0097;
        public static final int dot_area=0x7f0a00ef;
        public static final int down_bg=0x7f0a01be;
        public static final int downloading_area=0x7f0a01bc;
        public static final int drawer_layout=0x7f0a002a;
        public static final int edit=0x7f0a0078;
        public static final int emoji_area_1=0x7f0a009b;
        public static final int emoji_area_2=0x7f0a009e;
        public static final int emoji_area_3=0x7f0a00a1;
        public static final int emoji_area_4=0x7f0a00a4;
        public static final int emoji_area_5=0x7f0a00a7;
        public static final int emoji_area_6=0x7f0a00aa;
        public static final int emoji_area_7=0x7f0a00ad;
        public static final int emoji_area_8=0x7f0a00b0;
        /**  Emoji Panel View 
         */
        public static final int emoji_bar=0x7f0a00b6;
        public static final int emoji_entrance=0x7f0a004c;
        public static final int emoji_group_id=0x7f0a0003;
        public static final int emoji_item_id=0x7f0a0004;
        public static final int emoji_item_url=0x7f0a0005;
        public static final int emoji_iv_1=0x7f0a009c;
        public static final int emoji_iv_2=0x7f0a009f;
        public static final int emoji_iv_3=0x7f0a00a2;
        public static final int emoji_iv_4=0x7f0a00a5;
        public static final int emoji_iv_5=0x7f0a00a8;
        public static final int emoji_iv_6=0x7f0a00ab;
        public static final int emoji_iv_7=0x7f0a00ae;
        public static final int emoji_iv_8=0x7f0a00b1;
        public static final int emoji_panel=0x7f0a0052;
        public static final int emoji_tv_1=0x7f0a009d;
        public static final int emoji_tv_2=0x7f0a00a0;
        public static final int emoji_tv_3=0x7f0a00a3;
        public static final int emoji_tv_4=0x7f0a00a6;
        public static final int emoji_tv_5=0x7f0a00a9;
        public static final int emoji_tv_6=0x7f0a00ac;
        public static final int emoji_tv_7=0x7f0a00af;
        public static final int emoji_tv_8=0x7f0a00b2;
        public static final int emoji_viewpager=0x7f0a00b5;
        public static final int empty_tv=0x7f0a0178;
        public static final int enter_button=0x7f0a00d3;
        public static final int female_tv=0x7f0a00d1;
        public static final int finish=0x7f0a00b9;
        public static final int fitCenter=0x7f0a001e;
        public static final int fitEnd=0x7f0a001f;
        public static final int fitStart=0x7f0a0020;
        public static final int fitXY=0x7f0a0021;
        public static final int focusCrop=0x7f0a0022;
        public static final int focus_tv=0x7f0a0148;
        /**  Refresh ListView 
         */
        public static final int footer_pb_view=0x7f0a00f3;
        public static final int footer_text_view=0x7f0a00f2;
        public static final int forget_pwd=0x7f0a00fa;
        public static final int gallery_area=0x7f0a00eb;
        public static final int gif_unlock_btn=0x7f0a0159;
        public static final int gif_unlock_iv=0x7f0a016a;
        public static final int gif_unlock_title_iv=0x7f0a0169;
        public static final int grid=0x7f0a00ee;
        public static final int group=0x7f0a0006;
        public static final int group_attitude_cancel_btn=0x7f0a0076;
        public static final int group_attitude_change_btn=0x7f0a0071;
        public static final int group_attitude_check_area=0x7f0a0072;
        public static final int group_attitude_ok_btn=0x7f0a0077;
        public static final int group_attr_1_left=0x7f0a0067;
        public static final int group_attr_1_right=0x7f0a0068;
        public static final int group_attr_2_left=0x7f0a0069;
        public static final int group_attr_2_right=0x7f0a006a;
        public static final int group_attr_3_left=0x7f0a006b;
        public static final int group_attr_3_right=0x7f0a006c;
        public static final int group_attr_4_left=0x7f0a006d;
        public static final int group_attr_4_right=0x7f0a006e;
        public static final int group_attr_5_left=0x7f0a006f;
        public static final int group_attr_5_right=0x7f0a0070;
        public static final int group_avatar=0x7f0a0090;
        public static final int group_avatar_iv=0x7f0a0171;
        public static final int group_card=0x7f0a00c2;
        public static final int group_card_desc_area=0x7f0a00bf;
        /**  Create Group Info 
         */
        public static final int group_declaration_tv=0x7f0a0094;
        public static final int group_id_bar=0x7f0a0174;
        public static final int group_intro_title_tv=0x7f0a0172;
        public static final int group_intro_tv=0x7f0a0173;
        public static final int group_name_et=0x7f0a0074;
        public static final int group_name_prefix_tv=0x7f0a0073;
        public static final int group_name_suffix_tv=0x7f0a0075;
        public static final int group_name_tv=0x7f0a0091;
        public static final int group_number=0x7f0a00ca;
        public static final int group_number_iv=0x7f0a00c9;
        public static final int group_permission_area=0x7f0a0095;
        public static final int group_permission_iv=0x7f0a00c7;
        public static final int group_permission_line=0x7f0a00c8;
        public static final int group_permission_tv=0x7f0a0096;
        public static final int group_shape=0x7f0a0083;
        public static final int group_tag_tv=0x7f0a00db;
        /**  Group Card View 
         */
        public static final int group_title=0x7f0a00c4;
        public static final int group_video_time=0x7f0a00c3;
        public static final int hate_area=0x7f0a011e;
        public static final int hate_btn=0x7f0a0140;
        public static final int hate_tag_1=0x7f0a0141;
        public static final int hate_tag_2=0x7f0a0142;
        public static final int hate_tag_3=0x7f0a0143;
        public static final int hate_tag_area=0x7f0a013f;
        public static final int head_container=0x7f0a00f1;
        public static final int header=0x7f0a008f;
        public static final int header_banner_iv=0x7f0a00f0;
        public static final int header_iv=0x7f0a01db;
        public static final int home_pager=0x7f0a002d;
        public static final int icon=0x7f0a0082;
        public static final int icon_iv=0x7f0a0187;
        public static final int id=0x7f0a00cc;
        public static final int image_path=0x7f0a0007;
        public static final int image_thumb_url=0x7f0a0008;
        public static final int image_url=0x7f0a0009;
        public static final int img_iv=0x7f0a0053;
        public static final int indexbar=0x7f0a007e;
        public static final int info_avatar_match_iv=0x7f0a0119;
        /**  User Info 
         */
        public static final int info_avatar_other_iv=0x7f0a0115;
        public static final int info_avatar_self_iv=0x7f0a0116;
        public static final int info_btn=0x7f0a0147;
        public static final int info_item=0x7f0a0133;
        public static final int info_loading_area=0x7f0a0113;
        public static final int info_match_area=0x7f0a0117;
        public static final int input_bar=0x7f0a004b;
        public static final int input_edittext=0x7f0a0034;
        public static final int input_et=0x7f0a01e6;
        public static final int input_length=0x7f0a00ea;
        public static final int input_tips=0x7f0a01e5;
        public static final int intro_tv=0x7f0a00d2;
        public static final int item_switch=0x7f0a0188;
        public static final int item_touch_helper_previous_elevation=0x7f0a000a;
        public static final int join_btn=0x7f0a00cb;
        public static final int launch_product_query=0x7f0a000b;
        public static final int left_btn=0x7f0a01c0;
        public static final int left_tag=0x7f0a0124;
        public static final int left_tag_tv=0x7f0a0123;
        public static final int like_area=0x7f0a011a;
        public static final int like_btn=0x7f0a013a;
        /**  Like Tags 
         */
        public static final int like_tag_1=0x7f0a013b;
        public static final int like_tag_2=0x7f0a013c;
        public static final int like_tag_3=0x7f0a013d;
        public static final int like_tag_area=0x7f0a0139;
        public static final int limit_area=0x7f0a0050;
        public static final int loading=0x7f0a0199;
        public static final int loading_progressbar_bg=0x7f0a0155;
        public static final int loading_progressbar_item=0x7f0a0156;
        public static final int login=0x7f0a00f9;
        public static final int logo_iv=0x7f0a0152;
        public static final int logout_btn=0x7f0a017f;
        public static final int mask_iv=0x7f0a005c;
        public static final int mask_tips_tv=0x7f0a01b8;
        public static final int match_area=0x7f0a0122;
        public static final int match_result_area=0x7f0a0118;
        public static final int member_list=0x7f0a0033;
        public static final int member_view=0x7f0a00d0;
        public static final int menu_frame=0x7f0a002c;
        public static final int msg_avatar_iv=0x7f0a0047;
        public static final int msg_content_area=0x7f0a0048;
        public static final int msg_nickname_tv=0x7f0a0049;
        public static final int msg_preview_recyclerview=0x7f0a00c5;
        public static final int msg_time_tv=0x7f0a0046;
        public static final int mute_iv=0x7f0a008b;
        public static final int never=0x7f0a001a;
        public static final int new_pwd=0x7f0a0183;
        public static final int new_pwd_checkbox=0x7f0a0184;
        public static final int next=0x7f0a016d;
        public static final int next_btn=0x7f0a01e2;
        public static final int nick_item=0x7f0a0134;
        public static final int nickname=0x7f0a0031;
        public static final int nickname_tv=0x7f0a0087;
        public static final int none=0x7f0a0023;
        public static final int notify=0x7f0a017a;
        public static final int ok_btn=0x7f0a0185;
        public static final int old_pwd=0x7f0a0181;
        public static final int old_pwd_checkbox=0x7f0a0182;
        public static final int old_pwd_view=0x7f0a0180;
        public static final int owner_tv=0x7f0a00d7;
        public static final int pager_container=0x7f0a00ed;
        public static final int panel_area=0x7f0a0051;
        public static final int parentPanel=0x7f0a00d4;
        public static final int permission_only_boy=0x7f0a00ce;
        public static final int permission_only_girl=0x7f0a00cf;
        public static final int personal_match_loading_area=0x7f0a014a;
        public static final int personal_match_result_area=0x7f0a014b;
        public static final int phone=0x7f0a00f8;
        public static final int pick_title_iv=0x7f0a015b;
        public static final int progress=0x7f0a005d;
        public static final int progress_frame=0x7f0a0197;
        public static final int progress_view=0x7f0a01c2;
        public static final int promoter_frame=0x7f0a0196;
        public static final int puzzle_all_story_album_iv=0x7f0a0164;
        public static final int puzzle_all_story_container=0x7f0a0163;
        public static final int puzzle_all_story_content_tv=0x7f0a0165;
        public static final int puzzle_area=0x7f0a0056;
        public static final int puzzle_card_bg=0x7f0a015a;
        /**  Puzzle Result View 
         */
        public static final int puzzle_card_result_container=0x7f0a0160;
        public static final int puzzle_gif_container=0x7f0a0168;
        public static final int puzzle_iv=0x7f0a0150;
        public static final int pwd=0x7f0a00b7;
        public static final int pwd_checkbox=0x7f0a00b8;
        public static final int quit=0x7f0a000c;
        public static final int radar_iv=0x7f0a0114;
        public static final int red_point=0x7f0a004f;
        public static final int reg=0x7f0a00fb;
        /**  Register View 
         */
        public static final int reg_tips_tv=0x7f0a01e3;
        public static final int resend=0x7f0a016f;
        public static final int restart_preview=0x7f0a000d;
        public static final int result_mask=0x7f0a015f;
        /**  Story 
         */
        public static final int result_story_tv=0x7f0a0167;
        public static final int result_title_iv=0x7f0a0166;
        public static final int return_scan_result=0x7f0a000e;
        public static final int richtext_area=0x7f0a0058;
        public static final int right_btn=0x7f0a01c1;
        public static final int right_tag=0x7f0a0126;
        public static final int right_tag_tv=0x7f0a0125;
        public static final int root=0x7f0a002f;
        public static final int rule_content_tv=0x7f0a0158;
        public static final int rule_title_tv=0x7f0a0157;
        public static final int same_group_1=0x7f0a012a;
        public static final int same_group_1_iv=0x7f0a012b;
        public static final int same_group_1_tv=0x7f0a012c;
        public static final int same_group_2=0x7f0a012d;
        public static final int same_group_2_iv=0x7f0a012e;
        public static final int same_group_2_tv=0x7f0a012f;
        public static final int same_group_3=0x7f0a0130;
        public static final int same_group_3_iv=0x7f0a0131;
        public static final int same_group_3_tv=0x7f0a0132;
        public static final int same_group_iv=0x7f0a0129;
        /**  Search View 
         */
        public static final int search_bar_area=0x7f0a00ec;
        public static final int search_id_tv=0x7f0a0175;
        public static final int search_recyclerview=0x7f0a0177;
        public static final int search_refreshview=0x7f0a0176;
        public static final int search_text=0x7f0a0102;
        public static final int searchview=0x7f0a0028;
        public static final int section=0x7f0a007f;
        public static final int selected_recyclerview=0x7f0a0111;
        public static final int send_btn=0x7f0a004e;
        public static final int sendfail_iv=0x7f0a0055;
        public static final int sending_pb=0x7f0a005e;
        public static final int sex=0x7f0a0032;
        public static final int share_btn=0x7f0a01b6;
        public static final int start_btn=0x7f0a0154;
        public static final int status_iv=0x7f0a0089;
        public static final int status_msg=0x7f0a0198;
        public static final int status_tv=0x7f0a008a;
        public static final int subject=0x7f0a00c0;
        public static final int surface_view=0x7f0a01b9;
        public static final int sv_danmaku=0x7f0a01e4;
        public static final int tab_conversation=0x7f0a0104;
        public static final int tab_conversation_area=0x7f0a0103;
        public static final int tab_conversation_point=0x7f0a0105;
        public static final int tab_conversation_tv=0x7f0a0107;
        public static final int tab_conversation_unread_count_tv=0x7f0a0106;
        public static final int tab_friend=0x7f0a007b;
        public static final int tab_group=0x7f0a007a;
        public static final int tab_group_area=0x7f0a0108;
        public static final int tab_group_point=0x7f0a0109;
        public static final int tab_group_tv=0x7f0a010b;
        public static final int tab_group_unread_count_tv=0x7f0a010a;
        public static final int tab_looker=0x7f0a00fd;
        public static final int tab_normal=0x7f0a00fc;
        public static final int tab_self=0x7f0a010d;
        public static final int tab_self_area=0x7f0a010c;
        public static final int tab_self_point=0x7f0a010e;
        public static final int tab_self_tv=0x7f0a0110;
        public static final int tab_self_unread_count_tv=0x7f0a010f;
        public static final int tab_view=0x7f0a002e;
        public static final int tag=0x7f0a00cd;
        public static final int tag1=0x7f0a00dc;
        public static final int tag10=0x7f0a00de;
        public static final int tag2=0x7f0a00dd;
        public static final int tag3=0x7f0a00df;
        public static final int tag4=0x7f0a00e0;
        public static final int tag5=0x7f0a00e1;
        public static final int tag6=0x7f0a00e2;
        public static final int tag7=0x7f0a00e3;
        public static final int tag8=0x7f0a00e4;
        public static final int tag9=0x7f0a00e5;
        public static final int tag_animator=0x7f0a000f;
        public static final int tag_bg=0x7f0a00da;
        public static final int tag_data=0x7f0a0010;
        public static final int tag_icon_left_iv=0x7f0a018b;
        public static final int tag_icon_middle_iv=0x7f0a018e;
        public static final int tag_icon_right_iv=0x7f0a0191;
        public static final int tag_left_area=0x7f0a018a;
        public static final int tag_middle_area=0x7f0a018d;
        public static final int tag_name_left_tv=0x7f0a018c;
        public static final int tag_name_middle_tv=0x7f0a018f;
        public static final int tag_name_right_tv=0x7f0a0192;
        public static final int tag_recyclerview=0x7f0a0194;
        public static final int tag_right_area=0x7f0a0190;
        public static final int tag_tv=0x7f0a0193;
        public static final int talker=0x7f0a0011;
        public static final int tap_btn=0x7f0a01e7;
        public static final int test_btn=0x7f0a01a2;
        public static final int text_1=0x7f0a01dc;
        public static final int text_2=0x7f0a01dd;
        public static final int text_3=0x7f0a01de;
        public static final int text_4=0x7f0a01df;
        public static final int text_5=0x7f0a01e0;
        public static final int text_6=0x7f0a01e1;
        public static final int thumb_iv=0x7f0a01bd;
        public static final int time_tv=0x7f0a0088;
        public static final int tips_tv=0x7f0a0112;
        public static final int title_tv=0x7f0a0186;
        public static final int topbar=0x7f0a01bf;
        public static final int umeng_common_icon_view=0x7f0a019a;
        public static final int umeng_common_notification=0x7f0a019e;
        public static final int umeng_common_notification_controller=0x7f0a019b;
        public static final int umeng_common_rich_notification_cancel=0x7f0a019d;
        public static final int umeng_common_rich_notification_continue=0x7f0a019c;
        public static final int umeng_common_title=0x7f0a019f;
        public static final int umeng_common_progress_bar=0x7f0a01a1;
        public static final int umeng_common_progress_text=0x7f0a01a0;
        public static final int umeng_socialize_shareboard_image=0x7f0a01a3;
        public static final int umeng_socialize_shareboard_pltform_name=0x7f0a01a4;
        public static final int umeng_update_content=0x7f0a01a8;
        public static final int umeng_update_frame=0x7f0a01a5;
        public static final int umeng_update_id_cancel=0x7f0a01ab;
        public static final int umeng_update_id_check=0x7f0a01a9;
        public static final int umeng_update_id_close=0x7f0a01a7;
        public static final int umeng_update_id_ignore=0x7f0a01ac;
        public static final int umeng_update_id_ok=0x7f0a01aa;
        public static final int umeng_update_wifi_indicator=0x7f0a01a6;
        public static final int unlock_area=0x7f0a00b3;
        public static final int unlock_btn=0x7f0a00b4;
        public static final int unmatch_tag_area=0x7f0a0128;
        public static final int unread=0x7f0a0081;
        public static final int unread_count_tv=0x7f0a0085;
        public static final int unread_dot=0x7f0a0086;
        public static final int user_agreement_tv=0x7f0a0170;
        public static final int user_avatar=0x7f0a0093;
        public static final int userinfo_hate_next_iv=0x7f0a0144;
        public static final int userinfo_like_next_iv=0x7f0a013e;
        public static final int version=0x7f0a017d;
        public static final int version_tv=0x7f0a014e;
        /**  Video Comment 
         */
        public static final int video_comment=0x7f0a01b3;
        public static final int video_comment_dismiss_listener=0x7f0a0012;
        public static final int video_comment_in_listener=0x7f0a0013;
        public static final int video_comment_move_tips_iv=0x7f0a01b7;
        public static final int video_container=0x7f0a01bb;
        public static final int video_ctrl_btn=0x7f0a01c4;
        public static final int video_entrance=0x7f0a0064;
        public static final int video_local_id=0x7f0a0014;
        public static final int video_mask=0x7f0a01b4;
        public static final int video_progress_bar=0x7f0a01c3;
        public static final int video_svr_id=0x7f0a0015;
        public static final int video_talker_id=0x7f0a0016;
        public static final int video_talker_type=0x7f0a0017;
        public static final int view_count_tv=0x7f0a01e8;
        public static final int view_pager=0x7f0a007c;
        public static final int view_window=0x7f0a01ba;
        public static final int viewpager=0x7f0a0054;
        public static final int webview=0x7f0a01c5;
        public static final int welcome=0x7f0a017e;
        public static final int welcome_btn_final=0x7f0a00be;
        public static final int welcome_btn_layout=0x7f0a00ba;
        public static final int welcome_btn_login=0x7f0a00bc;
        public static final int welcome_btn_reg=0x7f0a00bb;
        public static final int welcome_btn_verify=0x7f0a00bd;
        public static final int whatsnew_1_bg_1=0x7f0a01c7;
        public static final int whatsnew_1_bg_2=0x7f0a01c8;
        public static final int whatsnew_1_btn=0x7f0a01cb;
        public static final int whatsnew_1_item_1=0x7f0a01cc;
        public static final int whatsnew_1_item_2=0x7f0a01cd;
        public static final int whatsnew_1_item_3=0x7f0a01ce;
        public static final int whatsnew_1_item_4=0x7f0a01cf;
        public static final int whatsnew_2_bg_1=0x7f0a01c9;
        public static final int whatsnew_2_bg_2=0x7f0a01ca;
        public static final int whatsnew_3_area_1a=0x7f0a01d1;
        public static final int whatsnew_3_area_1b=0x7f0a01d2;
        public static final int whatsnew_3_area_2=0x7f0a01d3;
        public static final int whatsnew_3_area_3=0x7f0a01d4;
        public static final int whatsnew_3_area_4=0x7f0a01d5;
        public static final int whatsnew_3_btn=0x7f0a01d0;
        public static final int whatsnew_4_1b=0x7f0a01d7;
        public static final int whatsnew_4_2b=0x7f0a01d8;
        public static final int whatsnew_4_area=0x7f0a01d6;
        public static final int whatsnew_5=0x7f0a01d9;
        public static final int whatsnew_5_btn=0x7f0a01da;
        public static final int whatsnew_container=0x7f0a01c6;
        public static final int words=0x7f0a01ad;
    }

    public static final class layout {
        public static final int actionbar_text_btn_highlight=0x7f030000;
        /**  base 
         */
        public static final int actionbar_text_btn_normal=0x7f030001;
        public static final int actionbar_title=0x7f030002;
        public static final int activity_base=0x7f030003;
        public static final int activity_home=0x7f030004;
        public static final int activity_home_tab=0x7f030005;
        public static final int activity_stub=0x7f030006;
        public static final int activity_welcome=0x7f030007;
        /**  chat 
         */
        public static final int at_someone_item=0x7f030008;
        public static final int at_someone_ui=0x7f030009;
        public static final int base_input_ui=0x7f03000a;
        public static final int bubble_buttons=0x7f03000b;
        public static final int card_message_item=0x7f03000c;
        /**  Chat Base Item 
         */
        public static final int chat_base_item_from=0x7f03000d;
        public static final int chat_base_item_to=0x7f03000e;
        /**  Chat Footer 
         */
        public static final int chat_footer=0x7f03000f;
        public static final int chat_img_from=0x7f030010;
        public static final int chat_img_gallery_item=0x7f030011;
        public static final int chat_img_gallery_ui=0x7f030012;
        public static final int chat_img_to=0x7f030013;
        public static final int chat_img_ui=0x7f030014;
        public static final int chat_puzzle_from=0x7f030015;
        public static final int chat_puzzle_to=0x7f030016;
        public static final int chat_richtext_from=0x7f030017;
        public static final int chat_richtext_to=0x7f030018;
        public static final int chat_sticker_from=0x7f030019;
        public static final int chat_sticker_to=0x7f03001a;
        /**  Chat Item Template 
         */
        public static final int chat_system=0x7f03001b;
        public static final int chat_text_from=0x7f03001c;
        public static final int chat_text_to=0x7f03001d;
        public static final int chat_tips_puzzle_ui=0x7f03001e;
        public static final int chat_ui=0x7f03001f;
        public static final int chat_video_from=0x7f030020;
        public static final int chat_video_to=0x7f030021;
        public static final int choose_group_attitude_ui=0x7f030022;
        public static final int choose_group_tag_ui=0x7f030023;
        public static final int clear_edit_text=0x7f030024;
        /**  Contact List 
         */
        public static final int contact_list_activity=0x7f030025;
        public static final int contact_list_fragment=0x7f030026;
        public static final int contact_list_item=0x7f030027;
        public static final int contact_list_verify_item=0x7f030028;
        public static final int contact_menu_item=0x7f030029;
        /**  Conversation 
         */
        public static final int conversation_item=0x7f03002a;
        public static final int conversation_ui=0x7f03002b;
        /**  Create Group View 
         */
        public static final int create_group_fragment=0x7f03002c;
        public static final int crop__activity_crop=0x7f03002d;
        public static final int crop__layout_done_cancel=0x7f03002e;
        public static final int dot=0x7f03002f;
        /**  Emoji 
         */
        public static final int emoji_bar_item=0x7f030030;
        public static final int emoji_panel_gridview=0x7f030031;
        public static final int emoji_panel_view=0x7f030032;
        public static final int forget_pwd=0x7f030033;
        public static final int fragment_welcome=0x7f030034;
        /**  group card 
         */
        public static final int group_card_grid_item=0x7f030035;
        public static final int group_card_item=0x7f030036;
        public static final int group_info_fragment=0x7f030037;
        public static final int group_limit_dialog=0x7f030038;
        /**  Group List 
         */
        public static final int group_list_fragment=0x7f030039;
        public static final int group_list_item=0x7f03003a;
        public static final int group_member_list_item=0x7f03003b;
        public static final int group_member_list_ui=0x7f03003c;
        public static final int group_profile_member_item=0x7f03003d;
        public static final int group_profile_member_item_owner=0x7f03003e;
        public static final int group_queue_ui=0x7f03003f;
        public static final int group_tag_ui=0x7f030040;
        public static final int group_tips_dialog=0x7f030041;
        /**  Edit Ui 
         */
        public static final int group_welcome_edit_ui=0x7f030042;
        public static final int groupcard_ui=0x7f030043;
        public static final int header_banner=0x7f030044;
        public static final int header_banner_item=0x7f030045;
        public static final int layout_footer=0x7f030046;
        public static final int list_dialog=0x7f030047;
        public static final int list_dialog_item=0x7f030048;
        public static final int login_ui=0x7f030049;
        public static final int member_list_activity=0x7f03004a;
        public static final int mi_alert_dialog=0x7f03004b;
        public static final int mi_search_view=0x7f03004c;
        public static final int mi_tab_view=0x7f03004d;
        public static final int nickname_input_ui=0x7f03004e;
        public static final int old_tag_ui=0x7f03004f;
        public static final int personal_match_loading_view=0x7f030050;
        public static final int personal_match_result_view=0x7f030051;
        public static final int personal_settings_ui=0x7f030052;
        /**  Personal View 
         */
        public static final int personalinfo_ui=0x7f030053;
        public static final int preferences_about_item=0x7f030054;
        public static final int preferences_about_ui=0x7f030055;
        public static final int preferences_version_ui=0x7f030056;
        public static final int puzzle_item=0x7f030057;
        public static final int puzzle_ui=0x7f030058;
        public static final int reg_input_invite_code=0x7f030059;
        public static final int reg_input_profile=0x7f03005a;
        public static final int reg_input_sms_code=0x7f03005b;
        public static final int search_group_item=0x7f03005c;
        public static final int search_group_ui=0x7f03005d;
        public static final int setting_fragment=0x7f03005e;
        public static final int settings_catalog=0x7f03005f;
        public static final int settings_change_pwd=0x7f030060;
        public static final int settings_icon=0x7f030061;
        public static final int settings_switch=0x7f030062;
        public static final int settings_text=0x7f030063;
        public static final int tag_display_area=0x7f030064;
        public static final int tag_selected_item=0x7f030065;
        public static final int tag_textview=0x7f030066;
        /**  Tag View 
         */
        public static final int tag_ui=0x7f030067;
        public static final int tb_munion_aditem=0x7f030068;
        public static final int tb_munion_adview=0x7f030069;
        public static final int umeng_common_download_notification=0x7f03006a;
        public static final int umeng_share_test=0x7f03006b;
        public static final int umeng_socialize_shareboard_item=0x7f03006c;
        public static final int umeng_update_dialog=0x7f03006d;
        public static final int user_agreement_ui=0x7f03006e;
        public static final int verify_friend_list_item=0x7f03006f;
        public static final int verify_friend_ui=0x7f030070;
        /**  Video View 
         */
        public static final int video_comment=0x7f030071;
        public static final int video_comment_input_ui=0x7f030072;
        public static final int video_container=0x7f030073;
        public static final int video_mask=0x7f030074;
        public static final int video_player_ui=0x7f030075;
        public static final int video_preview_ui=0x7f030076;
        public static final int video_recorder_ui=0x7f030077;
        public static final int webview=0x7f030078;
        public static final int whatsnew_ui=0x7f030079;
        public static final int whatsnew_ui_1=0x7f03007a;
        public static final int whatsnew_ui_3=0x7f03007b;
        public static final int whatsnew_ui_4=0x7f03007c;
        public static final int whatsnew_ui_5=0x7f03007d;
        public static final int whatsnew_welcome_result_ui=0x7f03007e;
        public static final int whatsnew_welcome_ui=0x7f03007f;
    }

    public static final class plurals {
        public static final int fmt_in24h=0x7f0b0000;
        public static final int fmt_in60min=0x7f0b0001;
        public static final int fmt_indayh=0x7f0b0002;
    }

    public static final class raw {
        public static final int comments=0x7f050000;
    }

    public static final class string {
        public static final int Aquarius=0x7f060006;
        public static final int Aries=0x7f060007;
        public static final int Cancer=0x7f060008;
        public static final int Capricorn=0x7f060009;
        public static final int Dog=0x7f06000a;
        public static final int Dragon=0x7f06000b;
        public static final int Gemini=0x7f06000c;
        public static final int Goat=0x7f06000d;
        public static final int Horse=0x7f06000e;
        public static final int Leo=0x7f06000f;
        public static final int Libra=0x7f060010;
        public static final int Monkey=0x7f060011;
        public static final int Ox=0x7f060012;
        public static final int Pig=0x7f060013;
        public static final int Pisces=0x7f060014;
        public static final int Rabbit=0x7f060015;
        public static final int Rat=0x7f060016;
        public static final int Rooster=0x7f060017;
        public static final int Sagittarius=0x7f060018;
        public static final int Scorpio=0x7f060019;
        public static final int Snake=0x7f06001a;
        public static final int Taurus=0x7f06001b;
        public static final int Tiger=0x7f06001c;
        public static final int UMAppUpdate=0x7f06001d;
        public static final int UMBreak_Network=0x7f06001e;
        public static final int UMDialog_InstallAPK=0x7f06001f;
        public static final int UMGprsCondition=0x7f060020;
        public static final int UMIgnore=0x7f060021;
        public static final int UMNewVersion=0x7f060022;
        public static final int UMNotNow=0x7f060023;
        public static final int UMTargetSize=0x7f060024;
        public static final int UMToast_IsUpdating=0x7f060025;
        public static final int UMUpdateCheck=0x7f060026;
        public static final int UMUpdateContent=0x7f060027;
        public static final int UMUpdateNow=0x7f060028;
        public static final int UMUpdateSize=0x7f060029;
        public static final int UMUpdateTitle=0x7f06002a;
        public static final int Virgo=0x7f06002b;
        public static final int accept=0x7f06002c;
        public static final int accepted=0x7f06002d;
        public static final int add_friend_tips=0x7f06002e;
        public static final int app_back=0x7f06002f;
        public static final int app_company=0x7f060030;
        public static final int app_name=0x7f060031;
        public static final int app_secretary=0x7f060032;
        public static final int app_slogan=0x7f060033;
        public static final int at_someone_tips=0x7f060034;
        public static final int avatar=0x7f060035;
        public static final int avatar_select_fail=0x7f060036;
        public static final int both_hate=0x7f060037;
        public static final int both_like=0x7f060038;
        public static final int bottle_join_fail=0x7f060039;
        public static final int bottle_join_tips=0x7f06003a;
        public static final int bottle_tips=0x7f06003b;
        public static final int cancel=0x7f06003c;
        public static final int com_crashlytics_android_build_id=0x7f060000;
        /**  Crop 
         */
        public static final int crop__cancel=0x7f060001;
        public static final int crop__done=0x7f060002;
        public static final int crop__pick_error=0x7f060003;
        public static final int crop__saving=0x7f060004;
        public static final int crop__wait=0x7f060005;
        public static final int constellation_matched=0x7f06003d;
        public static final int constellation_unmatched=0x7f06003e;
        public static final int contact_list_friend=0x7f06003f;
        public static final int contact_list_group=0x7f060040;
        public static final int contact_list_title=0x7f060041;
        public static final int contact_new_friend=0x7f060042;
        public static final int conversation_mute_unread=0x7f060043;
        public static final int copy=0x7f060044;
        public static final int copy_fail_empty=0x7f060045;
        public static final int create_group_btn=0x7f060046;
        public static final int create_group_declaration_hint=0x7f060047;
        public static final int create_group_failed=0x7f060048;
        public static final int create_group_name=0x7f060049;
        public static final int create_group_name_hint=0x7f06004a;
        public static final int create_group_need_name_tips=0x7f06004b;
        public static final int create_group_tag_title=0x7f06004c;
        public static final int create_group_tips_btn1=0x7f06004d;
        public static final int create_group_tips_btn2=0x7f06004e;
        public static final int create_group_title=0x7f06004f;
        public static final int current_version=0x7f060050;
        public static final int delete=0x7f060051;
        public static final int delete_friend_failed=0x7f060052;
        public static final int delete_friend_msg=0x7f060053;
        public static final int dismiss=0x7f060054;
        public static final int download_fail=0x7f060055;
        public static final int finish=0x7f060056;
        public static final int fmt_afternoon=0x7f060057;
        public static final int fmt_am=0x7f060058;
        public static final int fmt_date=0x7f060059;
        public static final int fmt_date_split=0x7f06005a;
        public static final int fmt_datetime=0x7f06005b;
        public static final int fmt_dawn=0x7f06005c;
        public static final int fmt_evening=0x7f06005d;
        public static final int fmt_longdate=0x7f06005e;
        public static final int fmt_longtime=0x7f06005f;
        public static final int fmt_morning=0x7f060060;
        public static final int fmt_noon=0x7f060061;
        public static final int fmt_normal_time=0x7f060062;
        public static final int fmt_normal_time_24=0x7f060063;
        public static final int fmt_patime=0x7f060064;
        public static final int fmt_pm=0x7f060065;
        public static final int fmt_pre_dayaftertomorrow=0x7f060066;
        public static final int fmt_pre_daybeforyesterday=0x7f060067;
        public static final int fmt_pre_next_week_friday=0x7f060068;
        public static final int fmt_pre_next_week_monday=0x7f060069;
        public static final int fmt_pre_next_week_saturday=0x7f06006a;
        public static final int fmt_pre_next_week_sunday=0x7f06006b;
        public static final int fmt_pre_next_week_thursday=0x7f06006c;
        public static final int fmt_pre_next_week_tuesday=0x7f06006d;
        public static final int fmt_pre_next_week_wednesday=0x7f06006e;
        public static final int fmt_pre_nowday=0x7f06006f;
        public static final int fmt_pre_tomorrow=0x7f060070;
        public static final int fmt_pre_week_friday=0x7f060071;
        public static final int fmt_pre_week_monday=0x7f060072;
        public static final int fmt_pre_week_saturday=0x7f060073;
        public static final int fmt_pre_week_sunday=0x7f060074;
        public static final int fmt_pre_week_thursday=0x7f060075;
        public static final int fmt_pre_week_tuesday=0x7f060076;
        public static final int fmt_pre_week_wednesday=0x7f060077;
        public static final int fmt_pre_yesterday=0x7f060078;
        public static final int fmt_year_month=0x7f060079;
        public static final int force_upgrade_tips=0x7f06007a;
        public static final int forget_password=0x7f06007b;
        public static final int get_connection=0x7f06007c;
        public static final int group_attitude=0x7f06007d;
        public static final int group_attitude_change_btn=0x7f06007e;
        public static final int group_attitude_select_btn=0x7f06007f;
        public static final int group_card_default_intro=0x7f060080;
        public static final int group_card_intro_tips=0x7f060081;
        public static final int group_card_join=0x7f060082;
        public static final int group_card_member_count=0x7f060083;
        public static final int group_card_name=0x7f060084;
        public static final int group_card_tips=0x7f060085;
        public static final int group_card_tips_2=0x7f060086;
        public static final int group_edit_loading_tips=0x7f060087;
        public static final int group_edit_ok=0x7f060088;
        public static final int group_limit_message=0x7f060089;
        public static final int group_limit_tips=0x7f06008a;
        public static final int group_max_members=0x7f06008b;
        public static final int group_member_delete_member=0x7f06008c;
        public static final int group_member_delete_member_suc=0x7f06008d;
        public static final int group_member_list_title=0x7f06008e;
        public static final int group_member_quit=0x7f06008f;
        public static final int group_member_quit_cancle=0x7f060090;
        public static final int group_member_quit_failed=0x7f060091;
        public static final int group_member_quit_msg=0x7f060092;
        public static final int group_member_quit_ok=0x7f060093;
        public static final int group_member_quit_title=0x7f060094;
        public static final int group_menu_close_card_msg=0x7f060095;
        public static final int group_menu_create_group=0x7f060096;
        public static final int group_menu_msg_notify_close=0x7f060097;
        public static final int group_menu_msg_notify_open=0x7f060098;
        public static final int group_menu_open_card_msg=0x7f060099;
        public static final int group_menu_owner_edit=0x7f06009a;
        public static final int group_menu_owner_welcome=0x7f06009b;
        public static final int group_need_review=0x7f06009c;
        public static final int group_permission_card_only_boy=0x7f06009d;
        public static final int group_permission_card_only_girl=0x7f06009e;
        public static final int group_permission_error=0x7f06009f;
        public static final int group_permission_error_only_boy=0x7f0600a0;
        public static final int group_permission_error_only_girl=0x7f0600a1;
        public static final int group_permission_nothing=0x7f0600a2;
        public static final int group_permission_only_boy=0x7f0600a3;
        public static final int group_permission_only_girl=0x7f0600a4;
        public static final int group_permission_title=0x7f0600a5;
        public static final int group_profile_enter_chat=0x7f0600a6;
        public static final int group_profile_id=0x7f0600a7;
        public static final int group_profile_join_chat=0x7f0600a8;
        public static final int group_profile_join_failed=0x7f0600a9;
        public static final int group_profile_like_count=0x7f0600aa;
        public static final int group_profile_look_chat=0x7f0600ab;
        public static final int group_profile_member=0x7f0600ac;
        public static final int group_search_label=0x7f0600ad;
        public static final int group_setting_name=0x7f0600ae;
        public static final int group_setting_name_tips_1=0x7f0600af;
        public static final int group_setting_name_tips_2=0x7f0600b0;
        public static final int group_tag_tips=0x7f0600b1;
        public static final int hate=0x7f0600b2;
        public static final int hint_email=0x7f0600b3;
        public static final int invalid_info=0x7f0600b4;
        public static final int invite_code_expired=0x7f0600b5;
        public static final int invite_code_used=0x7f0600b6;
        public static final int invite_code_wrong=0x7f0600b7;
        public static final int join_btn=0x7f0600b8;
        public static final int like=0x7f0600b9;
        public static final int login_btn_login=0x7f0600ba;
        public static final int login_btn_reg=0x7f0600bb;
        public static final int login_error=0x7f0600bc;
        public static final int login_forget_pwd=0x7f0600bd;
        public static final int login_input_phone_hint=0x7f0600be;
        public static final int login_input_pwd_hint=0x7f0600bf;
        public static final int login_phone_empty=0x7f0600c0;
        public static final int login_pwd_empty=0x7f0600c1;
        public static final int login_upload_avatar=0x7f0600c2;
        public static final int login_wrong_pwd=0x7f0600c3;
        public static final int member_list_looker=0x7f0600c4;
        public static final int member_list_normal=0x7f0600c5;
        public static final int menu_delete_friend=0x7f0600c6;
        public static final int month=0x7f0600c7;
        public static final int msg_type_emoji=0x7f0600c8;
        public static final int msg_type_img=0x7f0600c9;
        public static final int msg_type_puzzle=0x7f0600ca;
        public static final int msg_type_unknown=0x7f0600cb;
        public static final int msg_type_url=0x7f0600cc;
        public static final int msg_type_video=0x7f0600cd;
        public static final int my_hate=0x7f0600ce;
        public static final int my_like=0x7f0600cf;
        public static final int network_error=0x7f0600d0;
        public static final int network_error_service_unavailible=0x7f0600d1;
        public static final int new_version=0x7f0600d2;
        public static final int next=0x7f0600d3;
        public static final int nickname=0x7f0600d4;
        public static final int no_result=0x7f0600d5;
        public static final int ok=0x7f0600d6;
        public static final int one_group_tips_1=0x7f0600d7;
        public static final int one_group_tips_2=0x7f0600d8;
        public static final int other_hate=0x7f0600d9;
        public static final int other_like=0x7f0600da;
        public static final int pull_to_refresh_pull_label=0x7f0600db;
        public static final int pull_to_refresh_refreshing_label=0x7f0600dc;
        public static final int pull_to_refresh_release_label=0x7f0600dd;
        public static final int pull_to_refresh_tap_label=0x7f0600de;
        public static final int puzzle_content=0x7f0600df;
        public static final int puzzle_failure=0x7f0600e0;
        public static final int puzzle_game_teach_tips=0x7f0600e1;
        public static final int puzzle_gif_unlock=0x7f0600e2;
        public static final int puzzle_gif_unlock_ok=0x7f0600e3;
        public static final int puzzle_intro=0x7f0600e4;
        public static final int puzzle_loading=0x7f0600e5;
        public static final int puzzle_pick_failure=0x7f0600e6;
        public static final int puzzle_pick_groups_max=0x7f0600e7;
        public static final int puzzle_pick_one_group_max=0x7f0600e8;
        public static final int puzzle_picking=0x7f0600e9;
        public static final int puzzle_retry=0x7f0600ea;
        public static final int puzzle_start=0x7f0600eb;
        public static final int puzzle_title=0x7f0600ec;
        public static final int puzzle_web_failure=0x7f0600ed;
        public static final int pwd_regex=0x7f0600ee;
        public static final int quit_edit=0x7f0600ef;
        public static final int reg=0x7f0600f0;
        public static final int reg_input_birth=0x7f0600f1;
        public static final int reg_input_invite_code=0x7f0600f2;
        public static final int reg_input_new_pwd=0x7f0600f3;
        public static final int reg_input_nickname=0x7f0600f4;
        public static final int reg_input_phone=0x7f0600f5;
        public static final int reg_input_profile=0x7f0600f6;
        public static final int reg_input_sex=0x7f0600f7;
        public static final int reg_input_sex_female=0x7f0600f8;
        public static final int reg_input_sex_male=0x7f0600f9;
        public static final int reg_input_sms_code=0x7f0600fa;
        public static final int reg_input_title_birth=0x7f0600fb;
        public static final int reg_input_title_sex=0x7f0600fc;
        public static final int reg_invite_code_title=0x7f0600fd;
        public static final int reg_phone_exist=0x7f0600fe;
        public static final int reg_pwd_length_error=0x7f0600ff;
        public static final int reg_req_sms_suc=0x7f060100;
        public static final int reg_resend_code=0x7f060101;
        public static final int reg_resend_code_countdown=0x7f060102;
        public static final int reg_reset_pwd_ok=0x7f060103;
        public static final int reg_reset_pwd_title=0x7f060104;
        public static final int reg_send_code=0x7f060105;
        public static final int reg_sex_tips=0x7f060106;
        public static final int reg_sms_code_error=0x7f060107;
        public static final int reg_sms_code_wrong=0x7f060108;
        public static final int reg_user_agreement=0x7f060109;
        public static final int reg_user_agreement_tips=0x7f06010a;
        public static final int reg_user_agreement_tips2=0x7f06010b;
        public static final int reg_wrong_phone_num=0x7f06010c;
        public static final int request_failed=0x7f06010d;
        public static final int requesting=0x7f06010e;
        public static final int resend_fail_image_not_found=0x7f06010f;
        public static final int resend_tips=0x7f060110;
        public static final int reset_pwd_format_error=0x7f060111;
        public static final int save=0x7f060112;
        public static final int save_error=0x7f060113;
        public static final int save_ok=0x7f060114;
        public static final int search=0x7f060115;
        public static final int search_empty=0x7f060116;
        /**  Search 
         */
        public static final int search_group_hint=0x7f060117;
        public static final int search_group_tips=0x7f060118;
        public static final int search_group_wrong_id_format=0x7f060119;
        public static final int search_id=0x7f06011a;
        public static final int search_intro=0x7f06011b;
        public static final int search_load_tips=0x7f06011c;
        public static final int search_load_tips_1=0x7f06011d;
        public static final int search_load_tips_2=0x7f06011e;
        public static final int search_loading=0x7f06011f;
        public static final int select_photo=0x7f060120;
        public static final int send=0x7f060121;
        public static final int set_pwd_title=0x7f060122;
        public static final int set_pwd_toast=0x7f060123;
        public static final int settings_about=0x7f060124;
        public static final int settings_about_title=0x7f060125;
        public static final int settings_change_pwd=0x7f060126;
        public static final int settings_change_pwd_ok=0x7f060127;
        public static final int settings_change_pwd_title=0x7f060128;
        public static final int settings_change_pwd_wrong=0x7f060129;
        public static final int settings_clear_cache=0x7f06012a;
        public static final int settings_logout=0x7f06012b;
        public static final int settings_logout_msg=0x7f06012c;
        public static final int settings_logout_no=0x7f06012d;
        public static final int settings_logout_ok=0x7f06012e;
        public static final int settings_logout_title=0x7f06012f;
        public static final int settings_new_pwd_hint=0x7f060130;
        public static final int settings_notify=0x7f060131;
        public static final int settings_old_pwd_hint=0x7f060132;
        public static final int settings_phone=0x7f060133;
        public static final int settings_title=0x7f060134;
        public static final int settings_version=0x7f060135;
        public static final int settings_welcome=0x7f060136;
        public static final int sex_female=0x7f060137;
        public static final int sex_male=0x7f060138;
        public static final int share_content=0x7f060139;
        public static final int share_fail_tips=0x7f06013a;
        public static final int share_title=0x7f06013b;
        public static final int share_unlock_gif_tips=0x7f06013c;
        public static final int share_unlocking_tips=0x7f06013d;
        public static final int sign_in=0x7f06013e;
        public static final int tab_conversation_text=0x7f06013f;
        public static final int tab_home_text=0x7f060140;
        public static final int tab_self_text=0x7f060141;
        public static final int tag=0x7f060142;
        /**  Tag 
         */
        public static final int tag_changed=0x7f060143;
        public static final int tag_max_tips=0x7f060144;
        public static final int tag_min_tips=0x7f060145;
        public static final int take_photo=0x7f060146;
        public static final int take_video=0x7f060147;
        public static final int tb_munion_tip_download_prefix=0x7f060148;
        public static final int title_at_somebody=0x7f060149;
        public static final int title_conversation=0x7f06014a;
        public static final int title_group_card=0x7f06014b;
        /**  Personal Info 
         */
        public static final int title_hate_tag=0x7f06014c;
        public static final int title_like_tag=0x7f06014d;
        public static final int title_personal_setting=0x7f06014e;
        public static final int title_profile=0x7f06014f;
        public static final int title_select_group_attitude=0x7f060150;
        public static final int title_select_group_card=0x7f060151;
        public static final int title_update_group_info=0x7f060152;
        public static final int title_update_group_welcome=0x7f060153;
        public static final int today=0x7f060154;
        public static final int two_days_ago=0x7f060155;
        public static final int umeng_common_action_cancel=0x7f060156;
        public static final int umeng_common_action_continue=0x7f060157;
        public static final int umeng_common_action_info_exist=0x7f060158;
        public static final int umeng_common_action_pause=0x7f060159;
        public static final int umeng_common_download_failed=0x7f06015a;
        public static final int umeng_common_download_finish=0x7f06015b;
        public static final int umeng_common_download_notification_prefix=0x7f06015c;
        public static final int umeng_common_icon=0x7f06015d;
        public static final int umeng_common_info_interrupt=0x7f06015e;
        public static final int umeng_common_network_break_alert=0x7f06015f;
        public static final int umeng_common_patch_finish=0x7f060160;
        public static final int umeng_common_pause_notification_prefix=0x7f060161;
        public static final int umeng_common_silent_download_finish=0x7f060162;
        public static final int umeng_common_start_download_notification=0x7f060163;
        public static final int umeng_common_start_patch_notification=0x7f060164;
        /**  For Umeng 
         */
        public static final int umeng_example_home_btn_plus=0x7f060165;
        public static final int umeng_socialize_back=0x7f060166;
        public static final int umeng_socialize_cancel_btn_str=0x7f060167;
        public static final int umeng_socialize_comment=0x7f060168;
        public static final int umeng_socialize_comment_detail=0x7f060169;
        public static final int umeng_socialize_content_hint=0x7f06016a;
        public static final int umeng_socialize_friends=0x7f06016b;
        public static final int umeng_socialize_img_des=0x7f06016c;
        public static final int umeng_socialize_login=0x7f06016d;
        public static final int umeng_socialize_login_qq=0x7f06016e;
        public static final int umeng_socialize_msg_hor=0x7f06016f;
        public static final int umeng_socialize_msg_min=0x7f060170;
        public static final int umeng_socialize_msg_sec=0x7f060171;
        public static final int umeng_socialize_near_At=0x7f060172;
        public static final int umeng_socialize_network_break_alert=0x7f060173;
        public static final int umeng_socialize_send=0x7f060174;
        public static final int umeng_socialize_send_btn_str=0x7f060175;
        public static final int umeng_socialize_share=0x7f060176;
        public static final int umeng_socialize_share_content=0x7f060177;
        public static final int umeng_socialize_text_add_custom_platform=0x7f060178;
        public static final int umeng_socialize_text_authorize=0x7f060179;
        public static final int umeng_socialize_text_choose_account=0x7f06017a;
        public static final int umeng_socialize_text_comment_hint=0x7f06017b;
        public static final int umeng_socialize_text_douban_key=0x7f06017c;
        public static final int umeng_socialize_text_friend_list=0x7f06017d;
        public static final int umeng_socialize_text_loading_message=0x7f06017e;
        public static final int umeng_socialize_text_login_fail=0x7f06017f;
        public static final int umeng_socialize_text_qq_key=0x7f060180;
        public static final int umeng_socialize_text_qq_zone_key=0x7f060181;
        public static final int umeng_socialize_text_renren_key=0x7f060182;
        public static final int umeng_socialize_text_sina_key=0x7f060183;
        public static final int umeng_socialize_text_tencent_key=0x7f060184;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f060185;
        public static final int umeng_socialize_text_tencent_no_install=0x7f060186;
        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f060187;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f060188;
        public static final int umeng_socialize_text_ucenter=0x7f060189;
        public static final int umeng_socialize_text_unauthorize=0x7f06018a;
        public static final int umeng_socialize_text_visitor=0x7f06018b;
        public static final int umeng_socialize_text_waitting=0x7f06018c;
        public static final int umeng_socialize_text_waitting_message=0x7f06018d;
        public static final int umeng_socialize_text_waitting_qq=0x7f06018e;
        public static final int umeng_socialize_text_waitting_qzone=0x7f06018f;
        public static final int umeng_socialize_text_waitting_redirect=0x7f060190;
        public static final int umeng_socialize_text_waitting_share=0x7f060191;
        public static final int umeng_socialize_text_waitting_weixin=0x7f060192;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f060193;
        public static final int umeng_socialize_text_waitting_yixin=0x7f060194;
        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f060195;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f060196;
        public static final int umeng_socialize_text_weixin_key=0x7f060197;
        public static final int umeng_socialize_tip_blacklist=0x7f060198;
        public static final int umeng_socialize_tip_loginfailed=0x7f060199;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f06019a;
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f06019b;
        public static final int unlock=0x7f06019c;
        /**  Match Info 
         */
        public static final int unmatch_constellation_tips_female_female=0x7f06019d;
        public static final int unmatch_constellation_tips_male_female=0x7f06019e;
        public static final int unmatch_constellation_tips_male_male=0x7f06019f;
        public static final int unmatch_tag_tips=0x7f0601a0;
        public static final int upgrade_new_tips=0x7f0601a1;
        public static final int upgrade_title=0x7f0601a2;
        public static final int upload_fail=0x7f0601a3;
        public static final int upload_sensitive=0x7f0601a4;
        public static final int uploading=0x7f0601a5;
        public static final int verify_friend_accept=0x7f0601a6;
        public static final int verify_friend_accepted=0x7f0601a7;
        public static final int video_camera_open_fail=0x7f0601a8;
        public static final int video_cancel_tips=0x7f0601a9;
        public static final int video_comment_hint=0x7f0601aa;
        public static final int video_comment_tips=0x7f0601ab;
        public static final int video_entrance=0x7f0601ac;
        public static final int video_length_check=0x7f0601ad;
        public static final int video_too_short=0x7f0601ae;
        public static final int wechat_not_install=0x7f0601af;
        public static final int wechat_version_not_supported=0x7f0601b0;
        public static final int welcome_create_report=0x7f0601b1;
        /**  for WhatsNew 
         */
        public static final int welcome_group=0x7f0601b2;
        public static final int welcome_match=0x7f0601b3;
        public static final int welcome_new=0x7f0601b4;
        public static final int welcome_nickname_empty_tips=0x7f0601b5;
        public static final int welcome_reg_tips=0x7f0601b6;
        public static final int welcome_share=0x7f0601b7;
        public static final int welcome_tips_1=0x7f0601b8;
        public static final int welcome_tips_10=0x7f0601b9;
        public static final int welcome_tips_2=0x7f0601ba;
        public static final int welcome_tips_3=0x7f0601bb;
        public static final int welcome_tips_4=0x7f0601bc;
        public static final int welcome_tips_5=0x7f0601bd;
        public static final int welcome_tips_6=0x7f0601be;
        public static final int welcome_tips_7=0x7f0601bf;
        public static final int welcome_tips_8=0x7f0601c0;
        public static final int welcome_tips_9=0x7f0601c1;
        public static final int welcome_video=0x7f0601c2;
        public static final int welcome_welcome=0x7f0601c3;
        public static final int year=0x7f0601c4;
        public static final int year_month=0x7f0601c5;
        public static final int years=0x7f0601c6;
        public static final int yesterday=0x7f0601c7;
    }

    public static final class style {
        public static final int ActinoBarBlueButtonStyle=0x7f0c0000;
        public static final int AlertDialogTextFieldStyle=0x7f0c0001;
        public static final int AlertDialogTextFieldStyleTitle=0x7f0c0002;
        public static final int BaseButton=0x7f0c0003;
        /** Base application theme. 
         */
        public static final int BaseTheme=0x7f0c0004;
        /** Application theme when it hosts a floating action bar (overlay). 
         */
        public static final int BaseTheme_ActionBarOverlay=0x7f0c0005;
        /** Application theme for full screen mode. 
         */
        public static final int BaseTheme_FullScreen=0x7f0c0006;
        /** Application theme without action bar. 
         */
        public static final int BaseTheme_NoActionBar=0x7f0c0007;
        public static final int BaseTheme_SemiTranslucentActivity=0x7f0c0008;
        public static final int BaseTheme_TranslucentActvity=0x7f0c0009;
        public static final int BorderButton=0x7f0c000a;
        public static final int CardView=0x7f0c000b;
        public static final int CardView_Dark=0x7f0c000c;
        public static final int CardView_Light=0x7f0c000d;
        public static final int ChatItemAvatarFrom=0x7f0c000e;
        public static final int ChatItemAvatarTo=0x7f0c000f;
        public static final int ChatItemContainer=0x7f0c0010;
        public static final int ChatItemTextFrom=0x7f0c0011;
        public static final int ChatItemTextTo=0x7f0c0012;
        public static final int ChatNickname=0x7f0c0013;
        public static final int ChatTime=0x7f0c0014;
        public static final int ClearEditText=0x7f0c0015;
        public static final int CommonButton=0x7f0c0016;
        public static final int CommonDivider=0x7f0c0017;
        public static final int ContactItemSection=0x7f0c0018;
        public static final int ContactListItem=0x7f0c0019;
        public static final int Crop=0x7f0c001a;
        public static final int Crop_ActionButton=0x7f0c001b;
        public static final int Crop_ActionButtonText=0x7f0c001c;
        public static final int Crop_ActionButtonText_Cancel=0x7f0c001d;
        public static final int Crop_ActionButtonText_Done=0x7f0c001e;
        public static final int Crop_DoneCancelBar=0x7f0c001f;
        public static final int EmojiPanelItem=0x7f0c0020;
        public static final int GroupTagIcon=0x7f0c0021;
        public static final int GroupTipsDialog=0x7f0c0022;
        public static final int HomeOverFlowButton=0x7f0c0023;
        public static final int HomeTheme=0x7f0c0024;
        public static final int LargeCustomProgressBar=0x7f0c0025;
        public static final int MediumCustomProgressBar=0x7f0c0026;
        public static final int MiActionBar=0x7f0c0027;
        public static final int MiActionBarSubTitleText=0x7f0c0028;
        public static final int MiActionBarTitleText=0x7f0c0029;
        public static final int MiActionButton=0x7f0c002a;
        public static final int MiActionWidgetTheme=0x7f0c002b;
        public static final int MiAlertDialog=0x7f0c002c;
        public static final int MiButtonStyle=0x7f0c002d;
        public static final int MiCheckBoxStyle=0x7f0c002e;
        public static final int MiCustomActionBarDropDownStyle=0x7f0c002f;
        public static final int MiDropDownItemStyle=0x7f0c0030;
        public static final int MiDropDownItemText=0x7f0c0031;
        public static final int MiDropDownListViewStyle=0x7f0c0032;
        public static final int MiEditTextStyle=0x7f0c0033;
        public static final int MiOverFlowButton=0x7f0c0034;
        public static final int MiOverFlowTextAppearance=0x7f0c0035;
        public static final int MiPopupMenuStyle=0x7f0c0036;
        public static final int NoSelectorDividerListView=0x7f0c0037;
        public static final int NormalPageStyle=0x7f0c0038;
        public static final int PersonalInfoOutTagHate=0x7f0c0039;
        public static final int PersonalInfoOutTagLike=0x7f0c003a;
        public static final int PersonalInfoTagHate=0x7f0c003b;
        public static final int PersonalInfoTagLike=0x7f0c003c;
        public static final int PersonalInfoText=0x7f0c003d;
        public static final int QuestionButton=0x7f0c003e;
        public static final int QuestionContent=0x7f0c003f;
        public static final int SmallButton=0x7f0c0040;
        public static final int SmallCustomProgressBar=0x7f0c0041;
        public static final int SummaryTextStyle=0x7f0c0042;
        public static final int TagBigIcon=0x7f0c0043;
        public static final int TagSmallIcon=0x7f0c0044;
        public static final int TextFieldStyle1=0x7f0c0045;
        public static final int TextFieldStyle2=0x7f0c0046;
        public static final int TextFieldStyle3=0x7f0c0047;
        public static final int Theme_UMDefault=0x7f0c0048;
        public static final int Theme_UMDialog=0x7f0c0049;
        public static final int TitleTextStyle=0x7f0c004a;
        public static final int UnreadCount=0x7f0c004b;
        public static final int UnreadPoint=0x7f0c004c;
        public static final int UnreadTextView=0x7f0c004d;
        public static final int Widget_GifView=0x7f0c004e;
        public static final int umeng_socialize_action_bar_item_im=0x7f0c004f;
        public static final int umeng_socialize_action_bar_item_tv=0x7f0c0050;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f0c0051;
        public static final int umeng_socialize_dialog_anim_fade=0x7f0c0052;
        public static final int umeng_socialize_dialog_animations=0x7f0c0053;
        public static final int umeng_socialize_divider=0x7f0c0054;
        public static final int umeng_socialize_edit_padding=0x7f0c0055;
        public static final int umeng_socialize_list_item=0x7f0c0056;
        public static final int umeng_socialize_popup_dialog=0x7f0c0057;
        public static final int umeng_socialize_popup_dialog_anim=0x7f0c0058;
        public static final int umeng_socialize_shareboard_animation=0x7f0c0059;
    }

    public static final class styleable {
        /** Attributes that can be used with a CardView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td></td></tr>
	  <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td></td></tr>
	 </table>
	 @see #CardView_cardBackgroundColor
	 @see #CardView_cardCornerRadius
	 @see #CardView_cardElevation
	 @see #CardView_cardMaxElevation
	 @see #CardView_cardPreventCornerOverlap
	 @see #CardView_cardUseCompatPadding
	 @see #CardView_contentPadding
	 @see #CardView_contentPaddingBottom
	 @see #CardView_contentPaddingLeft
	 @see #CardView_contentPaddingRight
	 @see #CardView_contentPaddingTop
	 */
        public static final int[] CardView = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
        public static final int[] ClearEditText = { 2130771969 };
        public static final int[] CropImageView = { 2130771982, 2130771983, 2130771984, 2130771985 };
        public static final int[] CustomTheme = { 2130771986 };
        public static final int[] GenericDraweeView = { 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010 };
        public static final int[] GifView = { 2130772011, 2130772012 };
        public static final int[] MiSearchView = { 2130771969 };
        public static final int[] RecyclerView = { 0x010100c4, 2130772013, 2130772014, 2130772015, 2130772016 };
        public static final int[] TSTableItem = { 2130771970, 2130772017, 2130772018, 2130772019 };
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        /** Attributes that can be used with a ClearEditText.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #ClearEditText_hint hint}</code></td><td></td></tr>
	 </table>
	 @see #ClearEditText_hint
	 */
        public static final int ClearEditText_hint = 0;
        /** Attributes that can be used with a CropImageView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #CropImageView_highlightColor highlightColor}</code></td><td></td></tr>
	  <tr><td><code>{@link #CropImageView_showCircle showCircle}</code></td><td></td></tr>
	  <tr><td><code>{@link #CropImageView_showHandles showHandles}</code></td><td></td></tr>
	  <tr><td><code>{@link #CropImageView_showThirds showThirds}</code></td><td></td></tr>
	 </table>
	 @see #CropImageView_highlightColor
	 @see #CropImageView_showCircle
	 @see #CropImageView_showHandles
	 @see #CropImageView_showThirds
	 */
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showCircle = 2;
        public static final int CropImageView_showHandles = 3;
        public static final int CropImageView_showThirds = 1;
        /** Attributes that can be used with a CustomTheme.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #CustomTheme_gifViewStyle gifViewStyle}</code></td><td></td></tr>
	 </table>
	 @see #CustomTheme_gifViewStyle
	 */
        public static final int CustomTheme_gifViewStyle = 0;
        /** Attributes that can be used with a GenericDraweeView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #GenericDraweeView_actualImageScaleType actualImageScaleType}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_backgroundImage backgroundImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_fadeDuration fadeDuration}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_failureImage failureImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_failureImageScaleType failureImageScaleType}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_overlayImage overlayImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_placeholderImage placeholderImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_placeholderImageScaleType placeholderImageScaleType}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_pressedStateOverlayImage pressedStateOverlayImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_progressBarAutoRotateInterval progressBarAutoRotateInterval}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_progressBarImage progressBarImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_progressBarImageScaleType progressBarImageScaleType}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_retryImage retryImage}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_retryImageScaleType retryImageScaleType}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundAsCircle roundAsCircle}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundBottomLeft roundBottomLeft}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundBottomRight roundBottomRight}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundTopLeft roundTopLeft}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundTopRight roundTopRight}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundWithOverlayColor roundWithOverlayColor}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundedCornerRadius roundedCornerRadius}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundingBorderColor roundingBorderColor}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_roundingBorderWidth roundingBorderWidth}</code></td><td></td></tr>
	  <tr><td><code>{@link #GenericDraweeView_viewAspectRatio viewAspectRatio}</code></td><td></td></tr>
	 </table>
	 @see #GenericDraweeView_actualImageScaleType
	 @see #GenericDraweeView_backgroundImage
	 @see #GenericDraweeView_fadeDuration
	 @see #GenericDraweeView_failureImage
	 @see #GenericDraweeView_failureImageScaleType
	 @see #GenericDraweeView_overlayImage
	 @see #GenericDraweeView_placeholderImage
	 @see #GenericDraweeView_placeholderImageScaleType
	 @see #GenericDraweeView_pressedStateOverlayImage
	 @see #GenericDraweeView_progressBarAutoRotateInterval
	 @see #GenericDraweeView_progressBarImage
	 @see #GenericDraweeView_progressBarImageScaleType
	 @see #GenericDraweeView_retryImage
	 @see #GenericDraweeView_retryImageScaleType
	 @see #GenericDraweeView_roundAsCircle
	 @see #GenericDraweeView_roundBottomLeft
	 @see #GenericDraweeView_roundBottomRight
	 @see #GenericDraweeView_roundTopLeft
	 @see #GenericDraweeView_roundTopRight
	 @see #GenericDraweeView_roundWithOverlayColor
	 @see #GenericDraweeView_roundedCornerRadius
	 @see #GenericDraweeView_roundingBorderColor
	 @see #GenericDraweeView_roundingBorderWidth
	 @see #GenericDraweeView_viewAspectRatio
	 */
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
        /** Attributes that can be used with a GifView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #GifView_gif gif}</code></td><td></td></tr>
	  <tr><td><code>{@link #GifView_paused paused}</code></td><td></td></tr>
	 </table>
	 @see #GifView_gif
	 @see #GifView_paused
	 */
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        /** Attributes that can be used with a MiSearchView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #MiSearchView_hint hint}</code></td><td></td></tr>
	 </table>
	 @see #MiSearchView_hint
	 */
        public static final int MiSearchView_hint = 0;
        /**  Attrs for RecyclerView 
	 * Attributes that can be used with a RecyclerView.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
	  <tr><td><code>{@link #RecyclerView_layoutManager layoutManager}</code></td><td></td></tr>
	  <tr><td><code>{@link #RecyclerView_reverseLayout reverseLayout}</code></td><td></td></tr>
	  <tr><td><code>{@link #RecyclerView_spanCount spanCount}</code></td><td></td></tr>
	  <tr><td><code>{@link #RecyclerView_stackFromEnd stackFromEnd}</code></td><td></td></tr>
	 </table>
	 @see #RecyclerView_android_orientation
	 @see #RecyclerView_layoutManager
	 @see #RecyclerView_reverseLayout
	 @see #RecyclerView_spanCount
	 @see #RecyclerView_stackFromEnd
	 */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        /** Attributes that can be used with a TSTableItem.
	 <p>Includes the following attributes:</p>
	 <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #TSTableItem_content content}</code></td><td></td></tr>
	  <tr><td><code>{@link #TSTableItem_icon icon}</code></td><td></td></tr>
	  <tr><td><code>{@link #TSTableItem_itemDescription itemDescription}</code></td><td></td></tr>
	  <tr><td><code>{@link #TSTableItem_label label}</code></td><td></td></tr>
	 </table>
	 @see #TSTableItem_content
	 @see #TSTableItem_icon
	 @see #TSTableItem_itemDescription
	 @see #TSTableItem_label
	 */
        public static final int TSTableItem_content = 2;
        public static final int TSTableItem_icon = 0;
        public static final int TSTableItem_itemDescription = 3;
        public static final int TSTableItem_label = 1;
    }

}
