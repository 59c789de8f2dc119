package pl.daldazo.bestwifikeeper;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int langs = 0x7f030000;
  }

  public static final class color {
    private color() {}

    public static int background_ads = 0x7f06001d;
    public static int background_toolbar = 0x7f060022;
    public static int black = 0x7f060023;
    public static int gray = 0x7f060049;
    public static int gray_dark = 0x7f06004a;
    public static int gray_light = 0x7f06004b;
    public static int green = 0x7f06004c;
    public static int red = 0x7f060065;
    public static int transparent = 0x7f060074;
    public static int white = 0x7f060075;
    public static int yellow = 0x7f060076;
  }

  public static final class dimen {
    private dimen() {}

    public static int margin_layout = 0x7f07006c;
    public static int margin_layout_ads = 0x7f07006d;
    public static int margin_top_capcha = 0x7f07006e;
    public static int padding_image = 0x7f07007e;
    public static int padding_layout = 0x7f07007f;
    public static int size_progressbar = 0x7f070080;
    public static int text_size_info = 0x7f070081;
    public static int text_size_info_header = 0x7f070082;
    public static int widget_icon_size = 0x7f07008b;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_action_about = 0x7f080070;
    public static int ic_action_cancel = 0x7f080071;
    public static int ic_action_email = 0x7f080072;
    public static int ic_action_important = 0x7f080073;
    public static int ic_action_overflow = 0x7f080074;
    public static int ic_action_refresh = 0x7f080075;
    public static int ic_action_reward = 0x7f080076;
    public static int ic_action_settings = 0x7f080077;
    public static int ic_action_web_site = 0x7f080078;
    public static int ic_launcher = 0x7f08007f;
    public static int ic_launcher_background = 0x7f080080;
    public static int ic_launcher_foreground = 0x7f080081;
    public static int icon_error = 0x7f080082;
    public static int icon_notify = 0x7f080083;
    public static int icon_notify_error = 0x7f080084;
    public static int icon_off = 0x7f080085;
    public static int icon_on = 0x7f080086;
  }

  public static final class id {
    private id() {}

    public static int adViewSmall = 0x7f09003a;
    public static int btnConnect = 0x7f09004a;
    public static int btnInfoCancel = 0x7f09004b;
    public static int btnInfoOK = 0x7f09004c;
    public static int cbDontShow = 0x7f09004e;
    public static int check = 0x7f090050;
    public static int cvConnect = 0x7f090059;
    public static int cvInfo = 0x7f09005a;
    public static int ivCustomRowIcon = 0x7f090074;
    public static int label = 0x7f090075;
    public static int layoutButtons = 0x7f090077;
    public static int layoutInfo = 0x7f090078;
    public static int layout_center = 0x7f090079;
    public static int layout_root = 0x7f09007a;
    public static int llAds = 0x7f090080;
    public static int llCustomRow = 0x7f090081;
    public static int lvInfo = 0x7f090082;
    public static int menu_about = 0x7f090083;
    public static int menu_buy = 0x7f090084;
    public static int menu_exit = 0x7f090085;
    public static int menu_rate = 0x7f090086;
    public static int menu_reward = 0x7f090087;
    public static int menu_root = 0x7f090088;
    public static int menu_settings = 0x7f090089;
    public static int pbLoading = 0x7f090099;
    public static int recyclerView = 0x7f09009e;
    public static int tvAbout = 0x7f0900d6;
    public static int tvContent = 0x7f0900d7;
    public static int tvCustomSummary = 0x7f0900d8;
    public static int tvCustomTitle = 0x7f0900d9;
    public static int tvInfo = 0x7f0900da;
    public static int tvSmallText = 0x7f0900db;
    public static int tvTitle = 0x7f0900dc;
  }

  public static final class layout {
    private layout() {}

    public static int custom_row = 0x7f0c0020;
    public static int infolayout = 0x7f0c0023;
    public static int item = 0x7f0c0024;
    public static int preferences = 0x7f0c002c;
    public static int rowbuttonlayout = 0x7f0c002d;
    public static int view_main = 0x7f0c0032;
    public static int view_tab_diag = 0x7f0c0033;
    public static int view_tab_info = 0x7f0c0034;
    public static int view_tab_networks = 0x7f0c0035;
    public static int widget = 0x7f0c0036;
  }

  public static final class menu {
    private menu() {}

    public static int menu = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class raw {
    private raw() {}

    public static int silence = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int WiFi = 0x7f100000;
    public static int about = 0x7f10001c;
    public static int ad_unit_id_full_screen = 0x7f10001d;
    public static int ad_unit_id_rewarded = 0x7f10001e;
    public static int ad_unit_id_small = 0x7f10001f;
    public static int app_name = 0x7f100021;
    public static int battery_save = 0x7f100022;
    public static int battery_save_message = 0x7f100023;
    public static int battery_save_summary = 0x7f100024;
    public static int browser = 0x7f100025;
    public static int buy_pro = 0x7f100026;
    public static int cancel = 0x7f10002e;
    public static int channel = 0x7f10002f;
    public static int connect = 0x7f100042;
    public static int connected = 0x7f100043;
    public static int connection_errors = 0x7f100044;
    public static int connection_info = 0x7f100045;
    public static int contact = 0x7f100046;
    public static int default_page = 0x7f100048;
    public static int dhcp_ip_address = 0x7f100049;
    public static int disabled = 0x7f10004a;
    public static int disconnect = 0x7f10004b;
    public static int dont_show_again = 0x7f10004c;
    public static int enabled = 0x7f10004d;
    public static int error = 0x7f10004e;
    public static int exit = 0x7f10004f;
    public static int free_info = 0x7f100053;
    public static int frequency = 0x7f100054;
    public static int gateway = 0x7f100055;
    public static int home_page = 0x7f100056;
    public static int info = 0x7f100057;
    public static int ip = 0x7f100058;
    public static int ip_address = 0x7f100059;
    public static int keep_connection = 0x7f10005a;
    public static int keeping = 0x7f10005b;
    public static int local_mode = 0x7f10005c;
    public static int main_activity = 0x7f10005d;
    public static int mask = 0x7f10005e;
    public static int message_battery_optimization_off = 0x7f10005f;
    public static int message_battery_optimization_on = 0x7f100060;
    public static int message_notifications_no_permissions = 0x7f100061;
    public static int message_permission_needed = 0x7f100062;
    public static int message_permissions_notifications = 0x7f100063;
    public static int message_reward = 0x7f100064;
    public static int message_reward_success = 0x7f100065;
    public static int more = 0x7f100066;
    public static int network_id = 0x7f10006a;
    public static int no = 0x7f10006b;
    public static int no_connection = 0x7f10006c;
    public static int no_data = 0x7f10006d;
    public static int no_sound = 0x7f10006e;
    public static int not_now = 0x7f10006f;
    public static int notification_of_errors = 0x7f100070;
    public static int notifications = 0x7f100071;
    public static int notifications_group = 0x7f100072;
    public static int notifications_high_priority = 0x7f100073;
    public static int notifications_low_priority = 0x7f100074;
    public static int notifications_no_sound = 0x7f100075;
    public static int notifications_summary = 0x7f100079;
    public static int ok = 0x7f100082;
    public static int open_browser = 0x7f100083;
    public static int open_browser_summary = 0x7f100084;
    public static int permission_needed = 0x7f100085;
    public static int permissions = 0x7f100086;
    public static int please_wait = 0x7f100087;
    public static int pro_info = 0x7f100088;
    public static int problem_wifi_onoff = 0x7f100089;
    public static int problem_wifi_onoff_summary = 0x7f10008a;
    public static int rate = 0x7f10008b;
    public static int reward = 0x7f10008c;
    public static int select = 0x7f100095;
    public static int settings = 0x7f100096;
    public static int signal_level = 0x7f100097;
    public static int speed = 0x7f100098;
    public static int thank_you = 0x7f10009a;
    public static int time_finished = 0x7f10009b;
    public static int turn_on = 0x7f10009c;
    public static int turn_on_keeping = 0x7f10009d;
    public static int turn_on_wifi = 0x7f10009e;
    public static int turning_off = 0x7f10009f;
    public static int turning_on = 0x7f1000a0;
    public static int unknown = 0x7f1000a1;
    public static int url_invalid = 0x7f1000a2;
    public static int version = 0x7f1000a3;
    public static int waiting_on_connection = 0x7f1000a4;
    public static int warning = 0x7f1000a5;
    public static int warning_location_enabled_needed = 0x7f1000a6;
    public static int warning_location_permission_needed = 0x7f1000a7;
    public static int warning_timeout = 0x7f1000a8;
    public static int warning_timeout_description = 0x7f1000a9;
    public static int yes = 0x7f1000ab;
  }

  public static final class style {
    private style() {}

    public static int AppBaseTheme = 0x7f110005;
    public static int AppTheme = 0x7f110006;
  }

  public static final class xml {
    private xml() {}

    public static int bwk_widget_provider = 0x7f130000;
  }
}
