package com.zendelix.hubapp;

public final class R {

    public static final class array {
        public static int bluetooth_device_names = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099702;
        public static int purple_200 = 2131099725;
        public static int purple_500 = 2131099726;
        public static int purple_700 = 2131099727;
        public static int teal_200 = 2131099740;
        public static int teal_700 = 2131099741;
        public static int white = 2131099746;

        private color() {
        }
    }

    public static final class drawable {
        public static int add_circle = 2131230799;
        public static int arrow_back = 2131230800;
        public static int arrow_downward = 2131230801;
        public static int arrow_forward = 2131230802;
        public static int arrow_upward = 2131230803;
        public static int bluetooth_bg = 2131230804;
        public static int bluetooth_connected = 2131230805;
        public static int bluetooth_disconected = 2131230806;
        public static int bluetooth_image = 2131230807;
        public static int brightness_down = 2131230808;
        public static int brightness_up = 2131230809;
        public static int center_focus_strong = 2131230818;
        public static int check_circle = 2131230819;
        public static int default_controller_background = 2131230822;
        public static int do_not_disturb_on = 2131230823;
        public static int draft = 2131230824;
        public static int edit_square = 2131230825;
        public static int explore = 2131230826;
        public static int help = 2131230827;
        public static int hugerock_70_default = 2131230828;
        public static int hugerock_70_down = 2131230829;
        public static int hugerock_70_f1 = 2131230830;
        public static int hugerock_70_f2 = 2131230831;
        public static int hugerock_70_up = 2131230832;
        public static int ic_calimoto = 2131230833;
        public static int ic_dmd2 = 2131230840;
        public static int ic_gaia = 2131230841;
        public static int ic_galileo = 2131230842;
        public static int ic_google_play = 2131230843;
        public static int ic_kurviger = 2131230844;
        public static int ic_launcher_background = 2131230845;
        public static int ic_launcher_foreground = 2131230846;
        public static int ic_locusmap = 2131230847;
        public static int ic_maps = 2131230848;
        public static int ic_myroute = 2131230849;
        public static int ic_osmand = 2131230850;
        public static int ic_piroadbook = 2131230851;
        public static int ic_rallyrabbit = 2131230852;
        public static int ic_rallyroadbookreader = 2131230853;
        public static int ic_rbr = 2131230854;
        public static int ic_spotify = 2131230855;
        public static int ic_terrapirata = 2131230856;
        public static int ic_tomtom = 2131230857;
        public static int ic_waze = 2131230858;
        public static int info = 2131230860;
        public static int keyboard_arrow_down = 2131230861;
        public static int legend = 2131230862;
        public static int legend1 = 2131230863;
        public static int legend2 = 2131230864;
        public static int legend3 = 2131230865;
        public static int legend4 = 2131230866;
        public static int legend5 = 2131230867;
        public static int location_on = 2131230868;
        public static int multiswitch_legend_1_2 = 2131230869;
        public static int multiswitch_slim_connect_1_2 = 2131230870;
        public static int multiswitch_slim_connect_1_3 = 2131230871;
        public static int pointing_finger = 2131230885;
        public static int zendelix_inverse = 2131230886;
        public static int zendelix_logo = 2131230887;
        public static int reply = 2131230888;
        public static int route = 2131230889;
        public static int slim = 2131230890;
        public static int slim1 = 2131230891;
        public static int slim2 = 2131230892;
        public static int slim3 = 2131230893;
        public static int slim4 = 2131230894;
        public static int slim5 = 2131230895;
        public static int slim_connect = 2131230896;
        public static int slim_connect1 = 2131230897;
        public static int slim_connect2 = 2131230898;
        public static int slim_connect2_3 = 2131230899;
        public static int slim_connect3 = 2131230900;
        public static int slim_connect4 = 2131230901;
        public static int slim_connect5 = 2131230902;
        public static int standard = 2131230903;
        public static int standard1 = 2131230904;
        public static int standard2 = 2131230905;
        public static int standard3 = 2131230906;
        public static int standard4 = 2131230907;
        public static int standard5 = 2131230908;
        public static int under_construction = 2131230912;
        public static int x72 = 2131230913;
        public static int x72_back = 2131230914;
        public static int x72_f1 = 2131230915;
        public static int x72_f2 = 2131230916;
        public static int x72_minus = 2131230917;
        public static int x72_plus = 2131230918;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_go = 2131623963;
        public static int app_name = 2131623965;
        public static int apps_desc = 2131623966;
        public static int controller_info_bottom = 2131623976;
        public static int controller_setup_desc = 2131623977;
        public static int device_setup_desc = 2131623980;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ZendelixHub = 2131689748;
        public static int Theme_ZendelixHub_Starting = 2131689749;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;

        private xml() {
        }
    }

    private R() {
    }
}
