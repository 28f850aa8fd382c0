package android.support.bugfender;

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

}
