package android.support.myapplibs;

public final class R {
    private R() {
    }

    /******************************************************************************************
     * Static Classes
     */

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110037;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_foreground = 0x7f080097;
    }
}
