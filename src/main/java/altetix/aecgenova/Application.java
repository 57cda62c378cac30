/*
 * Wraps a launchable activity's label and icon, read once from a ResolveInfo at construction, and
 * offers a static query for all launcher activities. It also serves as the MultiDex application
 * class, installing MultiDex when its base context is attached.
 */
package altetix.aecgenova;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.util.List;

public class Application extends MultiDexApplication {

    private final String nome;
    private final Drawable icona;


    public Application(ResolveInfo resolveinfo, PackageManager pm) {
        this.nome = resolveinfo.loadLabel(pm).toString();
        this.icona = resolveinfo.loadIcon(pm);
    }

    public String getNome() {
        return nome;
    }

    public Drawable getIcona() {
        return icona;
    }

    /**
     * Matches activities that declare both ACTION_MAIN and CATEGORY_LAUNCHER, the entries a home
     * screen lists; flags 0 add no extra filtering.
     */
    public static List<ResolveInfo> getAllInstalledApps(PackageManager pm ){

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        return pm.queryIntentActivities(mainIntent, 0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
