package com.zalritro.monkeymessagetrial;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050013;
        public static final int blue=0x7f05000a;
        public static final int dark_red=0x7f05001a;
        public static final int darkblue=0x7f05000b;
        public static final int facebookblue=0x7f05000c;
        public static final int fb_blue=0x7f05000d;
        public static final int firebrick=0x7f05001c;
        public static final int forest_green=0x7f050011;
        public static final int green=0x7f050010;
        public static final int grey=0x7f050012;
        public static final int light_grey=0x7f050017;
        public static final int light_pink=0x7f050001;
        public static final int menu_color=0x7f050008;
        public static final int menu_glow=0x7f050009;
        public static final int pink=0x7f050000;
        public static final int powder_blue=0x7f05000e;
        public static final int question_color=0x7f050006;
        public static final int question_glow=0x7f050007;
        public static final int red=0x7f05000f;
        public static final int slate_blue=0x7f050016;
        public static final int text_tab_selected=0x7f050018;
        public static final int text_tab_unselected=0x7f050019;
        public static final int title_color=0x7f050004;
        public static final int title_glow=0x7f050005;
        public static final int version_bkgrd=0x7f050003;
        public static final int version_color=0x7f050002;
        public static final int very_dark_red=0x7f05001b;
        public static final int white=0x7f050014;
        public static final int yellow_green=0x7f050015;
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int custom_button=0x7f020000;
        public static final int custom_red_fade=0x7f020001;
        public static final int gr_icon=0x7f020002;
        public static final int high_res_icon=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int icon2=0x7f020007;
        public static final int icon3=0x7f020008;
        public static final int icon4=0x7f020009;
        public static final int icon5=0x7f02000a;
        public static final int icon6=0x7f02000b;
        public static final int icon7=0x7f02000c;
        public static final int new_icon=0x7f02000d;
        public static final int new_icon7=0x7f02000e;
        public static final int usa=0x7f02000f;
    }
    public static final class id {
        public static final int btn_listeningStop=0x7f0a0020;
        public static final int cancelButton=0x7f0a0022;
        public static final int closeImageButton=0x7f0a0012;
        public static final int closeImageView=0x7f0a000a;
        public static final int confirmCheckbox=0x7f0a0026;
        public static final int confirmReplyCheckbox=0x7f0a002f;
        public static final int countdownRadioGroup=0x7f0a0039;
        public static final int dictationText=0x7f0a0016;
        public static final int displayCheckbox=0x7f0a0032;
        public static final int femaleRadio=0x7f0a0005;
        public static final int freeform_record=0x7f0a000c;
        public static final int freeform_text=0x7f0a000b;
        public static final int help_scroller=0x7f0a0018;
        public static final int imageView1=0x7f0a0017;
        public static final int infoButton=0x7f0a0011;
        public static final int lastButton=0x7f0a0009;
        public static final int linearLayout=0x7f0a000e;
        public static final int maleRadio=0x7f0a0006;
        public static final int menu_settings=0x7f0a003d;
        public static final int monkeyImage=0x7f0a0014;
        public static final int msgCountText=0x7f0a0013;
        public static final int okButton=0x7f0a0021;
        public static final int playSenderCheckbox=0x7f0a0029;
        public static final int progress_listening=0x7f0a001e;
        public static final int radio0=0x7f0a003a;
        public static final int radio1=0x7f0a003b;
        public static final int radio2=0x7f0a003c;
        public static final int relativeLayout=0x7f0a0000;
        public static final int replyCheckbox=0x7f0a002b;
        public static final int scroller=0x7f0a000d;
        public static final int settingsButton=0x7f0a0010;
        public static final int soundCheckbox=0x7f0a0036;
        public static final int speechOnButton=0x7f0a0001;
        public static final int tableRow1=0x7f0a0007;
        public static final int tableRow18=0x7f0a0033;
        public static final int tableRow19=0x7f0a002c;
        public static final int tableRow2=0x7f0a0025;
        public static final int tableRow3=0x7f0a0028;
        public static final int tableRow4=0x7f0a002a;
        public static final int tableRow5=0x7f0a0023;
        public static final int tableRow6=0x7f0a002e;
        public static final int tableRow7=0x7f0a0038;
        public static final int tableRow8=0x7f0a0027;
        public static final int tableRow81=0x7f0a0030;
        public static final int tableRow99=0x7f0a0035;
        public static final int textView1=0x7f0a0002;
        public static final int textView11=0x7f0a0019;
        public static final int textView12=0x7f0a002d;
        public static final int textView13=0x7f0a0031;
        public static final int textView14=0x7f0a0034;
        public static final int textView15=0x7f0a0037;
        public static final int textView2=0x7f0a0003;
        public static final int textView3=0x7f0a0008;
        public static final int textView4=0x7f0a001a;
        public static final int textView5=0x7f0a001b;
        public static final int textView6=0x7f0a001c;
        public static final int text_listeningStatus=0x7f0a001d;
        public static final int text_recordLevel=0x7f0a001f;
        public static final int topRow=0x7f0a000f;
        public static final int voiceGroup=0x7f0a0004;
        public static final int voiceSpinner=0x7f0a0024;
        public static final int waitingText=0x7f0a0015;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int asr_freeform=0x7f030001;
        public static final int dashboard=0x7f030002;
        public static final int dictation=0x7f030003;
        public static final int help=0x7f030004;
        public static final int listening=0x7f030005;
        public static final int pro=0x7f030006;
        public static final int settings=0x7f030007;
        public static final int settings_old=0x7f030008;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
        public static final int beep1=0x7f040001;
        public static final int doorbell=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int button_stop=0x7f07000b;
        public static final int close=0x7f07000a;
        public static final int confirm_speaking=0x7f070007;
        public static final int crash_toast_text=0x7f070016;
        public static final int do_u_want_to_hear=0x7f07001e;
        public static final int do_u_want_to_reply=0x7f07001f;
        public static final int eula_accept=0x7f070018;
        public static final int eula_refuse=0x7f070019;
        public static final int eula_title=0x7f070017;
        public static final int female=0x7f070004;
        public static final int hello_world=0x7f070001;
        public static final int help=0x7f07000e;
        public static final int helpText1=0x7f07000f;
        public static final int helpText2=0x7f070010;
        public static final int helpText3=0x7f070011;
        public static final int helpText4=0x7f070012;
        public static final int helpText5=0x7f070013;
        public static final int helpText6=0x7f070014;
        public static final int helpText7=0x7f070015;
        public static final int listening=0x7f07000c;
        public static final int male=0x7f070005;
        public static final int menu_settings=0x7f070002;
        public static final int mm_is_on=0x7f07001b;
        public static final int msg_from=0x7f07001c;
        public static final int msg_is=0x7f07001d;
        public static final int new_msg_no_sender=0x7f07001a;
        public static final int play=0x7f070008;
        public static final int settings=0x7f070009;
        public static final int speak=0x7f07000d;
        public static final int speak_now=0x7f070020;
        public static final int title_activity_main=0x7f070003;
        public static final int voice_type=0x7f070006;
        public static final int want_to_send=0x7f070021;
        public static final int ya=0x7f070023;
        public static final int you_said=0x7f070022;
        public static final int yes=0x7f070024;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
