package net.quaritor.mobicontrol.mdmproxy.motorola;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int restriction_message_arc_general=0x7f040001;
        public static final int restriction_message_arc_installer_installing=0x7f040002;
        public static final int restriction_message_arc_installer_uninstalling=0x7f040003;
        public static final int service_device_admin=0x7f040004;
        public static final int service_device_admin_description=0x7f040005;
    }
    public static final class mipmap {
        public static final int icon=0x7f020000;
    }
    public static final class xml {
        public static final int device_admin_service=0x7f030000;
    }
}
