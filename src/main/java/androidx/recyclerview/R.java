package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 0x7f040092;
        public static int fastScrollHorizontalThumbDrawable = 0x7f040093;
        public static int fastScrollHorizontalTrackDrawable = 0x7f040094;
        public static int fastScrollVerticalThumbDrawable = 0x7f040095;
        public static int fastScrollVerticalTrackDrawable = 0x7f040096;
        public static int layoutManager = 0x7f0400b8;
        public static int recyclerViewStyle = 0x7f0400e9;
        public static int reverseLayout = 0x7f0400ea;
        public static int spanCount = 0x7f0400f8;
        public static int stackFromEnd = 0x7f0400fe;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 0x7f07005f;
        public static int fastscroll_margin = 0x7f070060;
        public static int fastscroll_minimum_range = 0x7f070061;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f070069;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f07006a;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f07006b;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 0x7f090073;

        private id() {
        }
    }

    public static final class styleable {
        public static int[] RecyclerView = {android.R.attr.orientation,
                android.R.attr.clipToPadding, android.R.attr.descendantFocusability,
                attr.fastScrollEnabled, attr.fastScrollHorizontalThumbDrawable,
                attr.fastScrollHorizontalTrackDrawable, attr.fastScrollVerticalThumbDrawable,
                attr.fastScrollVerticalTrackDrawable, attr.layoutManager, attr.reverseLayout,
                attr.spanCount, attr.stackFromEnd};
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
