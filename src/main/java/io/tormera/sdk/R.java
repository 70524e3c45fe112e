package io.tormera.sdk;

public final class R
{
	private R() {}

	public static final class color
	{
		private color() {}

		public static int pg_banner_background_color = 2131100055;
		public static int pg_banner_on_background_color = 2131100056;
		public static int pg_banner_on_primary_color = 2131100057;
		public static int pg_banner_primary_color = 2131100058;
	}

	public static final class dimen
	{
		private dimen() {}

		public static int banner_ad_height = 2131165289;
		public static int banner_ad_view_get_text_size = 2131165290;
		public static int banner_ad_view_get_vertical_margin = 2131165291;
		public static int banner_ad_view_icon_size = 2131165292;
		public static int banner_ad_view_margin = 2131165293;
		public static int banner_ad_view_rounded_corners = 2131165294;
		public static int banner_ad_view_text_size = 2131165295;
		public static int banner_ad_width = 2131165296;
	}

	public static final class drawable
	{
		private drawable() {}

		public static int baseline_chevron_left = 2131230880;
		public static int baseline_close = 2131230881;
		public static int baseline_notification = 2131230882;
		public static int close = 2131231058;
		public static int info = 2131231312;
		public static int next_reward = 2131231591;
		public static int no_connection = 2131231592;
		public static int tormera_ad_rounded = 2131231613;
		public static int reward = 2131231643;
		public static int reward_circle = 2131231644;
		public static int round_button_bg = 2131231645;
		public static int rounded_outline = 2131231647;
		public static int skip = 2131231648;
		public static int sound = 2131231679;
		public static int sound_off = 2131231680;
	}

	public static final class id
	{
		private id() {}

		public static int app_icon_tv = 2131361918;
		public static int app_name_tv = 2131361921;
		public static int get_fl = 2131362264;
		public static int get_iv = 2131362265;
		public static int get_tv = 2131362266;
		public static int pg_banner_root_view = 2131363000;
	}

	public static final class layout
	{
		private layout() {}

		public static int tormera_ad_view = 2131558853;
	}

	public static final class plurals
	{
		private plurals() {}

		public static int claim_rewards = 2131755008;
		public static int claim_rewards_earned = 2131755009;
	}

	public static final class raw
	{
		private raw() {}

		public static int confetti = 2131820549;
		public static int confetti_landscape = 2131820550;
	}

	public static final class string
	{
		private string() {}

		public static int browser_no_connection = 2131886193;
		public static int buy = 2131886199;
		public static int buy_for = 2131886200;
		public static int claim_reward_online = 2131886215;
		public static int claim_reward_unavailable_message = 2131886216;
		public static int claim_reward_unavailable_title = 2131886217;
		public static int claim_rewards_error_ad_showing = 2131886218;
		public static int claim_rewards_error_force_closed_by_application = 2131886219;
		public static int claim_rewards_error_force_closed_by_system = 2131886220;
		public static int claim_rewards_error_internal_error = 2131886221;
		public static int claim_rewards_error_no_connection = 2131886222;
		public static int claim_rewards_error_no_unclaimed_rewards = 2131886223;
		public static int claim_rewards_error_not_initialized = 2131886224;
		public static int close_and_lose_reward = 2131886226;
		public static int continue_watching = 2131886277;
		public static int device_type = 2131886290;
		public static int init_error_internal_error = 2131886420;
		public static int init_error_invalid_api_key_for_bundle_id = 2131886421;
		public static int init_error_invalid_api_key_format = 2131886422;
		public static int install = 2131886423;
		public static int lose_reward = 2131886432;
		public static int no_thank_you = 2131886555;
		public static int ok = 2131886572;
		public static int privacy_first = 2131886585;
		public static int privacy_last = 2131886586;
		public static int privacy_policy = 2131886587;
		public static int privacy_policy_link = 2131886588;
		public static int purchase_after_claim = 2131886591;
		public static int purchase_no_internet_connection_dialog_cancel_button = 2131886592;
		public static int purchase_no_internet_connection_dialog_message = 2131886593;
		public static int purchase_no_internet_connection_dialog_positive_button = 2131886594;
		public static int purchase_no_internet_connection_dialog_title = 2131886595;
		public static int reward_granted = 2131886598;
		public static int show_error_already_showing = 2131886611;
		public static int show_error_claim_reward_screen_showing = 2131886612;
		public static int show_error_error_while_showing = 2131886613;
		public static int show_error_force_closed_by_application = 2131886614;
		public static int show_error_force_closed_by_system = 2131886615;
		public static int show_error_internal_error = 2131886616;
		public static int show_error_media_file_not_found = 2131886617;
		public static int show_error_media_player_error = 2131886618;
		public static int show_error_no_ad_available = 2131886619;
		public static int show_error_not_initialized = 2131886620;
		public static int show_error_offline_ads_disabled = 2131886621;
		public static int show_error_online_ads_disabled = 2131886622;
		public static int show_error_skipped = 2131886623;
		public static int user_acquisition_no_internet_connection_dialog_cancel_button = 2131886775;
		public static int user_acquisition_no_internet_connection_dialog_message = 2131886776;
		public static int user_acquisition_no_internet_connection_dialog_positive_button = 2131886777;
		public static int user_acquisition_no_internet_connection_dialog_title = 2131886778;
		public static int watch_to_end = 2131886783;
		public static int welcome_back_online = 2131886785;
	}
}
