package com.solsadex.app;

public final class R {
	public static final class attr {
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131034112;
		public static final int activity_vertical_margin = 2131034113;
	}

	public static final class drawable {
		public static final int a = 2130837504;

		public static final int arrow_right = 2130837505;

		public static final int button_corner = 2130837506;

		public static final int button_corner_dark = 2130837507;

		public static final int custom_left = 2130837508;

		public static final int custom_right = 2130837509;

		public static final int custom_top = 2130837510;

		public static final int gpbox = 2130837511;

		public static final int ic_launcher = 2130837512;

		public static final int logo = 2130837513;

		public static final int main_back_1 = 2130837514;

		public static final int photo_bg = 2130837515;

		public static final int photo_button = 2130837516;

		public static final int push = 2130837517;

		public static final int record_bg = 2130837518;

		public static final int share_email = 2130837519;

		public static final int share_friend = 2130837520;

		public static final int share_qq = 2130837521;

		public static final int share_sina = 2130837522;

		public static final int share_sms = 2130837523;

		public static final int share_wx = 2130837524;

		public static final int splash = 2130837525;

		public static final int voice_rcd_btn_nor = 2130837526;
	}

	public static final class id {
		public static final int action_settings = 2131296310;

		public static final int btn_cancel = 2131296260;

		public static final int btn_exit = 2131296298;

		public static final int btn_pickphoto = 2131296259;

		public static final int btn_send = 2131296262;

		public static final int btn_send_video = 2131296278;

		public static final int btn_takephoto = 2131296258;

		public static final int btn_video = 2131296257;

		public static final int content = 2131296306;

		public static final int editText1 = 2131296263;

		public static final int editText__video = 2131296279;

		public static final int first_image = 2131296265;

		public static final int first_image2 = 2131296266;

		public static final int first_image23 = 2131296267;

		public static final int first_image23_linethree = 2131296275;

		public static final int first_image23_linetwo = 2131296271;

		public static final int first_image24 = 2131296268;

		public static final int first_image24_linethree = 2131296276;

		public static final int first_image24_linetwo = 2131296272;

		public static final int first_image2_linethree = 2131296274;

		public static final int first_image2_linetwo = 2131296270;

		public static final int first_image_linethree = 2131296273;

		public static final int first_image_linetwo = 2131296269;

		public static final int img_friend = 2131296286;

		public static final int img_pic = 2131296300;

		public static final int img_qq = 2131296283;

		public static final int img_recordvideo = 2131296303;

		public static final int img_sina = 2131296295;

		public static final int img_sms = 2131296292;

		public static final int img_wx = 2131296289;

		public static final int layout = 2131296281;

		public static final int layout_anzhuppai = 2131296302;

		public static final int layout_friend = 2131296285;

		public static final int layout_images = 2131296264;

		public static final int layout_qq = 2131296282;

		public static final int layout_sina = 2131296294;

		public static final int layout_sms = 2131296291;

		public static final int layout_smsd = 2131296297;

		public static final int layout_wx = 2131296288;

		public static final int message = 2131296307;

		public static final int negativeButton = 2131296309;

		public static final int positiveButton = 2131296308;

		public static final int progree_video = 2131296304;

		public static final int sv_video = 2131296301;

		public static final int title = 2131296305;

		public static final int tv_cancel = 2131296261;

		public static final int tv_cancel_video = 2131296277;

		public static final int tv_friend = 2131296287;

		public static final int tv_piccancel = 2131296299;

		public static final int tv_qq = 2131296284;

		public static final int tv_sina = 2131296296;

		public static final int tv_sms = 2131296293;

		public static final int tv_wx = 2131296290;

		public static final int video_view = 2131296280;

		public static final int webViewMain = 2131296256;
	}

	public static final class layout {
		public static final int activity_main = 2130903040;

		public static final int activity_pai_dialog = 2130903041;

		public static final int activity_send_message = 2130903042;

		public static final int activity_send_message_threeline = 2130903043;

		public static final int activity_send_video = 2130903044;

		public static final int activity_share = 2130903045;

		public static final int activity_show_pic = 2130903046;

		public static final int activity_splash = 2130903047;

		public static final int activity_video_record = 2130903048;

		public static final int dialog_normal_layout = 2130903049;
	}

	public static final class menu {
		public static final int activity__main = 2131230720;

		public static final int activity__pai_dialog = 2131230721;

		public static final int activity__send_message = 2131230722;

		public static final int activity__send_video = 2131230723;

		public static final int activity__show_pic = 2131230724;

		public static final int activity__video_record = 2131230725;
	}

	public static final class raw {
		public static final int ring = 2130968576;
	}

	public static final class string {
		public static final int action_settings = 2131099649;

		public static final int app_name = 2131099648;

		public static final int cancel = 2131099651;

		public static final int errcode_cancel = 2131099659;

		public static final int errcode_deny = 2131099660;

		public static final int errcode_success = 2131099658;

		public static final int errcode_unknown = 2131099661;

		public static final int hello_world = 2131099650;

		public static final int mainurl = 2131099653;

		public static final int postimage = 2131099655;

		public static final int postvideo = 2131099656;

		public static final int pushurl = 2131099654;

		public static final int send = 2131099652;

		public static final int settingurl = 2131099657;

		public static final int title_activity_activity__pai_dialog = 2131099675;

		public static final int title_activity_activity__send_message = 2131099676;

		public static final int title_activity_activity__send_video = 2131099678;

		public static final int title_activity_activity__show_pic = 2131099679;

		public static final int title_activity_activity__video_record = 2131099677;

		public static final int weibosdk_app_name = 2131099666;

		public static final int weibosdk_attention = 2131099662;

		public static final int weibosdk_cancel = 2131099665;

		public static final int weibosdk_close = 2131099669;

		public static final int weibosdk_del_pic = 2131099674;

		public static final int weibosdk_delete_all = 2131099663;

		public static final int weibosdk_ok = 2131099664;

		public static final int weibosdk_photo = 2131099668;

		public static final int weibosdk_please_login = 2131099671;

		public static final int weibosdk_send = 2131099667;

		public static final int weibosdk_send_failed = 2131099673;

		public static final int weibosdk_send_sucess = 2131099672;

		public static final int weibosdk_share_dialog_title = 2131099670;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131165184;

		public static final int AppTheme = 2131165186;

		public static final int Dialog = 2131165185;

		public static final int Theme_AppStartLoadTranslucent = 2131165187;
	}
}
