/*
 * Gives the shared code int handles for the app's resources, with one nested class per resource
 * type and one field per resource taken from the matching R constant. Most aliases read this
 * package's own R, com.welvator.common.R, which the bare name R resolves to because no import
 * names another R; AttrIds reads appcompat's R and one ArrayIds entry reads the account kit
 * library's R. Nothing here loads a resource: an id becomes a view, string or drawable only when
 * passed to an Android lookup such as Resources.getString or findViewById. Every field name
 * matches its R name, so deleting or renaming a resource stops compilation at its alias line.
 */
package com.welvator.common;

/**
 * Names of the app's resources, one alias for each R constant that the shared code reads.
 */
public final class AppResources {
    /**
     * The private constructor leaves AppResources with no instances; every alias is reached
     * through a static nested class, as in AppResources.IdRes.toolbar, and each nested class is
     * initialized on its own at first use.
     */
    private AppResources() {
    }

    /**
     * View and menu ids from R.id, the values android:id assigns; findViewById with one of them
     * returns null when the inflated hierarchy holds no view with that id, so an alias being
     * listed here says nothing about which layout contains it.
     */
    public static final class IdRes {
        /**
         * R.id is a single namespace across all layouts and menus: an id such as action_done may
         * be set in several files, and this alias is just that one int, so it matches whichever
         * view or menu item carries the id.
         */
        public static final int action_done = R.id.action_done;
        public static final int action_qr_scanner_info = R.id.action_qr_scanner_info;
        public static final int action_rotate = R.id.action_rotate;
        public static final int action_toggle_camera = R.id.action_toggle_camera;
        public static final int app_bar_layout = R.id.app_bar_layout;
        public static final int attach_nfc_label = R.id.attach_nfc_label;
        public static final int bottom_navigation = R.id.bottom_navigation;
        public static final int button_back = R.id.button_back;
        public static final int button_clear = R.id.button_clear;
        public static final int button_context_menu = R.id.button_context_menu;
        public static final int button_continue = R.id.button_continue;
        public static final int button_continue_progress = R.id.button_continue_progress;
        public static final int button_continue_text = R.id.button_continue_text;
        public static final int button_edit = R.id.button_edit;
        public static final int button_enter_code_manually = R.id.button_enter_code_manually;
        public static final int button_next = R.id.button_next;
        public static final int button_next_progress = R.id.button_next_progress;
        public static final int button_next_text = R.id.button_next_text;
        public static final int button_resend_code = R.id.button_resend_code;
        public static final int button_retry = R.id.button_retry;
        public static final int button_retry_simple = R.id.button_retry_simple;
        public static final int button_scan_token = R.id.button_scan_token;
        public static final int button_select_country = R.id.button_select_country;
        public static final int button_share = R.id.button_share;
        public static final int button_sign_in = R.id.button_sign_in;
        public static final int cardview = R.id.cardview;
        public static final int coordinator_layout = R.id.coordinator_layout;
        public static final int crop_image_view = R.id.crop_image_view;
        public static final int distance_text = R.id.distance_text;
        public static final int divider = R.id.divider;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int edit_phone = R.id.edit_phone;
        public static final int edit_query = R.id.edit_query;
        public static final int enter_code_view = R.id.enter_code_view;
        public static final int fab = R.id.fab;
        public static final int footer_divider = R.id.footer_divider;
        public static final int guideline_header = R.id.guideline_header;
        public static final int history_divider = R.id.history_divider;
        public static final int icon_chevron = R.id.icon_chevron;
        public static final int image_empty_full = R.id.image_empty_full;
        public static final int image_intro = R.id.image_intro;
        public static final int image_label = R.id.image_label;
        public static final int image_rating = R.id.image_rating;
        public static final int image_splash = R.id.image_splash;
        public static final int image_user_avatar = R.id.image_user_avatar;
        public static final int image_vendor_logo = R.id.image_vendor_logo;
        public static final int image_vendor_user_avatar = R.id.image_vendor_user_avatar;
        public static final int indicator = R.id.indicator;
        public static final int item_layout = R.id.item_layout;
        public static final int layout_accumulations_progress = R.id.layout_accumulations_progress;
        public static final int layout_action = R.id.layout_action;
        public static final int layout_container = R.id.layout_container;
        public static final int layout_content = R.id.layout_content;
        public static final int layout_country = R.id.layout_country;
        public static final int layout_custom = R.id.layout_custom;
        public static final int layout_empty_full = R.id.layout_empty_full;
        public static final int layout_empty_simple = R.id.layout_empty_simple;
        public static final int layout_error = R.id.layout_error;
        public static final int layout_error_full = R.id.layout_error_full;
        public static final int layout_error_simple = R.id.layout_error_simple;
        /**
         * Numbered ids such as layout_exception_1 and layout_exception_2 are separate R entries
         * with no arithmetic between them, so a third one needs its own resource and its own alias
         * line here.
         */
        public static final int layout_exception_1 = R.id.layout_exception_1;
        public static final int layout_exception_2 = R.id.layout_exception_2;
        public static final int layout_fill = R.id.layout_fill;
        public static final int layout_footer = R.id.layout_footer;
        public static final int layout_header = R.id.layout_header;
        public static final int layout_image_empty_full = R.id.layout_image_empty_full;
        public static final int layout_info = R.id.layout_info;
        public static final int layout_purchase_accumulation = R.id.layout_purchase_accumulation;
        public static final int layout_rating = R.id.layout_rating;
        public static final int layout_splash = R.id.layout_splash;
        public static final int layout_start = R.id.layout_start;
        public static final int layout_toolbar = R.id.layout_toolbar;
        public static final int layout_total = R.id.layout_total;
        public static final int layout_user_info = R.id.layout_user_info;
        public static final int layout_vendor_user = R.id.layout_vendor_user;
        public static final int menu_group_common = R.id.menu_group_common;
        public static final int menu_item_about = R.id.menu_item_about;
        public static final int menu_item_feedback = R.id.menu_item_feedback;
        public static final int nav_view = R.id.nav_view;
        public static final int pager = R.id.pager;
        public static final int photos_layout = R.id.photos_layout;
        public static final int photoview = R.id.photoview;
        public static final int progress = R.id.progress;
        public static final int progress_resend = R.id.progress_resend;
        public static final int rating_bar = R.id.rating_bar;
        public static final int recyclerview = R.id.recyclerview;
        public static final int recyclerview_history = R.id.recyclerview_history;
        public static final int refresh_layout = R.id.refresh_layout;
        /**
         * Short generic names such as text and title are still one entry each in R.id; every
         * layout that declares that id shares this one value, and the lookup result depends only
         * on which tree is searched.
         */
        public static final int text = R.id.text;
        public static final int text_action = R.id.text_action;
        public static final int text_action_info = R.id.text_action_info;
        public static final int text_calling_code = R.id.text_calling_code;
        public static final int text_country_calling_code = R.id.text_country_calling_code;
        public static final int text_day = R.id.text_day;
        public static final int text_discount_value = R.id.text_discount_value;
        public static final int text_discounted_purchase_value = R.id.text_discounted_purchase_value;
        public static final int text_empty_subtitle_full = R.id.text_empty_subtitle_full;
        public static final int text_empty_subtitle_simple = R.id.text_empty_subtitle_simple;
        public static final int text_empty_title_full = R.id.text_empty_title_full;
        public static final int text_empty_title_simple = R.id.text_empty_title_simple;
        public static final int text_error = R.id.text_error;
        public static final int text_error_subtitle_simple = R.id.text_error_subtitle_simple;
        public static final int text_error_title_simple = R.id.text_error_title_simple;
        public static final int text_exception_hint_1 = R.id.text_exception_hint_1;
        public static final int text_exception_hint_2 = R.id.text_exception_hint_2;
        public static final int text_exception_value_1 = R.id.text_exception_value_1;
        public static final int text_exception_value_2 = R.id.text_exception_value_2;
        public static final int text_filters_count = R.id.text_filters_count;
        public static final int text_header = R.id.text_header;
        public static final int text_hint = R.id.text_hint;
        public static final int text_name = R.id.text_name;
        public static final int text_navmenu = R.id.text_navmenu;
        public static final int text_new_level = R.id.text_new_level;
        public static final int text_phone_error = R.id.text_phone_error;
        public static final int text_point_address = R.id.text_point_address;
        public static final int text_point_name = R.id.text_point_name;
        public static final int text_point_text = R.id.text_point_text;
        public static final int text_post_text = R.id.text_post_text;
        public static final int text_post_time = R.id.text_post_time;
        public static final int text_purchase_accumulation = R.id.text_purchase_accumulation;
        public static final int text_purchase_time = R.id.text_purchase_time;
        public static final int text_purchase_value = R.id.text_purchase_value;
        public static final int text_rating_title = R.id.text_rating_title;
        public static final int text_read_more = R.id.text_read_more;
        public static final int text_resend_code = R.id.text_resend_code;
        public static final int text_sorting_type = R.id.text_sorting_type;
        public static final int text_subtitle = R.id.text_subtitle;
        public static final int text_switcher = R.id.text_switcher;
        public static final int text_time = R.id.text_time;
        public static final int text_title = R.id.text_title;
        public static final int text_total_percent = R.id.text_total_percent;
        public static final int text_total_percent_hint = R.id.text_total_percent_hint;
        public static final int text_user_name = R.id.text_user_name;
        public static final int text_vendor_name = R.id.text_vendor_name;
        public static final int text_vendor_user_name = R.id.text_vendor_user_name;
        public static final int text_vendor_user_rating = R.id.text_vendor_user_rating;
        public static final int text_vendor_user_role = R.id.text_vendor_user_role;
        public static final int text_views_counter = R.id.text_views_counter;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int top_divider = R.id.top_divider;
        public static final int view_pager = R.id.view_pager;
        public static final int waves_anim_view = R.id.waves_anim_view;
    }

    /**
     * String resource ids; Resources.getString(id) returns the text for the current locale and
     * configuration, and getString(id, args) formats it by String.format rules, so a string with
     * placeholders needs matching arguments or formatting throws.
     */
    public static final class StringRes {
        /**
         * Entries run in alphabetical order as a convention only; nothing in this class depends on
         * the order, so a new alias can go anywhere, though keeping the order makes duplicates
         * easy to spot.
         */
        public static final int api_url = R.string.api_url;
        public static final int auth_error = R.string.auth_error;
        public static final int auth_log_in_helper = R.string.auth_log_in_helper;
        public static final int auth_resend_sms = R.string.auth_resend_sms;
        public static final int auth_resend_sms_timer = R.string.auth_resend_sms_timer;
        public static final int common_about_app = R.string.common_about_app;
        public static final int common_android_beam_disabled_label = R.string.common_android_beam_disabled_label;
        public static final int common_cancel = R.string.common_cancel;
        public static final int common_closed = R.string.common_closed;
        public static final int common_continue = R.string.common_continue;
        public static final int common_enter_new_phone = R.string.common_enter_new_phone;
        public static final int common_enter_phone = R.string.common_enter_phone;
        public static final int common_error_title = R.string.common_error_title;
        public static final int common_feedback = R.string.common_feedback;
        public static final int common_from = R.string.common_from;
        public static final int common_next = R.string.common_next;
        public static final int common_nfc_disabled_label = R.string.common_nfc_disabled_label;
        public static final int common_nfc_disabled_label2 = R.string.common_nfc_disabled_label2;
        public static final int common_preferences = R.string.common_preferences;
        public static final int common_purchase_max_level = R.string.common_purchase_max_level;
        public static final int common_purchases = R.string.common_purchases;
        public static final int common_retry = R.string.common_retry;
        public static final int common_scan_code_camera_access_denied = R.string.common_scan_code_camera_access_denied;
        public static final int common_till = R.string.common_till;
        public static final int common_today = R.string.common_today;
        public static final int common_tomorrow = R.string.common_tomorrow;
        public static final int common_verifying_process = R.string.common_verifying_process;
        public static final int customer_distance = R.string.customer_distance;
        public static final int customer_from_you = R.string.customer_from_you;
        public static final int customer_name_undefined = R.string.customer_name_undefined;
        public static final int customer_sorting_alphabetical_order = R.string.customer_sorting_alphabetical_order;
        public static final int customer_sorting_by_distance = R.string.customer_sorting_by_distance;
        public static final int dscnt_program_points_type_purchases = R.string.dscnt_program_points_type_purchases;
        public static final int dscnt_program_type_currency = R.string.dscnt_program_type_currency;
        public static final int dscnt_program_type_points_coef = R.string.dscnt_program_type_points_coef;
        public static final int error_connection_label = R.string.error_connection_label;
        public static final int error_connection_text = R.string.error_connection_text;
        public static final int error_get_data_label = R.string.error_get_data_label;
        public static final int error_get_data_text = R.string.error_get_data_text;
        public static final int feedback_subject = R.string.feedback_subject;
        public static final int navigation_drawer_close = R.string.navigation_drawer_close;
        public static final int navigation_drawer_open = R.string.navigation_drawer_open;
        public static final int news_empty_no_content = R.string.news_empty_no_content;
        public static final int news_empty_title = R.string.news_empty_title;
        public static final int program_discount = R.string.program_discount;
        public static final int program_next_level_long = R.string.program_next_level_long;
        public static final int purchase_arranged = R.string.purchase_arranged;
        public static final int purchase_bonus_accumulation_exception_short = R.string.purchase_bonus_accumulation_exception_short;
        public static final int purchase_bonus_payment_exception_short = R.string.purchase_bonus_payment_exception_short;
        public static final int purchase_bonus_payment_title = R.string.purchase_bonus_payment_title;
        public static final int purchase_deleted_date = R.string.purchase_deleted_date;
        public static final int purchase_edited_date = R.string.purchase_edited_date;
        public static final int purchase_non_discountable_value_short = R.string.purchase_non_discountable_value_short;
        public static final int rating_service_rating = R.string.rating_service_rating;
        public static final int rating_sorting_date_of_purchase = R.string.rating_sorting_date_of_purchase;
        public static final int rating_sorting_date_of_rating = R.string.rating_sorting_date_of_rating;
        public static final int staff_sorting_rating_ascending = R.string.staff_sorting_rating_ascending;
        public static final int staff_sorting_rating_descending = R.string.staff_sorting_rating_descending;
        public static final int vendor_invite_sending = R.string.vendor_invite_sending;
        public static final int vendor_open_hours_24h = R.string.vendor_open_hours_24h;
        public static final int vendor_purchase_history_empty = R.string.vendor_purchase_history_empty;
        public static final int vendor_purchase_history_empty_title = R.string.vendor_purchase_history_empty_title;
        public static final int vendor_staff_user_unnamed = R.string.vendor_staff_user_unnamed;
        /**
         * The web_url_ entries and api_url keep address parts as string resources, so their values
         * come from the resource files, which can give different values per build or configuration
         * without any change to code here.
         */
        public static final int web_url_host = R.string.web_url_host;
        public static final int web_url_port = R.string.web_url_port;
        public static final int web_url_scheme = R.string.web_url_scheme;
    }

    /**
     * This lowercase class also aliases R.string ids, kept apart from StringRes; its five
     * block_customer_ and five block_vendor_ entries are plain string ids read with the same
     * getString calls, and call sites read AppResources.string.x in the same shape as R.string.x.
     */
    public static final class string {
        public static final int block_customer_bonus_payment_bonus_cur = R.string.block_customer_bonus_payment_bonus_cur;
        public static final int block_customer_bonus_payment_bonuses = R.string.block_customer_bonus_payment_bonuses;
        public static final int block_customer_get_gifts_short = R.string.block_customer_get_gifts_short;
        public static final int block_customer_single_reach_short = R.string.block_customer_single_reach_short;
        public static final int block_customer_single_reach_short_bmsm = R.string.block_customer_single_reach_short_bmsm;
        public static final int block_vendor_bonus_payment_bonus_cur = R.string.block_vendor_bonus_payment_bonus_cur;
        public static final int block_vendor_bonus_payment_bonuses = R.string.block_vendor_bonus_payment_bonuses;
        public static final int block_vendor_get_gifts = R.string.block_vendor_get_gifts;
        public static final int block_vendor_single_reach = R.string.block_vendor_single_reach;
        public static final int block_vendor_single_reach_bmsm = R.string.block_vendor_single_reach_bmsm;
    }

    /**
     * Layout ids for LayoutInflater.inflate or setContentView; each names one layout file, and the
     * views it yields carry ids from R.id, so a layout and the IdRes aliases looked up in it must
     * agree or findViewById returns null.
     */
    public static final class LayoutRes {
        public static final int activity_base_crop_photo = R.layout.activity_base_crop_photo;
        public static final int activity_base_main = R.layout.activity_base_main;
        public static final int activity_base_search = R.layout.activity_base_search;
        public static final int activity_base_start = R.layout.activity_base_start;
        public static final int content_base_start = R.layout.content_base_start;
        public static final int fragment_crop_image = R.layout.fragment_crop_image;
        public static final int fragment_intro_page = R.layout.fragment_intro_page;
        public static final int fragment_paged_list = R.layout.fragment_paged_list;
        public static final int fragment_photo_view = R.layout.fragment_photo_view;
        public static final int fragment_scan_qr_code = R.layout.fragment_scan_qr_code;
        public static final int fragment_sign_in_code = R.layout.fragment_sign_in_code;
        public static final int fragment_sign_in_phone = R.layout.fragment_sign_in_phone;
        /**
         * Ids repeat freely across inflated rows: findViewById searches only the tree it is called
         * on, so an id such as text_title found in one listitem_ row refers to that row's own
         * view.
         */
        public static final int listitem_country_and_code = R.layout.listitem_country_and_code;
        public static final int listitem_filters = R.layout.listitem_filters;
        public static final int listitem_loader = R.layout.listitem_loader;
        public static final int listitem_post = R.layout.listitem_post;
        public static final int listitem_purchase = R.layout.listitem_purchase;
        public static final int listitem_purchases_title = R.layout.listitem_purchases_title;
        public static final int listitem_service_point_address = R.layout.listitem_service_point_address;
        public static final int listitem_service_point_empty_view = R.layout.listitem_service_point_empty_view;
        public static final int listitem_service_point_footer = R.layout.listitem_service_point_footer;
        public static final int listitem_service_point_name_header = R.layout.listitem_service_point_name_header;
        public static final int listitem_service_point_photos = R.layout.listitem_service_point_photos;
        public static final int listitem_service_point_text = R.layout.listitem_service_point_text;
        public static final int listitem_work_time = R.layout.listitem_work_time;
        public static final int listitem_work_time_header = R.layout.listitem_work_time_header;
        public static final int nav_menu_item = R.layout.nav_menu_item;
        public static final int searchview_dropdown = R.layout.searchview_dropdown;
    }

    /**
     * Drawable ids loaded through ContextCompat.getDrawable or Resources.getDrawable; a vector,
     * bitmap or selector file each yields one int here, so the alias says nothing about the file's
     * format.
     */
    public static final class DrawableRes {
        public static final int ic_checkbox_marked_circle_green = R.drawable.ic_checkbox_marked_circle_green;
        public static final int ic_close_circle = R.drawable.ic_close_circle;
        public static final int ic_not_views = R.drawable.ic_not_views;
        public static final int ic_personal_off = R.drawable.ic_personal_off;
        public static final int ic_sorting_alphabet = R.drawable.ic_sorting_alphabet;
        public static final int ic_sorting_ascending = R.drawable.ic_sorting_ascending;
        public static final int ic_sorting_descending = R.drawable.ic_sorting_descending;
        public static final int ic_sorting_distance = R.drawable.ic_sorting_distance;
        public static final int ic_star_green = R.drawable.ic_star_green;
        public static final int ic_star_silver_outline = R.drawable.ic_star_silver_outline;
        public static final int ic_views = R.drawable.ic_views;
        public static final int logo_round_rect = R.drawable.logo_round_rect;
        public static final int no_news = R.drawable.no_news;
        public static final int no_purchases = R.drawable.no_purchases;
        public static final int wave = R.drawable.wave;
        public static final int waves = R.drawable.waves;
    }

    /**
     * Color resource ids, not ARGB values: the int must go through a lookup such as
     * ContextCompat.getColor before it reaches a setter that takes a color, because a setter given
     * the id itself reads its bits as a color.
     */
    public static final class ColorRes {
        public static final int app_red = R.color.app_red;
        public static final int color_primary = R.color.color_primary;
        public static final int list_bg = R.color.list_bg;
        public static final int text_primary = R.color.text_primary;
        public static final int text_secondary = R.color.text_secondary;
    }

    /**
     * Dimension ids; getDimension returns pixels as a float for the current density,
     * getDimensionPixelSize rounds and keeps non-zero values at least 1, getDimensionPixelOffset
     * truncates. For instance 4dp at density 2.625 is 10.5px, giving 10.5, 11 and 10.
     */
    public static final class DimenRes {
        public static final int card_corner_radius = R.dimen.card_corner_radius;
        public static final int list_card_vertical_margin = R.dimen.list_card_vertical_margin;
    }

    /**
     * A style id for APIs that take a theme or style resource, such as an AlertDialog.Builder
     * theme argument or a ContextThemeWrapper; the style's attribute values are applied by that
     * API, not held in this int.
     */
    public static final class StyleRes {
        public static final int AlertDialogCustom = R.style.AlertDialogCustom;
    }

    /**
     * Each int[] here is the same array object that R holds, since Java copies only the reference,
     * so writing into it changes R's array for every reader; it lists attribute ids for
     * obtainStyledAttributes, and the int fields after it are indexes into the TypedArray that
     * call returns.
     */
    public static final class StyleableIds {
        /**
         * The BonusCardSimpleLayout_ indexes are valid only with a TypedArray built from the
         * BonusCardSimpleLayout array; the order of attributes in that array is set by the
         * resource build, not by the order of these lines.
         */
        public static final int[] BonusCardSimpleLayout = R.styleable.BonusCardSimpleLayout;
        public static final int BonusCardSimpleLayout_bc_bg_color = R.styleable.BonusCardSimpleLayout_bc_bg_color;
        public static final int BonusCardSimpleLayout_bc_corner_radius = R.styleable.BonusCardSimpleLayout_bc_corner_radius;
        public static final int BonusCardSimpleLayout_bc_cut_radius = R.styleable.BonusCardSimpleLayout_bc_cut_radius;
        public static final int BonusCardSimpleLayout_bc_divider_offs = R.styleable.BonusCardSimpleLayout_bc_divider_offs;
        public static final int BonusCardSimpleLayout_bc_divider_paint_active = R.styleable.BonusCardSimpleLayout_bc_divider_paint_active;
        public static final int BonusCardSimpleLayout_bc_divider_width = R.styleable.BonusCardSimpleLayout_bc_divider_width;
        public static final int BonusCardSimpleLayout_bc_foreground = R.styleable.BonusCardSimpleLayout_bc_foreground;
        public static final int BonusCardSimpleLayout_bc_notch_active = R.styleable.BonusCardSimpleLayout_bc_notch_active;
        public static final int BonusCardSimpleLayout_bc_shadow_radius = R.styleable.BonusCardSimpleLayout_bc_shadow_radius;
        public static final int BonusCardSimpleLayout_bc_shadow_x_offset = R.styleable.BonusCardSimpleLayout_bc_shadow_x_offset;
        /**
         * StickerProgressView's array and its sixteen indexes form a separate group; an index such
         * as StickerProgressView_sticker_max picks one slot, and
         * getInt(StickerProgressView_sticker_max, fallback) returns fallback when the XML leaves
         * that attribute out.
         */
        public static final int[] StickerProgressView = R.styleable.StickerProgressView;
        public static final int StickerProgressView_sticker_back_alpha = R.styleable.StickerProgressView_sticker_back_alpha;
        public static final int StickerProgressView_sticker_back_enable = R.styleable.StickerProgressView_sticker_back_enable;
        public static final int StickerProgressView_sticker_back_scale = R.styleable.StickerProgressView_sticker_back_scale;
        public static final int StickerProgressView_sticker_icon_scale = R.styleable.StickerProgressView_sticker_icon_scale;
        public static final int StickerProgressView_sticker_icon_src = R.styleable.StickerProgressView_sticker_icon_src;
        public static final int StickerProgressView_sticker_max = R.styleable.StickerProgressView_sticker_max;
        public static final int StickerProgressView_sticker_progress = R.styleable.StickerProgressView_sticker_progress;
        public static final int StickerProgressView_sticker_progress_color = R.styleable.StickerProgressView_sticker_progress_color;
        public static final int StickerProgressView_sticker_rays_back_padding = R.styleable.StickerProgressView_sticker_rays_back_padding;
        public static final int StickerProgressView_sticker_rays_color = R.styleable.StickerProgressView_sticker_rays_color;
        public static final int StickerProgressView_sticker_rays_enable = R.styleable.StickerProgressView_sticker_rays_enable;
        public static final int StickerProgressView_sticker_rays_max_length = R.styleable.StickerProgressView_sticker_rays_max_length;
        public static final int StickerProgressView_sticker_rays_width = R.styleable.StickerProgressView_sticker_rays_width;
        public static final int StickerProgressView_sticker_shadow_enable = R.styleable.StickerProgressView_sticker_shadow_enable;
        public static final int StickerProgressView_sticker_track_color = R.styleable.StickerProgressView_sticker_track_color;
        public static final int StickerProgressView_sticker_track_scale = R.styleable.StickerProgressView_sticker_track_scale;
        /**
         * TextProgressBar has three indexes; TypedArray getters return the given default for any
         * attribute the XML omits, so a view can read all three without first checking hasValue.
         */
        public static final int[] TextProgressBar = R.styleable.TextProgressBar;
        public static final int TextProgressBar_text = R.styleable.TextProgressBar_text;
        public static final int TextProgressBar_text_color = R.styleable.TextProgressBar_text_color;
        public static final int TextProgressBar_text_size = R.styleable.TextProgressBar_text_size;
    }

    /**
     * An attribute id from appcompat's R, not a color: it names a theme slot, and the color comes
     * from resolving it against a theme, for example Theme.resolveAttribute(colorPrimary,
     * typedValue, true), so the result follows the theme of the context used.
     */
    public static final class AttrIds {
        public static final int colorPrimary = android.support.v7.appcompat.R.attr.colorPrimary;
    }

    /**
     * Array resource ids read with getStringArray or getIntArray;
     * com_accountkit_phone_country_codes is taken from the library's own R under
     * com.facebook.accountkit, so it compiles only while that library is on the build path, while
     * the other two come from this package's R.
     */
    public static final class ArrayIds {
        public static final int com_accountkit_phone_country_codes = com.facebook.accountkit.R.array.com_accountkit_phone_country_codes;
        public static final int days_of_week_full = R.array.days_of_week_full;
        public static final int worktime_days_of_week = R.array.worktime_days_of_week;
    }

    /**
     * Boolean resource ids read through Resources.getBoolean; as resources they can be set
     * differently per build or configuration in the values folders, and code reading them sees
     * only the resolved true or false.
     */
    public static final class BoolRes {
        public static final int enable_scan_auth_token = R.bool.enable_scan_auth_token;
        public static final int ssl_ignore_hostname = R.bool.ssl_ignore_hostname;
        public static final int ssl_use_local_ca = R.bool.ssl_use_local_ca;
    }

    /**
     * Plurals ids for getQuantityString(id, quantity, args): quantity picks the form by the
     * locale's plural rules and args fill the placeholders, so a count usually goes in both, as in
     * getQuantityString(purchases_count, 3, 3); in English 1 picks the one form and 3 the other
     * form.
     */
    public static final class PluralsRes {
        public static final int filters_count = R.plurals.filters_count;
        public static final int purchases_count = R.plurals.purchases_count;
        public static final int scores_count = R.plurals.scores_count;
        public static final int stickers_count = R.plurals.stickers_count;
    }

    /**
     * A raw resource id; Resources.openRawResource returns an InputStream over the file's bytes as
     * stored, with no parsing, and the caller has to close it.
     */
    public static final class Raw {
        public static final int categories = R.raw.categories;
    }

    /**
     * Menu ids for MenuInflater.inflate; fragment_crop_image here is R.menu's entry and differs in
     * value from LayoutRes.fragment_crop_image, because each resource type has its own R nested
     * class and id range, so the two aliases cannot stand in for each other.
     */
    public static final class ResMenu {
        public static final int fragment_crop_image = R.menu.fragment_crop_image;
        public static final int scan_qr_code_fragment = R.menu.scan_qr_code_fragment;
    }
}
