/*
 * Holds app-wide flags; the splash flag starts false on construction.
 */
package altetix.aecgenova;

public class  VariabiliGlobali  {
    boolean splashScreen_visualizzato;

    public VariabiliGlobali(){
        splashScreen_visualizzato =false;}
    }
