package com.cyrorel.demo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int button_background=0x7f020001;
        public static final int button_clicked=0x7f020002;
        public static final int button_normal=0x7f020003;
        public static final int ic_action_next_item=0x7f020004;
        public static final int ic_action_previous_item=0x7f020005;
        public static final int ic_action_remove=0x7f020006;
        public static final int ic_richpush_actionbar_back=0x7f020007;
        public static final int ic_richpush_actionbar_divider=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int richpush_btn_selector=0x7f02000a;
        public static final int screen=0x7f02000b;
        public static final int splash=0x7f02000c;
        public static final int splash2=0x7f02000d;
        public static final int webview_close=0x7f02000e;
        public static final int wheel_bg=0x7f02000f;
    }
    public static final class id {
        public static final int actionbarLayoutId=0x7f070008;
        public static final int authV2=0x7f070014;
        public static final int btn_left=0x7f07000f;
        public static final int btn_off=0x7f070011;
        public static final int dialog_button1=0x7f070003;
        public static final int dialog_button2=0x7f070004;
        public static final int dialog_button3=0x7f070005;
        public static final int dialog_content=0x7f070001;
        public static final int dialog_input=0x7f070002;
        public static final int dialog_title=0x7f070000;
        public static final int fragment=0x7f070016;
        public static final int fullWebView=0x7f07000d;
        public static final int h5pay=0x7f070015;
        public static final int imgRichpushBtnBack=0x7f07000a;
        public static final int imgView=0x7f07000b;
        public static final int payV2=0x7f070013;
        public static final int popLayoutId=0x7f070006;
        public static final int rlRichpushTitleBar=0x7f070009;
        public static final int title=0x7f07000e;
        public static final int texttitle=0x7f070010;
        public static final int tvRichpushTitle=0x7f07000c;
        public static final int webview=0x7f070012;
        public static final int wvPopwin=0x7f070007;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int jpush_popwin_layout=0x7f030001;
        public static final int jpush_webview_layout=0x7f030002;
        public static final int new_webview_layout=0x7f030003;
        public static final int pay_external=0x7f030004;
        public static final int pay_main=0x7f030005;
    }
    public static final class string {
        public static final int WXAppId=0x7f060003;
        public static final int WXAppSecret=0x7f060005;
        public static final int WXPartnerId=0x7f060004;
        public static final int app_name=0x7f060000;
        public static final int dialog_button_cancel=0x7f060001;
        public static final int no_free_space_alert=0x7f060006;
        public static final int no_sdcard_alert=0x7f060007;
        public static final int updating=0x7f060002;
    }
    public static final class style {
        public static final int MyDialogStyle=0x7f050000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
