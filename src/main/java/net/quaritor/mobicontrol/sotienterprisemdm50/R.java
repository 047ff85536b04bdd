package net.quaritor.mobicontrol.sotienterprisemdm50;

public final class R {

    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int restriction_message_arc_general=0x7f040001;
        public static final int restriction_message_arc_installer_installing=0x7f040002;
        public static final int restriction_message_arc_installer_uninstalling=0x7f040003;
    }
}
