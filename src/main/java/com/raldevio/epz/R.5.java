package com.raldevio.epz;

public final class R {

    public static final class string {
        public static final int xml_parser_failed=0x7f0b0001;
        public static final int scape=0x7f0b00a5;
        public static final int socket_exception_error=0x7f0b0005;
        public static final int sure=0x7f0b0008;
        public static final int submit_report=0x7f0b000c;
        public static final int select=0x7f0b001a;
        public static final int share=0x7f0b001b;
        public static final int sharing=0x7f0b001c;
        public static final int publishing = 0x7f0b001d;
        public static final int republish_tweet = 0x7f0b0022;
        
        public static final int sinalogin_check_account = 0x7f0b0076;
        public static final int sinalogin_check_pass = 0x7f0b0077;
        public static final int sinalogin_check_server = 0x7f0b0078;
        
    	/****************  pull_to_refresh ************************/
        public static final int refresh_down_text = 0x7f0b01ba;
        public static final int refresh_release_text = 0x7f0b01bb;
        public static final int pull_to_refresh_pull_label = 0x7f0b00f2;
		public static final int pull_to_refresh_refreshing_label = 0x7f0b00f4;
		public static final int pull_to_refresh_release_label = 0x7f0b00f3;
		public static final int pull_to_refresh_tap_label = 0x7f0b00f5;
		public static final int pull_to_refresh_update = 0x7f0b00f6;
        public static final int scan_text=0x7f0b01b5;
        public static final int pull_to_refresh_footer_label=0x7f0b01b7;
        public static final int pull_to_refresh_footer_pull_label =0x7f0b01b8;
		public static final int pull_to_refresh_footer_refreshing_label=0x7f0b01b9;
        /****** pull_to_refresh ends *********/
		
        public static final int title_alert=0x7f0b01bc;
        
        
        public static final int signined=0x7f0b009c;
        public static final int signine_name=0x7f0b009d;
        public static final int signine_points=0x7f0b009e;
        public static final int signine_text=0x7f0b009f;
        public static final int signine_tip=0x7f0b00a0;
        public static final int signine_lucky=0x7f0b00a1;
        public static final int signine_market=0x7f0b00a2;
        public static final int signine_rule=0x7f0b00a3;
        public static final int time=0x7f0b00a6;
        public static final int short_transport_order_btn_submit = 0x7f0b0220;
        
        public static final int reg_warning = 0x7f0b0113;
        public static final int reg2_warning = 0x7f0b0114;
        
        public static final int reg_recommend_man = 0x7f0b0111;
        public static final int reg_recommend_man_hint = 0x7f0b0112;
        public static final int reg_radio_tag_sexm =0x7f0b010f;
        public static final int reg_radio_tag_sexf =0x7f0b0110;
        
        public static final int reg_btn_submit = 0x7f0b010e;
        public static final int reg_btn_verify = 0x7f0b010d;
        public static final int reg_btn_next_step = 0x7f0b0115;
        public static final int reg_account = 0x7f0b00fc;
        public static final int reg_account_hint = 0x7f0b00fd;
        public static final int reg_password = 0x7f0b00fe;
        public static final int reg_password_hint = 0x7f0b00ff;
        public static final int reg_confirm_password = 0x7f0b0100;
        public static final int reg_confirm_password_hint = 0x7f0b0101;
        public static final int reg_verify_code = 0x7f0b0102;
        public static final int reg_verify_code_hint = 0x7f0b0107;
        public static final int reg_type_choose = 0x7f0b0103;
        public static final int reg_choose_driver = 0x7f0b0104;
        public static final int reg_choose_owner = 0x7f0b0105;
        public static final int reg_choose_logistics = 0x7f0b0106;
        
        public static final int reg_contact_name = 0x7f0b0108;
        public static final int reg_contact_name_hint = 0x7f0b0109;
        public static final int reg_contact_sex = 0x7f0b010a;
        public static final int reg_truck_no = 0x7f0b010b;
        public static final int reg_truck_no_hint = 0x7f0b010c;
        
        public static final int reg_step1_info = 0x7f0b0116;
        public static final int reg_company_name =  0x7f0b0117;
        public static final int reg_company_name_hint =  0x7f0b0118;
        
        public static final int search_detail_lable_pub = 0x7f0b00fb;
        
        public static final int reg_owner_warning = 0x7f0b0119;
        public static final int reg_owner_warning2 = 0x7f0b011a;
        
        public static final int reg_logistics_company_name =  0x7f0b011b;
        public static final int reg_logistics_company_name_hint =  0x7f0b011c;
        public static final int reg_logistics_company_type =  0x7f0b011d;
        public static final int reg_logistics_company_type_hint =  0x7f0b011e;
        
        public static final int telno_regex =  0x7f0b0126;
        
        
        public static final int user_center_head_title = 0x7f0b0195;
        
        
        public static final int user_friend_head_title = 0x7f0b0196;
        public static final int user_friend_follower = 0x7f0b0197;
        public static final int user_friend_fans = 0x7f0b0198;
        
        public static final int user_info_guide = 0x7f0b01b6;
        
        public static final int setting_head_title = 0x7f0b01a1;
        public static final int searchsubmit = 0x7f0b01a2;
        public static final int ui_insert_image = 0x7f0b01a0;
        
        public static final int tweet_detail_head_title = 0x7f0b0192;
        public static final int tweet_pub_head_title = 0x7f0b0193;
        public static final int search_detail_head_title = 0x7f0b018f;
        public static final int search_car_head_title = 0x7f0b0190;
        public static final int search_line_head_title = 0x7f0b0191;
  
        
        //提示语----------------------------------
        public static final int truck_info_modify_truckno = 0x7f0b0185;
        public static final int truck_info_modify_truckno_hint = 0x7f0b0186;
        public static final int truck_info_modify_trucktype = 0x7f0b0187;
        public static final int truck_info_modify_trucktype_hint = 0x7f0b0188;
        public static final int truck_info_modify_trucklength = 0x7f0b0189;
        public static final int truck_info_modify_trucklength_hint = 0x7f0b018a;
		public static final int truck_info_modify_truckweight = 0x7f0b018b;
        public static final int truck_info_modify_truckweight_hint = 0x7f0b018c;
        
		public static final int truck_info_new_truckno = 0x7f0b0221;
        public static final int truck_info_new_truckno_hint = 0x7f0b0222;
        public static final int truck_info_new_trucktype = 0x7f0b0227;
        public static final int truck_info_new_trucktype_hint = 0x7f0b0228;
        public static final int truck_info_new_truckkind = 0x7f0b022d;
        public static final int truck_info_new_truckkind_hint = 0x7f0b022e;
        public static final int truck_info_new_trucklength = 0x7f0b0229;
        public static final int truck_info_new_trucklength_hint = 0x7f0b022a;
        public static final int truck_info_new_truckweight = 0x7f0b022b;
        public static final int truck_info_new_truckweight_hint = 0x7f0b022c;
		public static final int truck_info_new_driver_mobile = 0x7f0b0223;
        public static final int truck_info_new_driver_mobile_hint = 0x7f0b0224;
        public static final int truck_info_new_driver = 0x7f0b0225;
        public static final int truck_info_new_driver_hint = 0x7f0b0226;
		  
		
		//搜索dialog
		
        public static final int search_car_dialog_weight = 0x7f0b01cf;
        public static final int search_car_dialog_departure = 0x7f0b01cb;
        public static final int search_car_dialog_arrival = 0x7f0b01cc;
        public static final int search_car_dialog_search=0x7f0b01d0;
        public static final int search_car_dialog_quickSearch=0x7f0b01d5;
        public static final int search_car_dialog_more=0x7f0b01d1;
        public static final int search_car_dialog_ensure = 0x7f0b01d2;
        public static final int search_car_dialog_isHonesty = 0x7f0b01d3;
        public static final int search_car_dialog_isReal = 0x7f0b01d4;
        public static final int search_car_dialog_quickContent = 0x7f0b01d6;
        public static final int search_car_dialog_truckArea = 0x7f0b01d7;
        public static final int search_car_dialog_localTruck = 0x7f0b01d8;
        public static final int search_car_dialog_foreignTruck = 0x7f0b01d9;
        public static final int search_car_dialog_category = 0x7f0b01da;
        public static final int search_car_dialog_single = 0x7f0b01db;
        public static final int search_car_dialog_team = 0x7f0b01dc;
        public static final int search_car_dialog_truckPic = 0x7f0b01dd;
        public static final int search_car_dialog_pic = 0x7f0b01de;
        public static final int search_car_dialog_truckType = 0x7f0b01cd;
        public static final int search_car_dialog_truckLength = 0x7f0b01ce;
		
        public static final int search_truck_dialog_truckNo = 0x7f0b01e0;
        public static final int search_truck_dialog_search = 0x7f0b01e5;
        public static final int search_truck_dialog_weight = 0x7f0b01e4;
        public static final int search_truck_dialog_type = 0x7f0b01e1;
        public static final int search_truck_dialog_driver = 0x7f0b01e2;
        public static final int search_truck_dialog_truckType = 0x7f0b01df;
        public static final int search_truck_dialog_truckLength = 0x7f0b01e3;
        
        public static final int search_goods_dialog_departure = 0x7f0b01bf;
        public static final int search_goods_dialog_arrival = 0x7f0b01c0;
        public static final int search_goods_dialog_truckType = 0x7f0b01c1;
        public static final int search_goods_dialog_category = 0x7f0b01c2;
        public static final int search_goods_dialog_weight = 0x7f0b01c3;
        public static final int search_goods_dialog_search = 0x7f0b01c4;
        public static final int search_goods_dialog_more = 0x7f0b01c5;
        public static final int search_goods_dialog_ensure = 0x7f0b01c6;
        public static final int search_goods_dialog_isHonesty = 0x7f0b01c7;
        public static final int search_goods_dialog_isReal = 0x7f0b01c8;
        public static final int search_goods_dialog_quickSearch = 0x7f0b01c9;
        public static final int search_goods_dialog_quickContent = 0x7f0b01ca;
        
        
        public static final int search_line_dialog_departure = 0x7f0b01e6;
        public static final int search_line_dialog_arrival = 0x7f0b01e7;
        public static final int search_line_dialog_transTime = 0x7f0b01ea;
        public static final int search_line_dialog_lightGoodsPrice = 0x7f0b01e9;
        public static final int search_line_dialog_heavyGoodsPrice = 0x7f0b01e8;
        public static final int search_line_dialog_search = 0x7f0b01eb;
        public static final int search_line_dialog_more = 0x7f0b01ec;
        public static final int search_line_dialog_ensure = 0x7f0b01ed;
        public static final int search_line_dialog_isHonesty = 0x7f0b01ee;
        public static final int search_line_dialog_isReal = 0x7f0b01ef;
        public static final int search_line_dialog_quickSearch = 0x7f0b01f0;
        public static final int search_line_dialog_quickContent = 0x7f0b01f1;
        
        public static final int s1=0x7f0b022f;
    	public static final int s2=0x7f0b0230;
    	public static final int s3=0x7f0b0231;
    	public static final int s4=0x7f0b0232;
    	public static final int s5=0x7f0b0233;
    	public static final int s6=0x7f0b0234;
    	public static final int s7=0x7f0b0235;
    	public static final int s8=0x7f0b0236;
    	public static final int s9=0x7f0b0237;
        
        public static final int publish_truck = 0x7f0b0138;
        public static final int publish_truck_departure = 0x7f0b0139;
        public static final int publish_truck_departure_hint = 0x7f0b013a;
        public static final int publish_truck_arrival = 0x7f0b013b;
        public static final int publish_truck_arrival_hint = 0x7f0b013c;
        public static final int publish_truck_no = 0x7f0b013d;
        public static final int publish_truck_no_hint = 0x7f0b013e;
        public static final int publish_truck_price = 0x7f0b013f;
        public static final int publish_truck_price_hint = 0x7f0b0140;
        
        public static final int publish_truck_weight = 0x7f0b0141;
        public static final int publish_truck_weight_hint = 0x7f0b0142;
        public static final int publish_truck_length =0x7f0b0143;
        public static final int publish_truck_length_hint = 0x7f0b0146;
        public static final int publish_truck_frequency =0x7f0b0144;
        public static final int publish_truck_frequency_hint = 0x7f0b0145;
        public static final int publish_truck_age = 0x7f0b0150;
        public static final int publish_truck_age_hint =0x7f0b0151;
        public static final int publish_truck_age_unit_hour = 0x7f0b0153;
        public static final int publish_truck_age_unit_day =0x7f0b0152;
        public static final int publish_truck_type = 0x7f0b0147;
        public static final int publish_truck_type_hint =0x7f0b014a;
        public static final int publish_truck_ava_time = 0x7f0b0148;
        public static final int publish_truck_ava_time_hint =0x7f0b0149;
        
        public static final int publish_truck_contact_name =0x7f0b014b;
        public static final int publish_truck_contact_name_hint = 0x7f0b014c;
        public static final int publish_truck_phone=0x7f0b014d;
        public static final int publish_truck_phone_hint =0x7f0b014e;
        public static final int publish_short_transport_truckno_hint = 0x7f0b015d;
    }
    public static final class style {
        public static final int text_16_666666 = 0x7f0c003f;
        public static final int sdw_white = 0x7f0c0040;
        public static final int sdw_79351b = 0x7f0c0041;
        public static final int AnimHead = 0x7f0c003b;
        public static final int Animation = 0x7f0c0012;
        public static final int Animation_SlideTop = 0x7f0c0014;
        public static final int Animation_Translucent = 0x7f0c0013;
        public static final int Animation_ZoomLight = 0x7f0c0015;
        public static final int App_Preference_CheckBox = 0x7f0c0018;
        public static final int App_Preference_ListSeparator_TextView_Light = 0x7f0c001b;
        public static final int App_Preference_TextAppearance_Large = 0x7f0c0019;
        public static final int App_Preference_TextAppearance_Small = 0x7f0c001a;
        public static final int ContentOverlay = 0x7f0c0000;
        public static final int Dialog = 0x7f0c0016;
        public static final int EpzDialog = 0x7f0c003d;
        public static final int GreenDroid = 0x7f0c0001;
        public static final int GreenDroid_Animation = 0x7f0c0009;
        public static final int GreenDroid_Animation_PopDown = 0x7f0c000a;
        public static final int GreenDroid_Animation_PopDown_Center = 0x7f0c000d;
        public static final int GreenDroid_Animation_PopDown_Left = 0x7f0c000b;
        public static final int GreenDroid_Animation_PopDown_Right = 0x7f0c000c;
        public static final int GreenDroid_Animation_PopUp = 0x7f0c000e;
        public static final int GreenDroid_Animation_PopUp_Center = 0x7f0c0011;
        public static final int GreenDroid_Animation_PopUp_Left = 0x7f0c000f;
        public static final int GreenDroid_Animation_PopUp_Right = 0x7f0c0010;
        public static final int GreenDroid_Widget = 0x7f0c0002;
        public static final int GreenDroid_Widget_QuickAction = 0x7f0c0003;
        public static final int GreenDroid_Widget_QuickAction_Bar = 0x7f0c0004;
        public static final int GreenDroid_Widget_QuickAction_Bar_Item = 0x7f0c0007;
        public static final int GreenDroid_Widget_QuickAction_Grid = 0x7f0c0005;
        public static final int GreenDroid_Widget_QuickAction_Grid_Item = 0x7f0c0008;
        public static final int GreenDroid_Widget_QuickAction_Item = 0x7f0c0006;
        public static final int ImageScale = 0x7f0c003c;
        public static final int ImageloadingDialogStyle = 0x7f0c003a;
        public static final int Loaction_Theme = 0x7f0c0038;
        public static final int RegionTheme = 0x7f0c0039;
        public static final int TextAppearance = 0x7f0c0033;
        public static final int TextAppearance_Preference = 0x7f0c0034;
        public static final int TextAppearance_Preference_PrimaryItem = 0x7f0c0035;
        public static final int TextAppearance_Preference_SecondaryItem = 0x7f0c0036;
        public static final int TextAppearance_Small = 0x7f0c0037;
        public static final int Theme_FullTranslucent = 0x7f0c001e;
        public static final int Theme_HalfTranslucent = 0x7f0c001d;
        public static final int Theme_NoTitleBar = 0x7f0c001c;
        public static final int Theme_Preference = 0x7f0c0022;
        public static final int Theme_SlideTop = 0x7f0c001f;
        public static final int Theme_ZoomLight = 0x7f0c0020;
        public static final int Theme_ZoomLight_Fullscreen = 0x7f0c0021;
        public static final int detail_cut_line = 0x7f0c0032;
        public static final int detail_head_title = 0x7f0c0030;
        public static final int footbar = 0x7f0c0023;
        public static final int frame_button = 0x7f0c002c;
        public static final int frame_button_orange = 0x7f0c002d;
        public static final int header_button = 0x7f0c0031;
        public static final int loading_small = 0x7f0c0017;
        public static final int main_footbar_cutline = 0x7f0c0028;
        public static final int main_footbar_image = 0x7f0c0027;
        public static final int main_footbar_radio = 0x7f0c0026;
        public static final int main_head_title = 0x7f0c0029;
        public static final int poi_footbar_image = 0x7f0c0025;
        public static final int tab_button = 0x7f0c002b;
        public static final int text_15_666666_sdw = 0x7f0c0043;
        public static final int text_15_ffffff_sdw = 0x7f0c0042;
        public static final int text_18_ffffff = 0x7f0c003e;
        public static final int user_center_footbar = 0x7f0c0024;
        public static final int user_face_image = 0x7f0c002a;
        public static final int widget_chat_listview = 0x7f0c002f;
        public static final int widget_listview = 0x7f0c002e;
    }
  
    public static final class styleable {
		/**
			=======		======
			Attribute	Value
			=======		======
			0x00000000	border_width
			0x00000001	border_color
         */
        public static final int[] CircleImageView = {
        		0x7f010000, 0x7f010001
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
    }

    public static final class xml {
        public static final int preference = 0x7f050000;
    }
}
