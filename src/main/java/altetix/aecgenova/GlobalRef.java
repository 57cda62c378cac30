/*
 * Application subclass that keeps a static reference to itself, set in onCreate, plus a static
 * first-launch flag.
 */
package altetix.aecgenova;

import android.app.Application;

public class GlobalRef extends Application {
    
	public static boolean firstTime = true;
    private static GlobalRef singleton;

    public static GlobalRef getInstance(){
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
    }
    
}
