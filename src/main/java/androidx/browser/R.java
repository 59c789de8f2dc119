package androidx.browser;

public final class R {
    private R() {
    }

    public static final class color {
        public static int browser_actions_bg_grey = 0x7f06002a;
        public static int browser_actions_divider_color = 0x7f06002b;
        public static int browser_actions_text_color = 0x7f06002c;
        public static int browser_actions_title_color = 0x7f06002d;

        private color() {
        }
    }

    public static final class dimen {
        public static int browser_actions_context_menu_max_width = 0x7f070051;
        public static int browser_actions_context_menu_min_padding = 0x7f070052;

        private dimen() {
        }
    }

    public static final class id {
        public static int browser_actions_header_text = 0x7f090045;
        public static int browser_actions_menu_item_icon = 0x7f090046;
        public static int browser_actions_menu_item_text = 0x7f090047;
        public static int browser_actions_menu_items = 0x7f090048;
        public static int browser_actions_menu_view = 0x7f090049;

        private id() {
        }
    }

    public static final class layout {
        public static int browser_actions_context_menu_page = 0x7f0c001d;
        public static int browser_actions_context_menu_row = 0x7f0c001e;

        private layout() {
        }
    }

    public static final class string {
        public static int copy_toast_msg = 0x7f100047;
        public static int fallback_menu_item_copy_link = 0x7f100058;
        public static int fallback_menu_item_open_in_browser = 0x7f100059;
        public static int fallback_menu_item_share_link = 0x7f10005a;

        private string() {
        }
    }

    public static final class xml {
        public static int image_share_filepaths = 0x7f130001;

        private xml() {
        }
    }
}
