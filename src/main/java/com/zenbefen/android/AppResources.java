/*
 * Gathers the core library's generated resource ids under one class, so callers reach animations,
 * custom view attributes, colors, dimensions, drawables, view ids, integers, layouts, menus,
 * plurals, strings, themes and styleables through nested holders instead of through R directly. R
 * is used without an import, so it is the generated class of this same package. Each holder is a
 * final class of public static final fields. Each field is assigned once, when its holder
 * initializes, by reading the R field of the same resource, and nothing changes after that. No
 * method has to run first: a caller reads a field and hands the int or int[] to a platform API
 * that takes a resource id.
 */
package com.zenbefen.android;

/**
 * Resource ids of the core library, grouped the way the core code names them. Every field is the
 * matching id of the generated {@link R} class, so a resource named here and through R is the same.
 */
public final class AppResources {

    /**
     * The private constructor works with the final modifier, and every nested holder repeats this
     * pattern, so none of these classes can be instantiated or subclassed from outside. They serve
     * only as namespaces, so nothing in them is ever passed around as an object and no instance
     * state exists.
     */
    private AppResources() {
    }

    /**
     * Animation ids name XML animations, so they go to calls such as
     * AnimationUtils.loadAnimation(context, id) or Activity.overridePendingTransition(enterId,
     * exitId). Every id in this class is a plain int, so handing an animation id to an API that
     * expects, say, a layout still compiles. The mismatch shows only at run time, when the
     * framework looks up a resource of the wrong type.
     */
    public static final class AnimRes {
        private AnimRes() {
        }

        /**
         * A field here is a compile-time constant only if the R field it reads is one. Otherwise
         * it is an ordinary static final, set while its own holder initializes. The first read of
         * such a field triggers that, without initializing the outer class or the other holders. A
         * field of that kind also cannot be a case label in a switch statement, so branching on it
         * takes if and else.
         */
        public static final int slide_down = R.anim.slide_down;
        public static final int slide_from_right = R.anim.slide_from_right;
        public static final int slide_to_left = R.anim.slide_to_left;
        public static final int stay = R.anim.stay;
    }

    /** Attribute sets of the custom views and their indexes, from the declare-styleable entries. */
    public static final class AttrIds {
        private AttrIds() {
        }

        /**
         * The int[] fields are attribute arrays for Context.obtainStyledAttributes(attrs, array),
         * and the int fields after each array are positions inside it and inside the TypedArray it
         * returns. For example, obtainStyledAttributes(attrs, TitleBlock) followed by
         * getString(TitleBlock_blockTitle) reads the blockTitle value from the view's XML. An
         * index only makes sense with the TypedArray built from its own array, because the same
         * position in another array is a different attribute. The TypedArray is recycled once it
         * has been read.
         */
        public static final int[] LabelTextView = R.styleable.LabelTextView;
        public static final int LabelTextView_labelType = R.styleable.LabelTextView_labelType;
        /**
         * Assigning an array copies the reference, so NumberEditText here and
         * R.styleable.NumberEditText are one array object. A write to an element through either
         * name is seen through the other, and by every later obtainStyledAttributes call that
         * passes the array.
         */
        public static final int[] NumberEditText = R.styleable.NumberEditText;
        /**
         * NumberEditText_signed and NumberEditText_type carry whatever positions the generated
         * array gives those two attributes. Code reading them uses these names, not literal
         * positions such as 0 or 1, which would read the wrong attribute without any error if the
         * generated order differs.
         */
        public static final int NumberEditText_signed = R.styleable.NumberEditText_signed;
        public static final int NumberEditText_type = R.styleable.NumberEditText_type;
        public static final int[] PasswordThemedEditText = R.styleable.PasswordThemedEditText;
        /**
         * Every TypedArray getter takes a fallback, returned when the view's XML leaves the
         * attribute unset, and hasValue(index) tells whether it was set at all. What a view does
         * when, for example, additionalTouchTargetSize or drawable_selector is missing is
         * therefore decided by the fallback at the read site, not by these indexes.
         */
        public static final int PasswordThemedEditText_additionalTouchTargetSize = R.styleable.PasswordThemedEditText_additionalTouchTargetSize;
        public static final int PasswordThemedEditText_drawable_selector = R.styleable.PasswordThemedEditText_drawable_selector;
        /**
         * The same R.styleable.ThemedButton array is exposed again in the lowercase styleable
         * holder, so both names refer to one array object and ThemedButton_details is the same
         * index in both. Only that holder also has ThemedButton_forceOneTextColor, so code that
         * needs that index has to go through it.
         */
        public static final int[] ThemedButton = R.styleable.ThemedButton;
        public static final int ThemedButton_details = R.styleable.ThemedButton_details;
        /**
         * A TypedArray from obtainStyledAttributes(attrs, TitleBlock) has one slot per entry of
         * that array, and blockIcon, blockTitle and blockType each select exactly one slot. Some
         * getters throw instead of returning the fallback when the stored value cannot be
         * converted to the requested type, for instance getDimension on a plain string.
         */
        public static final int[] TitleBlock = R.styleable.TitleBlock;
        public static final int TitleBlock_blockIcon = R.styleable.TitleBlock_blockIcon;
        public static final int TitleBlock_blockTitle = R.styleable.TitleBlock_blockTitle;
        public static final int TitleBlock_blockType = R.styleable.TitleBlock_blockType;
    }

    public static final class ColorRes {
        private ColorRes() {
        }

        /**
         * zenbefen_green is the id of a color resource, not a color; Context.getColor(id) or
         * Resources.getColor(id, theme) turns it into an ARGB int. Passing the id itself where a
         * color is expected, as in setTextColor(zenbefen_green), still compiles because both are
         * ints. It then paints with whatever color the id's bits happen to form.
         */
        public static final int zenbefen_green = R.color.zenbefen_green;
    }

    /**
     * Dimension ids resolve through Resources and are scaled for the current screen density.
     * getDimension returns a float in pixels, getDimensionPixelOffset truncates it, and
     * getDimensionPixelSize rounds it while keeping any nonzero size at one pixel or more. For a
     * value declared as 48dp, getDimensionPixelSize gives 96 on a screen of density 2.0 and 72 on
     * density 1.5.
     */
    public static final class DimenIds {
        private DimenIds() {
        }

        public static final int activity_vertical_margin = R.dimen.activity_vertical_margin;
        public static final int block_height = R.dimen.block_height;
        public static final int block_padding = R.dimen.block_padding;
        public static final int button_height = R.dimen.button_height;
        public static final int cover_page_corner_radius = R.dimen.cover_page_corner_radius;
        public static final int cover_page_padding = R.dimen.cover_page_padding;
        public static final int dialog_corners_radius = R.dimen.dialog_corners_radius;
        public static final int edittext_height = R.dimen.edittext_height;
        public static final int margin_widget_settings_horizontal = R.dimen.margin_widget_settings_horizontal;
        public static final int margin_widget_settings_vertical = R.dimen.margin_widget_settings_vertical;
        public static final int number_edit_button_size = R.dimen.number_edit_button_size;
        public static final int picker_height = R.dimen.picker_height;
        public static final int picker_item_height = R.dimen.picker_item_height;
        public static final int pin_button_index = R.dimen.pin_button_index;
        public static final int rgb_handle_radius = R.dimen.rgb_handle_radius;
        public static final int rgb_handle_shadow_size = R.dimen.rgb_handle_shadow_size;
        public static final int rgb_white_dot_radius = R.dimen.rgb_white_dot_radius;
        public static final int segmented_button_height = R.dimen.segmented_button_height;
        public static final int slider_handle_height = R.dimen.slider_handle_height;
        public static final int slider_handle_width = R.dimen.slider_handle_width;
        public static final int slider_strip_height = R.dimen.slider_strip_height;
        public static final int slider_strip_width = R.dimen.slider_strip_width;
        public static final int switch_height = R.dimen.switch_height;
        public static final int switch_small_height = R.dimen.switch_small_height;
        public static final int switch_small_thumb_padding = R.dimen.switch_small_thumb_padding;
        public static final int switch_small_thumb_size = R.dimen.switch_small_thumb_size;
        public static final int switch_small_width = R.dimen.switch_small_width;
        public static final int switch_stroke = R.dimen.switch_stroke;
        public static final int switch_width = R.dimen.switch_width;
        public static final int widget_padding = R.dimen.widget_padding;
        /**
         * widget_title_bottom_margin is also in DimenRes. Both read
         * R.dimen.widget_title_bottom_margin, so they hold the same int and either name resolves
         * to the same size.
         */
        public static final int widget_title_bottom_margin = R.dimen.widget_title_bottom_margin;
    }

    /**
     * A dimension id can sit in DimenIds, DimenRes or the lowercase dimen holder. DimenRes holds
     * only a field that DimenIds already has, while separator_height appears only in dimen, so a
     * lookup has to know which holder names the dimension it wants.
     */
    public static final class DimenRes {
        private DimenRes() {
        }

        public static final int widget_title_bottom_margin = R.dimen.widget_title_bottom_margin;
    }

    /**
     * Drawable ids resolve through Context.getDrawable(id) or setters such as
     * ImageView.setImageResource(id). Drawables loaded from one resource can share constant state,
     * so one whose tint or alpha is to change is first split off with mutate(). Otherwise the
     * change can show up on other views that use the same id.
     */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        /**
         * Each field reads an R field by name. Renaming or deleting a resource removes its R
         * field, so this class stops compiling at the matching line, and a missing resource fails
         * the build here rather than failing a lookup at run time.
         */
        public static final int arrow_step = R.drawable.arrow_step;
        public static final int bg_cover_view = R.drawable.bg_cover_view;
        public static final int bg_pins_default = R.drawable.bg_pins_default;
        public static final int bg_pins_highlight = R.drawable.bg_pins_highlight;
        public static final int bg_switch = R.drawable.bg_switch;
        public static final int bg_switch_thumb = R.drawable.bg_switch_thumb;
        public static final int bg_table_checkbox_selected = R.drawable.bg_table_checkbox_selected;
        public static final int bg_table_checkbox_unselected = R.drawable.bg_table_checkbox_unselected;
        public static final int btn_play = R.drawable.btn_play;
        public static final int btn_stop = R.drawable.btn_stop;
        public static final int gps_trigger_in = R.drawable.gps_trigger_in;
        public static final int gps_trigger_out = R.drawable.gps_trigger_out;
        public static final int ic_arrow_bottom = R.drawable.ic_arrow_bottom;
        public static final int ic_arrow_left = R.drawable.ic_arrow_left;
        public static final int ic_arrow_top = R.drawable.ic_arrow_top;
        public static final int icn_arrow_move = R.drawable.icn_arrow_move;
        public static final int icn_checkmark_idle = R.drawable.icn_checkmark_idle;
        /**
         * icn_checkmark_idle and icn_checkmark_selected are repeated in the lowercase drawable
         * holder. Each pair reads the same R.drawable field, so DrawableRes.icn_checkmark_idle
         * equals drawable.icn_checkmark_idle.
         */
        public static final int icn_checkmark_selected = R.drawable.icn_checkmark_selected;
        public static final int icn_default_device_new = R.drawable.icn_default_device_new;
        public static final int icn_device_arduino = R.drawable.icn_device_arduino;
        public static final int icn_device_espressif = R.drawable.icn_device_espressif;
        public static final int icn_device_particle = R.drawable.icn_device_particle;
        public static final int icn_device_sparkfun = R.drawable.icn_device_sparkfun;
        public static final int icn_menu_dropdown = R.drawable.icn_menu_dropdown;
        public static final int icn_my_location_center = R.drawable.icn_my_location_center;
        public static final int icn_power_symbol = R.drawable.icn_power_symbol;
        public static final int icn_scheduled_report_button = R.drawable.icn_scheduled_report_button;
        public static final int icn_sendreport = R.drawable.icn_sendreport;
        public static final int icn_show_pass_white = R.drawable.icn_show_pass_white;
        public static final int icn_twitter_off = R.drawable.icn_twitter_off;
        public static final int icn_twitter_on = R.drawable.icn_twitter_on;
        public static final int img_zergba_color = R.drawable.img_zergba_color;
        public static final int img_zergba_outline = R.drawable.img_zergba_outline;
        public static final int map_location_no_label = R.drawable.map_location_no_label;
        public static final int minus_step = R.drawable.minus_step;
        public static final int plus_step = R.drawable.plus_step;
        public static final int vector_widget_bg = R.drawable.vector_widget_bg;
        public static final int wdgt_joystick_bg = R.drawable.wdgt_joystick_bg;
        public static final int wdgt_joystick_handler = R.drawable.wdgt_joystick_handler;
        public static final int wdgt_joystick_hor_bg = R.drawable.wdgt_joystick_hor_bg;
        public static final int wdgt_joystick_vert_bg = R.drawable.wdgt_joystick_vert_bg;
        public static final int wdgt_lcd_china_logo = R.drawable.wdgt_lcd_china_logo;
    }

    /**
     * View ids are matched with findViewById(id) within the inflated tree, which returns null when
     * no view there carries that id. An id is shared by name, not tied to a layout, so being
     * listed here does not mean every layout in LayoutRes contains a view with it. A lookup
     * outside a layout known to declare the id has to handle null.
     */
    public static final class IdRes {
        private IdRes() {
        }

        public static final int account = R.id.account;
        /**
         * Resource ids are assigned when resources are built and may differ from one build to the
         * next, so these ints identify a resource only within the running app. Anything saved to
         * storage or sent off the device holds a resource name instead, which
         * Resources.getIdentifier and getResourceEntryName map to and from an id.
         */
        public static final int action_acknowledgements = R.id.action_acknowledgements;
        public static final int action_add = R.id.action_add;
        public static final int action_autofocus_off = R.id.action_autofocus_off;
        public static final int action_autofocus_on = R.id.action_autofocus_on;
        public static final int action_back = R.id.action_back;
        /**
         * IdRes.action_cancel and StringRes.action_cancel share a name but come from R.id and
         * R.string. They are different ints and not interchangeable, and the same holds for any
         * name that appears under two resource types.
         */
        public static final int action_cancel = R.id.action_cancel;
        public static final int action_close = R.id.action_close;
        public static final int action_erase = R.id.action_erase;
        public static final int action_list = R.id.action_list;
        public static final int action_negative = R.id.action_negative;
        public static final int action_next = R.id.action_next;
        public static final int action_not_now = R.id.action_not_now;
        public static final int action_open_in_browser = R.id.action_open_in_browser;
        public static final int action_playpause = R.id.action_playpause;
        public static final int action_positive = R.id.action_positive;
        public static final int action_previous = R.id.action_previous;
        public static final int action_refresh = R.id.action_refresh;
        public static final int action_remove_logs = R.id.action_remove_logs;
        public static final int action_reset = R.id.action_reset;
        public static final int action_scan_qr = R.id.action_scan_qr;
        public static final int action_send_logs = R.id.action_send_logs;
        public static final int back_button = R.id.back_button;
        public static final int battery = R.id.battery;
        public static final int block = R.id.block;
        public static final int button_minus = R.id.button_minus;
        public static final int button_my_location = R.id.button_my_location;
        public static final int button_plus = R.id.button_plus;
        public static final int button_show_pins = R.id.button_show_pins;
        public static final int check = R.id.check;
        public static final int connect = R.id.connect;
        public static final int connecting = R.id.connecting;
        public static final int content = R.id.content;
        public static final int content_layout = R.id.content_layout;
        public static final int cover = R.id.cover;
        public static final int dates = R.id.dates;
        public static final int days = R.id.days;
        public static final int disconnect = R.id.disconnect;
        public static final int divider = R.id.divider;
        public static final int edit = R.id.edit;
        /**
         * The edit_, label_ and separator_ ids come in matching sets, one of each for city,
         * country, email, first_name, last_name, phone, state, street and zip. separator_ also has
         * separator_sec, which has no edit_ or label_ partner, so code that pairs these ids by
         * suffix cannot assume the three groups are the same size.
         */
        public static final int edit_city = R.id.edit_city;
        public static final int edit_country = R.id.edit_country;
        public static final int edit_email = R.id.edit_email;
        public static final int edit_first_name = R.id.edit_first_name;
        public static final int edit_last_name = R.id.edit_last_name;
        public static final int edit_phone = R.id.edit_phone;
        public static final int edit_state = R.id.edit_state;
        public static final int edit_street = R.id.edit_street;
        public static final int edit_zip = R.id.edit_zip;
        public static final int energy = R.id.energy;
        public static final int example = R.id.example;
        public static final int gauge = R.id.gauge;
        public static final int gps_lat = R.id.gps_lat;
        public static final int gps_lon = R.id.gps_lon;
        public static final int graphicOverlay = R.id.graphicOverlay;
        public static final int grid = R.id.grid;
        public static final int icon = R.id.icon;
        public static final int image = R.id.image;
        public static final int indicator = R.id.indicator;
        public static final int input = R.id.input;
        public static final int item_mapping = R.id.item_mapping;
        public static final int item_max = R.id.item_max;
        public static final int item_min = R.id.item_min;
        public static final int item_pin = R.id.item_pin;
        public static final int joystick = R.id.joystick;
        public static final int label_city = R.id.label_city;
        public static final int label_country = R.id.label_country;
        public static final int label_email = R.id.label_email;
        public static final int label_first_name = R.id.label_first_name;
        public static final int label_last_name = R.id.label_last_name;
        public static final int label_phone = R.id.label_phone;
        public static final int label_state = R.id.label_state;
        public static final int label_street = R.id.label_street;
        public static final int label_zip = R.id.label_zip;
        public static final int layout_map = R.id.layout_map;
        public static final int layout_top = R.id.layout_top;
        public static final int lcd = R.id.lcd;
        public static final int led_state = R.id.led_state;
        public static final int level = R.id.level;
        public static final int library_license = R.id.library_license;
        public static final int library_title = R.id.library_title;
        public static final int logo = R.id.logo;
        public static final int mapview = R.id.mapview;
        public static final int message = R.id.message;
        public static final int name = R.id.name;
        public static final int navigation_bar = R.id.navigation_bar;
        public static final int new_link_button = R.id.new_link_button;
        public static final int overlay = R.id.overlay;
        public static final int pin = R.id.pin;
        public static final int preview = R.id.preview;
        public static final int progress = R.id.progress;
        public static final int prompt = R.id.prompt;
        public static final int qrdecoderview = R.id.qrdecoderview;
        public static final int reset_button = R.id.reset_button;
        public static final int reset_login = R.id.reset_login;
        public static final int reset_psw = R.id.reset_psw;
        public static final int reset_psw_confirm = R.id.reset_psw_confirm;
        public static final int retry_button = R.id.retry_button;
        public static final int rgb_header = R.id.rgb_header;
        public static final int right_icon = R.id.right_icon;
        public static final int scan_qr_button = R.id.scan_qr_button;
        public static final int seek = R.id.seek;
        public static final int select_color = R.id.select_color;
        public static final int separator = R.id.separator;
        public static final int separator_city = R.id.separator_city;
        public static final int separator_country = R.id.separator_country;
        public static final int separator_email = R.id.separator_email;
        public static final int separator_first_name = R.id.separator_first_name;
        public static final int separator_last_name = R.id.separator_last_name;
        public static final int separator_phone = R.id.separator_phone;
        public static final int separator_sec = R.id.separator_sec;
        public static final int separator_state = R.id.separator_state;
        public static final int separator_street = R.id.separator_street;
        public static final int separator_zip = R.id.separator_zip;
        public static final int subtitle = R.id.subtitle;
        public static final int switch_button = R.id.switch_button;
        public static final int switch_prompt_left = R.id.switch_prompt_left;
        public static final int switch_prompt_right = R.id.switch_prompt_right;
        /**
         * View.setTag(int key, Object) accepts only application resource ids as keys and throws
         * IllegalArgumentException for other ints. Ids from R.id, like tag_button_listener,
         * tag_control_id, tag_control_pin_name and tag_rgb_split, are the kind of key it takes,
         * while a literal such as 1 is rejected. Each distinct key keeps its own tag on the same
         * view.
         */
        public static final int tag_button_listener = R.id.tag_button_listener;
        public static final int tag_control_id = R.id.tag_control_id;
        public static final int tag_control_pin_name = R.id.tag_control_pin_name;
        public static final int tag_rgb_split = R.id.tag_rgb_split;
        public static final int terminal_input = R.id.terminal_input;
        public static final int terminal_output = R.id.terminal_output;
        public static final int text_empty_scan = R.id.text_empty_scan;
        public static final int tiles = R.id.tiles;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int txt_error = R.id.txt_error;
        public static final int undone = R.id.undone;
        public static final int url = R.id.url;
        public static final int value = R.id.value;
        public static final int version = R.id.version;
        public static final int video_layout = R.id.video_layout;
        public static final int videoview = R.id.videoview;
        public static final int webview = R.id.webview;
        public static final int wheel = R.id.wheel;
        public static final int wheel_hour = R.id.wheel_hour;
        public static final int wheel_minute = R.id.wheel_minute;
        public static final int wheel_period = R.id.wheel_period;
        public static final int wheel_sec = R.id.wheel_sec;
        public static final int widget_bg_back = R.id.widget_bg_back;
        public static final int widget_bg_face = R.id.widget_bg_face;
        public static final int widget_bg_highlight = R.id.widget_bg_highlight;
        public static final int widget_bg_shadow = R.id.widget_bg_shadow;
    }

    /**
     * Integer ids resolve through Resources.getInteger(id), which returns the value declared for
     * the current configuration. The field itself is only an id, so using switch_toggle_duration
     * or map_my_loc_around_circle directly in arithmetic would compute with the id number, not the
     * declared value.
     */
    public static final class IntegerRes {
        private IntegerRes() {
        }

        public static final int map_my_loc_around_circle = R.integer.map_my_loc_around_circle;
        public static final int switch_toggle_duration = R.integer.switch_toggle_duration;
    }

    /**
     * Layout ids go to LayoutInflater.inflate(id, parent, attachToRoot) or
     * Activity.setContentView(id). With a parent and attachToRoot false, the root's layout_
     * attributes become LayoutParams from that parent without the view being added, the usual form
     * inside adapters. With a null parent those layout_ attributes are dropped, so the inflated
     * root may size itself differently.
     */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        public static final int act_web_view = R.layout.act_web_view;
        public static final int alert = R.layout.alert;
        public static final int block_title = R.layout.block_title;
        public static final int block_title_righticon = R.layout.block_title_righticon;
        public static final int block_title_subtitle = R.layout.block_title_subtitle;
        public static final int block_title_subtitle_check = R.layout.block_title_subtitle_check;
        public static final int block_title_subtitle_righticon = R.layout.block_title_subtitle_righticon;
        public static final int control_button = R.layout.control_button;
        public static final int control_default_icon = R.layout.control_default_icon;
        public static final int control_default_title_icon = R.layout.control_default_title_icon;
        public static final int control_default_title_pin_icon = R.layout.control_default_title_pin_icon;
        public static final int control_default_value = R.layout.control_default_value;
        public static final int control_device_tiles = R.layout.control_device_tiles;
        public static final int control_gauge = R.layout.control_gauge;
        public static final int control_gps_stream = R.layout.control_gps_stream;
        public static final int control_image = R.layout.control_image;
        public static final int control_joystick = R.layout.control_joystick;
        public static final int control_lcd = R.layout.control_lcd;
        public static final int control_led = R.layout.control_led;
        public static final int control_level = R.layout.control_level;
        public static final int control_link_button = R.layout.control_link_button;
        public static final int control_map = R.layout.control_map;
        public static final int control_not_supported = R.layout.control_not_supported;
        public static final int control_player = R.layout.control_player;
        public static final int control_reports = R.layout.control_reports;
        public static final int control_rgb = R.layout.control_rgb;
        public static final int control_slider = R.layout.control_slider;
        public static final int control_step = R.layout.control_step;
        public static final int control_styled_button = R.layout.control_styled_button;
        public static final int control_tabs = R.layout.control_tabs;
        public static final int control_terminal = R.layout.control_terminal;
        public static final int control_text_input = R.layout.control_text_input;
        public static final int control_time_input = R.layout.control_time_input;
        public static final int control_vertical_level = R.layout.control_vertical_level;
        public static final int control_vertical_slider = R.layout.control_vertical_slider;
        public static final int control_vertical_step = R.layout.control_vertical_step;
        public static final int control_video = R.layout.control_video;
        public static final int devicetiles_add_device = R.layout.devicetiles_add_device;
        public static final int devicetiles_settings = R.layout.devicetiles_settings;
        public static final int devicetiles_tile_button = R.layout.devicetiles_tile_button;
        public static final int devicetiles_tile_dimmer = R.layout.devicetiles_tile_dimmer;
        public static final int devicetiles_tile_page = R.layout.devicetiles_tile_page;
        public static final int dlg_bottomsheet_onewheel = R.layout.dlg_bottomsheet_onewheel;
        public static final int dlg_bottomsheet_report_format = R.layout.dlg_bottomsheet_report_format;
        public static final int dlg_confirm_erase_report_data = R.layout.dlg_confirm_erase_report_data;
        public static final int dlg_low_energy = R.layout.dlg_low_energy;
        public static final int dlg_progress = R.layout.dlg_progress;
        /**
         * dlg_time_select_12h and dlg_time_select_24h are two separate layouts with their own ids.
         * Nothing in this class chooses between them, so the caller that inflates a time dialog
         * decides which one applies.
         */
        public static final int dlg_time_select_12h = R.layout.dlg_time_select_12h;
        public static final int dlg_time_select_24h = R.layout.dlg_time_select_24h;
        public static final int fr_acknowledgements = R.layout.fr_acknowledgements;
        public static final int fr_bluetooth_scan = R.layout.fr_bluetooth_scan;
        public static final int fr_device_metafield_address = R.layout.fr_device_metafield_address;
        public static final int fr_device_metafield_contact = R.layout.fr_device_metafield_contact;
        public static final int fr_device_metafield_text = R.layout.fr_device_metafield_text;
        public static final int fr_device_metafield_timezone = R.layout.fr_device_metafield_timezone;
        public static final int fr_google_qr_scanner = R.layout.fr_google_qr_scanner;
        public static final int fr_images_picker = R.layout.fr_images_picker;
        public static final int fr_qr_scanner = R.layout.fr_qr_scanner;
        public static final int fr_reset_password_confirm = R.layout.fr_reset_password_confirm;
        public static final int fr_reset_password_expired = R.layout.fr_reset_password_expired;
        public static final int fr_reset_password_inbox = R.layout.fr_reset_password_inbox;
        public static final int fr_reset_password_no_internet = R.layout.fr_reset_password_no_internet;
        public static final int fr_reset_password_start = R.layout.fr_reset_password_start;
        public static final int fr_reset_password_success = R.layout.fr_reset_password_success;
        public static final int license_item = R.layout.license_item;
        public static final int pin_mapping_indexed_button = R.layout.pin_mapping_indexed_button;
        public static final int reports_erase_all = R.layout.reports_erase_all;
        public static final int reports_erase_device = R.layout.reports_erase_device;
        public static final int reports_erase_header = R.layout.reports_erase_header;
        public static final int reports_erase_source = R.layout.reports_erase_source;
        public static final int reports_list_add = R.layout.reports_list_add;
        public static final int reports_list_erase = R.layout.reports_list_erase;
        public static final int reports_list_howto = R.layout.reports_list_howto;
        public static final int reports_list_item_onetime = R.layout.reports_list_item_onetime;
        public static final int reports_list_item_recurring = R.layout.reports_list_item_recurring;
        public static final int reports_recipient_item = R.layout.reports_recipient_item;
        public static final int reports_select_device = R.layout.reports_select_device;
        public static final int reports_select_source = R.layout.reports_select_source;
        public static final int reports_select_stream = R.layout.reports_select_stream;
        public static final int switcher_text = R.layout.switcher_text;
        public static final int table_item = R.layout.table_item;
        public static final int tabs_item = R.layout.tabs_item;
    }

    /**
     * All but qr are toolbar action menus of the pickers and bottom sheets (each holds the
     * action_close item).
     */
    public static final class MenuRes {
        private MenuRes() {
        }

        /**
         * Menu ids are inflated with MenuInflater.inflate(id, menu) or Toolbar.inflateMenu(id).
         * The resulting items are told apart by their item ids from R.id, such as action_close in
         * IdRes, when a selection callback like onOptionsItemSelected fires; the callback reports
         * the item, not this menu id.
         */
        public static final int bluetooth_scan = R.menu.bluetooth_scan;
        public static final int bottomsheet_dialog = R.menu.bottomsheet_dialog;
        public static final int dialog_ok = R.menu.dialog_ok;
        public static final int qr = R.menu.qr;
        public static final int time_dialog = R.menu.time_dialog;
    }

    /**
     * Plural ids need a count: Resources.getQuantityString(id, count, args) picks the quantity
     * form that the locale's plural rules give for count, then formats the text with args. In an
     * English locale, getQuantityString(devices, 3, 3) takes the other form and fills in 3, while
     * a count of 1 takes the one form. The overload without args returns the chosen text
     * unformatted, leaving any placeholder as written.
     */
    public static final class PluralsRes {
        private PluralsRes() {
        }

        /**
         * datastreams and devices are the only plural resources in the class; every entry in
         * StringRes is a single text that does not change form with a count.
         */
        public static final int datastreams = R.plurals.datastreams;
        public static final int devices = R.plurals.devices;
    }

    /**
     * String ids resolve through Context.getString(id), which returns the text as stored, or
     * through getString(id, args), which formats it with the current locale. A text holding
     * placeholders needs the second form with matching args, or the placeholders come back as
     * literal text.
     */
    public static final class StringRes {
        private StringRes() {
        }

        public static final int acks_additional_text = R.string.acks_additional_text;
        public static final int action_add_report = R.string.action_add_report;
        public static final int action_cancel = R.string.action_cancel;
        public static final int action_choose_device = R.string.action_choose_device;
        public static final int action_continue = R.string.action_continue;
        public static final int action_erase_all = R.string.action_erase_all;
        public static final int action_erase_device = R.string.action_erase_device;
        public static final int action_exit = R.string.action_exit;
        public static final int action_login = R.string.action_login;
        public static final int action_logout = R.string.action_logout;
        public static final int action_ok = R.string.action_ok;
        public static final int action_send = R.string.action_send;
        public static final int action_sending = R.string.action_sending;
        public static final int action_sort = R.string.action_sort;
        public static final int alert_confirm_shared_app_logout = R.string.alert_confirm_shared_app_logout;
        public static final int alert_default_confirm = R.string.alert_default_confirm;
        public static final int alert_logout_confirm = R.string.alert_logout_confirm;
        public static final int app_host_restore = R.string.app_host_restore;
        public static final int app_host_restore_path = R.string.app_host_restore_path;
        public static final int app_scheme = R.string.app_scheme;
        public static final int completed = R.string.completed;
        public static final int daily = R.string.daily;
        public static final int day = R.string.day;
        public static final int default_device_name = R.string.default_device_name;
        public static final int empty = R.string.empty;
        public static final int error_account_taken = R.string.error_account_taken;
        public static final int error_app_outdated = R.string.error_app_outdated;
        public static final int error_bluetooth_connect = R.string.error_bluetooth_connect;
        public static final int error_bluetooth_read_error = R.string.error_bluetooth_read_error;
        public static final int error_bluetooth_timeout = R.string.error_bluetooth_timeout;
        public static final int error_board_is_off = R.string.error_board_is_off;
        public static final int error_camera_failed = R.string.error_camera_failed;
        public static final int error_connect_to_server = R.string.error_connect_to_server;
        public static final int error_device_went_offline = R.string.error_device_went_offline;
        public static final int error_email_empty = R.string.error_email_empty;
        public static final int error_email_validation_failed = R.string.error_email_validation_failed;
        public static final int error_facebook_login_failed = R.string.error_facebook_login_failed;
        public static final int error_facebook_login_with_psw = R.string.error_facebook_login_with_psw;
        public static final int error_get_graph_data_exception = R.string.error_get_graph_data_exception;
        public static final int error_get_server = R.string.error_get_server;
        public static final int error_illegal_body_command = R.string.error_illegal_body_command;
        public static final int error_intent_no_web = R.string.error_intent_no_web;
        public static final int error_invalid_token = R.string.error_invalid_token;
        public static final int error_network_is_off = R.string.error_network_is_off;
        public static final int error_network_is_off_try = R.string.error_network_is_off_try;
        public static final int error_no_active_project = R.string.error_no_active_project;
        public static final int error_no_data = R.string.error_no_data;
        public static final int error_not_supported_api_version = R.string.error_not_supported_api_version;
        public static final int error_password_empty = R.string.error_password_empty;
        public static final int error_password_match = R.string.error_password_match;
        public static final int error_permission_bluetooth = R.string.error_permission_bluetooth;
        public static final int error_permission_internet = R.string.error_permission_internet;
        public static final int error_qr_not_public = R.string.error_qr_not_public;
        public static final int error_qr_not_zenbefen = R.string.error_qr_not_zenbefen;
        public static final int error_reset_token_expired = R.string.error_reset_token_expired;
        public static final int error_reset_token_sent = R.string.error_reset_token_sent;
        public static final int error_server_close = R.string.error_server_close;
        public static final int error_server_connect_error = R.string.error_server_connect_error;
        public static final int error_server_error = R.string.error_server_error;
        public static final int error_server_outdated = R.string.error_server_outdated;
        public static final int error_server_read_error_local = R.string.error_server_read_error_local;
        public static final int error_server_read_error_port = R.string.error_server_read_error_port;
        public static final int error_server_read_error_zenbefen = R.string.error_server_read_error_zenbefen;
        public static final int error_server_timeout = R.string.error_server_timeout;
        public static final int error_too_many_requests = R.string.error_too_many_requests;
        public static final int error_unknown = R.string.error_unknown;
        public static final int error_user_already_registered = R.string.error_user_already_registered;
        public static final int error_user_not_allowed = R.string.error_user_not_allowed;
        public static final int error_user_not_logined = R.string.error_user_not_logined;
        public static final int error_user_not_registered = R.string.error_user_not_registered;
        /**
         * Fields in every holder are sorted by name. That is why the format_report_subtitle_ group
         * sits together while the weekday strings are scattered among other names. The order
         * carries no meaning, so a new field can go at its sorted place without affecting any
         * other.
         */
        public static final int format_account = R.string.format_account;
        public static final int format_barometer = R.string.format_barometer;
        public static final int format_be_erased = R.string.format_be_erased;
        public static final int format_celsius = R.string.format_celsius;
        public static final int format_devices_selection = R.string.format_devices_selection;
        public static final int format_fahrenheit = R.string.format_fahrenheit;
        public static final int format_lux = R.string.format_lux;
        public static final int format_menu_item_hint = R.string.format_menu_item_hint;
        public static final int format_report_date = R.string.format_report_date;
        public static final int format_report_range = R.string.format_report_range;
        public static final int format_report_subtitle_last = R.string.format_report_subtitle_last;
        public static final int format_report_subtitle_last_result = R.string.format_report_subtitle_last_result;
        public static final int format_report_subtitle_next = R.string.format_report_subtitle_next;
        public static final int format_report_subtitle_onetime = R.string.format_report_subtitle_onetime;
        public static final int format_report_subtitle_recurring = R.string.format_report_subtitle_recurring;
        public static final int format_report_subtitle_start = R.string.format_report_subtitle_start;
        public static final int format_report_subtitle_stop = R.string.format_report_subtitle_stop;
        public static final int format_tabs_item_hint = R.string.format_tabs_item_hint;
        public static final int format_title_select_list = R.string.format_title_select_list;
        public static final int format_version = R.string.format_version;
        public static final int format_weekly = R.string.format_weekly;
        public static final int friday = R.string.friday;
        public static final int header_erase_devices = R.string.header_erase_devices;
        public static final int header_erase_sources = R.string.header_erase_sources;
        public static final int hint_input_hint = R.string.hint_input_hint;
        public static final int inform_energy_not_enough = R.string.inform_energy_not_enough;
        public static final int inform_reconnect = R.string.inform_reconnect;
        public static final int license_apache2_description = R.string.license_apache2_description;
        public static final int license_apache2_title = R.string.license_apache2_title;
        public static final int license_facebook_description = R.string.license_facebook_description;
        public static final int license_facebook_title = R.string.license_facebook_title;
        public static final int license_mit_description = R.string.license_mit_description;
        public static final int license_mit_title = R.string.license_mit_title;
        public static final int monday = R.string.monday;
        public static final int month = R.string.month;
        public static final int monthly = R.string.monthly;
        /**
         * empty, off and on also appear in the lowercase string holder. Each pair reads the same
         * R.string field, so StringRes.on equals string.on and either name gives the same text.
         */
        public static final int off = R.string.off;
        public static final int on = R.string.on;
        public static final int pin_default = R.string.pin_default;
        public static final int prompt_ble_connected = R.string.prompt_ble_connected;
        public static final int prompt_ble_connecting = R.string.prompt_ble_connecting;
        public static final int prompt_ble_disconnected = R.string.prompt_ble_disconnected;
        public static final int prompt_ble_login_failed = R.string.prompt_ble_login_failed;
        public static final int prompt_ble_not_paired = R.string.prompt_ble_not_paired;
        public static final int prompt_ble_not_paired_format = R.string.prompt_ble_not_paired_format;
        public static final int prompt_bluetooth_scan_empty = R.string.prompt_bluetooth_scan_empty;
        public static final int prompt_empty_push = R.string.prompt_empty_push;
        public static final int prompt_false = R.string.prompt_false;
        public static final int prompt_far = R.string.prompt_far;
        public static final int prompt_field_empty = R.string.prompt_field_empty;
        public static final int prompt_low_energy = R.string.prompt_low_energy;
        public static final int prompt_low_energy_simple = R.string.prompt_low_energy_simple;
        public static final int prompt_low_storage_gs = R.string.prompt_low_storage_gs;
        public static final int prompt_menu_edit_hint = R.string.prompt_menu_edit_hint;
        public static final int prompt_my_location = R.string.prompt_my_location;
        public static final int prompt_near = R.string.prompt_near;
        public static final int prompt_not_supported = R.string.prompt_not_supported;
        public static final int prompt_scale_auto = R.string.prompt_scale_auto;
        public static final int prompt_scale_delta = R.string.prompt_scale_delta;
        public static final int prompt_scale_height = R.string.prompt_scale_height;
        public static final int prompt_scale_minmax = R.string.prompt_scale_minmax;
        public static final int prompt_stacking_disabled = R.string.prompt_stacking_disabled;
        public static final int prompt_stacking_enabled = R.string.prompt_stacking_enabled;
        public static final int prompt_stacking_enabled_100 = R.string.prompt_stacking_enabled_100;
        public static final int prompt_timezone = R.string.prompt_timezone;
        public static final int prompt_true = R.string.prompt_true;
        public static final int saturday = R.string.saturday;
        public static final int six_month = R.string.six_month;
        public static final int sort_name_asc = R.string.sort_name_asc;
        public static final int sort_name_desc = R.string.sort_name_desc;
        public static final int sort_type_asc = R.string.sort_type_asc;
        public static final int sort_type_desc = R.string.sort_type_desc;
        public static final int sunday = R.string.sunday;
        public static final int sunrise = R.string.sunrise;
        public static final int sunset = R.string.sunset;
        public static final int three_month = R.string.three_month;
        public static final int thusday = R.string.thusday;
        public static final int time_all = R.string.time_all;
        public static final int time_weekdays = R.string.time_weekdays;
        public static final int time_weekends = R.string.time_weekends;
        public static final int title_about = R.string.title_about;
        public static final int title_choose_icon = R.string.title_choose_icon;
        public static final int title_connect_ble = R.string.title_connect_ble;
        public static final int title_connect_bluetooth = R.string.title_connect_bluetooth;
        public static final int title_project = R.string.title_project;
        public static final int title_report_format = R.string.title_report_format;
        public static final int title_report_range = R.string.title_report_range;
        public static final int title_reports = R.string.title_reports;
        public static final int title_time_picker = R.string.title_time_picker;
        public static final int today = R.string.today;
        public static final int tomorrow = R.string.tomorrow;
        public static final int tuesday = R.string.tuesday;
        public static final int video_url_empty = R.string.video_url_empty;
        public static final int wednesday = R.string.wednesday;
        public static final int week = R.string.week;
        public static final int weekly = R.string.weekly;
        public static final int widget_slider_title = R.string.widget_slider_title;
        public static final int yesterday = R.string.yesterday;
    }

    /**
     * The lowercase holders dimen, drawable, id, layout, string, style and styleable take the
     * names of R's own nested classes, so AppResources.id.title reads like R.id.title. Some of
     * their fields repeat fields of the suffixed holders above with identical values, while
     * others, such as separator_height here, exist only in a lowercase holder.
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int separator_height = R.dimen.separator_height;
    }

    public static final class drawable {
        private drawable() {
        }

        /**
         * icn_alert is reachable only through this holder; DrawableRes has no field of that name.
         */
        public static final int icn_alert = R.drawable.icn_alert;
        public static final int icn_checkmark_idle = R.drawable.icn_checkmark_idle;
        public static final int icn_checkmark_selected = R.drawable.icn_checkmark_selected;
    }

    public static final class id {
        private id() {
        }

        /**
         * arrow, device_name, layout_content and state exist only in this holder. icon, separator,
         * title and value repeat IdRes fields with equal ints, so id.title and IdRes.title match
         * the same views.
         */
        public static final int arrow = R.id.arrow;
        public static final int device_name = R.id.device_name;
        public static final int icon = R.id.icon;
        public static final int layout_content = R.id.layout_content;
        public static final int separator = R.id.separator;
        public static final int state = R.id.state;
        public static final int title = R.id.title;
        public static final int value = R.id.value;
    }

    public static final class layout {
        private layout() {
        }

        /**
         * device_metafield_icon and device_metafield_text exist only here.
         * LayoutRes.fr_device_metafield_text has a similar name but is a separate layout resource
         * with its own id, so the two are not interchangeable when inflating.
         */
        public static final int device_metafield_icon = R.layout.device_metafield_icon;
        public static final int device_metafield_text = R.layout.device_metafield_text;
    }

    public static final class string {
        private string() {
        }

        public static final int empty = R.string.empty;
        /**
         * hint_template exists only in this holder; the other three fields repeat StringRes fields
         * with the same values.
         */
        public static final int hint_template = R.string.hint_template;
        public static final int off = R.string.off;
        public static final int on = R.string.on;
    }

    /**
     * Theme ids are applied with Activity.setTheme(id), a ContextThemeWrapper, or a Dialog
     * constructor that takes a theme id. setTheme affects only views inflated after the call, so
     * it has to run before setContentView. Each theme here has a _Light counterpart, and picking
     * one of a pair is left to the caller.
     */
    public static final class style {
        private style() {
        }

        public static final int Zenbefen_Theme_BottomSheetDialog = R.style.Zenbefen_Theme_BottomSheetDialog;
        public static final int Zenbefen_Theme_BottomSheetDialog_Light = R.style.Zenbefen_Theme_BottomSheetDialog_Light;
        public static final int Zenbefen_Theme_Dialog = R.style.Zenbefen_Theme_Dialog;
        public static final int Zenbefen_Theme_Dialog_Light = R.style.Zenbefen_Theme_Dialog_Light;
        public static final int Zenbefen_Theme_NoActionBar = R.style.Zenbefen_Theme_NoActionBar;
        public static final int Zenbefen_Theme_NoActionBar_Light = R.style.Zenbefen_Theme_NoActionBar_Light;
    }

    public static final class styleable {
        private styleable() {
        }

        /**
         * ThemedTextView with its textScale index, and ThemedButton_forceOneTextColor, exist only
         * in this holder. textScale is read from a TypedArray built with
         * obtainStyledAttributes(attrs, ThemedTextView). Used on a TypedArray built from
         * ThemedButton, it would address whatever attribute, if any, sits at that position there.
         */
        public static final int[] ThemedButton = R.styleable.ThemedButton;
        public static final int ThemedButton_details = R.styleable.ThemedButton_details;
        public static final int ThemedButton_forceOneTextColor = R.styleable.ThemedButton_forceOneTextColor;
        public static final int[] ThemedTextView = R.styleable.ThemedTextView;
        public static final int ThemedTextView_textScale = R.styleable.ThemedTextView_textScale;
    }
}
