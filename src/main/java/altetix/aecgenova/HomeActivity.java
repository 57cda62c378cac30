/*
 * Hosts the home screen. On a fresh start it adds a new FragmentHome to R.id.container; after a
 * recreation it takes the fragment the fragment manager restored, so fragmentHome always refers to
 * the fragment on screen. Each time the screen comes back to the front it asks that fragment to
 * repaint its city. The options menu is built in code from the Utils item ids. A selected item
 * becomes an Intent for the matching screen; the specials, social and favourites entries all open
 * ListaLocaliENews and differ only in their extras.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main screen: FragmentHome under the toolbar, and the menu of the other cities, specials,
 * social links, favourites, notification settings and info.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read later in onResumeFragments; it must be the attached fragment, or
     * aggiornaCitta would repaint an instance that is not shown.
     */
    FragmentHome fragmentHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // A non-null bundle means the fragment manager has already re-added the old fragment, and
        // adding another here would stack a second FragmentHome in the container.
        if (savedInstanceState == null) {
            fragmentHome = new FragmentHome();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentHome).commit();
        } else {
            fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Repaints the city each time Home comes back to the front, so a city picked in
     * ListaAltreCitta shows.
     */
    @Override
    protected void onResumeFragments() {
        // After super.onResumeFragments the fragments have been resumed, so aggiornaCitta runs
        // against a fragment that is already active.
        super.onResumeFragments();
        fragmentHome.aggiornaCitta();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is also passed as the order argument, so the menu shows the items in
        // ascending id order, whatever the order of these calls.
        menu.add(Menu.NONE, Utils.ITEM_ALTRE_CITTA, Utils.ITEM_ALTRE_CITTA, R.string.altre_citta);
        menu.add(Menu.NONE, Utils.ITEM_SPECIALI, Utils.ITEM_SPECIALI, R.string.speciali);
        menu.add(Menu.NONE, Utils.ITEM_SOCIAL, Utils.ITEM_SOCIAL, R.string.social);
        menu.add(Menu.NONE, Utils.ITEM_PREFERITI, Utils.ITEM_PREFERITI, R.string.preferiti);
        menu.add(Menu.NONE, Utils.ITEM_NOTIFICHE, Utils.ITEM_NOTIFICHE, R.string.gestione_notifiche);
        menu.add(Menu.NONE, Utils.ITEM_INFO, Utils.ITEM_INFO, R.string.info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case Utils.ITEM_ALTRE_CITTA:
                intent = new Intent(this, ListaAltreCitta.class);
                break;
            case Utils.ITEM_SPECIALI:
                intent = new Intent(this, ListaLocaliENews.class);
                // tipologia_lista tells ListaLocaliENews what to list; the favourites entry asks
                // for the venues list (Utils.LOCALI) and adds the preferiti flag set to 1.
                intent.putExtra("tipologia_lista", Utils.SCELTA_SPECIALI);
                break;
            case Utils.ITEM_SOCIAL:
                intent = new Intent(this, ListaLocaliENews.class);
                intent.putExtra("tipologia_lista", Utils.SCELTA_ONLY_SOCIAL);
                break;
            case Utils.ITEM_PREFERITI:
                intent = new Intent(this, ListaLocaliENews.class);
                intent.putExtra("tipologia_lista", Utils.LOCALI);
                intent.putExtra("preferiti", 1);
                break;
            case Utils.ITEM_NOTIFICHE:
                intent = new Intent(this, SettingActivity.class);
                break;
            case Utils.ITEM_INFO:
                intent = new Intent(this, InfoCredits.class);
                break;
            default:
                // Items not added here, such as the toolbar's own buttons, get the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
        // Every case that reaches this line has set intent; returning true marks the item as
        // handled.
        startActivity(intent);
        return true;
    }
}
