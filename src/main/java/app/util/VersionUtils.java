package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's version from its package info.
 */
public class VersionUtils {

    /**
     * @return the version code of the installed app, or 0 if its package info can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra package info. A missing package gives 0, so callers must
            // treat 0 as unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
