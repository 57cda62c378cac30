/*
 * Builds, on a background thread, one Application entry per launcher activity found through the
 * Dettaglio screen's PackageManager, then on the UI thread logs one line for each entry with a
 * running index.
 */
package altetix.aecgenova;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSimpleAsyncTask extends AsyncTask<Void, Void, List<Application>> {


    private final PackageManager packageManager;
    private final Dettaglio mainActivity;

    public ApplicationSimpleAsyncTask(Dettaglio mainActivity) {
        this.mainActivity = mainActivity;
        // The PackageManager is taken here at construction, so doInBackground uses it without
        // touching the activity.
        packageManager = mainActivity.getPackageManager();
    }

    @Override
    protected List<Application> doInBackground(final Void... params) {

        final List<ResolveInfo> installedApps = Application.getAllInstalledApps(packageManager);
        final List<Application> installedApplications = new ArrayList<>();

        for(final ResolveInfo app:installedApps) {
            installedApplications.add(new Application(app, packageManager));
        }

        return installedApplications;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(List<Application> result) {
        // The counter starts at 0, so three entries log indexes 0, 1 and 2.
        int i = 0;
        Log.e("TAG", "I shouldn't be here");
        for (final Application application : result) {
            Log.e("TAG","I shouldn't be here:"+i);
            i++;
        }
    }

}
