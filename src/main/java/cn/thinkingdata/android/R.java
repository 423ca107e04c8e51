package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    // View ids
    public static final class id {
        private id() {
        }

        public static final int thinking_analytics_tag_view_fragment_name = 2131362293;
        public static final int thinking_analytics_tag_view_id = 2131362294;
        public static final int thinking_analytics_tag_view_ignored = 2131362295;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362296;
        public static final int thinking_analytics_tag_view_properties = 2131362297;
        public static final int thinking_analytics_tag_view_value = 2131362298;

    }

    // String Resources
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886167;

    }

}
