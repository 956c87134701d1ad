/*
 * Stand-in for appcompat's R, which is generated at app build from appcompat's resources that
 * Debian's aapt can't link here. The dialog theme points at the platform's matching theme.
 */
package androidx.appcompat;

public final class R {
    public static final class style {
        public static final int Theme_AppCompat_Light_Dialog_Alert = android.R.style.Theme_Material_Light_Dialog_Alert;
    }
}
