/*
 * Owns the app's local SQLite database: on first creation it builds the preferiti, utenti and
 * anagrafica tables and seeds utenti and anagrafica with one row each, keyed 1. Later calls read
 * and change those rows by that fixed key: updateCronologia and updateAnagrafica target
 * id_utente=1, while getStringAnagrafica and get_anagrafica read the anagrafica row back.
 * Favourites are stored as id_annuncio values that inserisciPreferiti, rimuoviPreferiti,
 * isPreferito and getPreferiti add, drop, test and list.
 */
package altetix.aecgenova.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Resources resor;
    private static final String DATABASE_NAME = "mario.db";
    private SQLiteDatabase myDataBase;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open.
     */
    private static final int SCHEMA_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        // Opening here means onCreate or onUpgrade runs inside the constructor, before any other
        // method; the handle is kept for getDb.
        myDataBase = this.getWritableDatabase();
        resor = context.getResources();
    }

    public SQLiteDatabase getDb() {
        return myDataBase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the preferiti table first; onCreate runs only when the database file does not
        // exist yet.
        creaTabellaPreferiti(db);

        caricaCronologia(db); // carico prima username e poi anagrafica
        caricaAnagrafica(db);
    }



    /**
     * Returns an open cursor over every nickname in utenti; the caller must move it to a row and
     * close it.
     */
    public Cursor getCronologia(){

        String query = "select nickname from utenti";
        Cursor c = getReadableDatabase().rawQuery(query, null);
        return c;
    }

    private void inserisciCronologia(SQLiteDatabase db, int id_utente,String nickname){
        ContentValues v = new ContentValues();
        
        // The row is stored with key 1, the key that updateCronologia later targets.
        v.put(Cronologia_table.ID_UTENTE, 1);
        v.put(Cronologia_table.NICKNAME, nickname);


        db.insert(Cronologia_table.TABLE_NAME, null, v);

    }

    /**
     * Changes only the nickname of the row with id 1; if that row is missing, update touches no
     * rows.
     */
    public void updateCronologia(SQLiteDatabase db,String nickname) {

        ContentValues v = new ContentValues();

        v.put(Cronologia_table.NICKNAME, nickname);


        db.update(Cronologia_table.TABLE_NAME, v,"id_utente=1", null);
    }


    public void caricaCronologia(SQLiteDatabase db)
    {
        // MessageFormat fills {0} to {2} with the table and column names, giving CREATE TABLE
        // utenti (id_utente INTEGER PRIMARY KEY AUTOINCREMENT,nickname TEXT );
        String dbDeleteUtenti = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT );";
        db.execSQL(MessageFormat.format(dbDeleteUtenti,Cronologia_table.TABLE_NAME, Cronologia_table.ID_UTENTE, Cronologia_table.NICKNAME));

        Random generator = new Random();

        // Seeds a default nickname from a random int, which may be negative, e.g. UserTartana_-815
        // or UserTartana_4021.
        inserisciCronologia(db, 1,"UserTartana_"+generator.nextInt());

    }
    /**
     * Selects all fifteen anagrafica columns in COLUMNS order; the caller reads the cursor by
     * index and closes it.
     */
    public Cursor get_anagrafica(){

        String query = "select  id_utente,coord_lat,coord_long,cellulare,comune,descrizione_chi_siamo,descrizione_altre_sedi,"+
                       "email,indirizzo,link_social_1,link_social_2,link_social_3,nome,titolo_chi_siamo,data_aggiornamento from anagrafica";
        Cursor c = getReadableDatabase().rawQuery(query, null);
        return c;
    }


    public void inserisciAnagrafica(SQLiteDatabase db, float coord_lat, float coord_long,String cellulare,String comune,String descrizione_chi_siamo,String descrizione_altre_sedi,
                                    String email,String indirizzo,String link_social_1,String link_social_2,String link_social_3,String nome,String titolo_chi_siamo,
                                    Timestamp data_aggiornamento) {
        ContentValues v = new ContentValues();

        // The key is fixed at 1, so only one anagrafica row can exist; a second insert conflicts
        // on the primary key and insert returns -1 instead of throwing.
        v.put(Anagrafica_table.ID_ANAGRAFICA, 1);
        v.put(Anagrafica_table.COORD_LAT, coord_lat);
        v.put(Anagrafica_table.COORD_LONG, coord_long);
        v.put(Anagrafica_table.CELLULARE,cellulare);
        v.put(Anagrafica_table.COMUNE,comune);
        v.put(Anagrafica_table.DESCRIZIONE_CHI_SIAMO,descrizione_chi_siamo);
        v.put(Anagrafica_table.DESCRIZIONE_ALTRE_SEDI,descrizione_altre_sedi);
        v.put(Anagrafica_table.EMAIL,email);
        v.put(Anagrafica_table.INDIRIZZO,indirizzo);

        v.put(Anagrafica_table.LINK_SOCIAL_1,link_social_1);
        v.put(Anagrafica_table.LINK_SOCIAL_2,link_social_2);
        v.put(Anagrafica_table.LINK_SOCIAL_3,link_social_3);
        v.put(Anagrafica_table.NOME,nome);
        v.put(Anagrafica_table.TITOLO_CHI_SIAMO,titolo_chi_siamo);


        // The timestamp is saved as text in yyyy-MM-dd HH:mm:ss form, which the datetime column
        // takes as is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        v.put(Anagrafica_table.DATA_AGGIORNAMENTO,dateFormat.format(data_aggiornamento));




        long res = db.insert(Anagrafica_table.TABLE_NAME, null, v);

        Log.d("ID_ANAGRAFICA","inserisciAnagrafica parte 2 ->" + res );

    }

    public void updateAnagrafica(SQLiteDatabase db, float coord_lat, float coord_long,String cellulare,String comune,String descrizione_chi_siamo,String descrizione_altre_sedi,
                                    String email,String indirizzo,String link_social_1,String link_social_2,String link_social_3,String nome,String titolo_chi_siamo,
                                    java.util.Date data_aggiornamento) {

        ContentValues v = new ContentValues();

        v.put(Anagrafica_table.ID_ANAGRAFICA, 1);

        // Zero coordinates and null strings mean leave as is: only given values go into v, so a
        // call with coord_lat 44.4 and every other argument 0 or null changes just coord_lat, and
        // a coordinate cannot be set to exactly 0 this way.
        if (coord_lat!=0)
          v.put(Anagrafica_table.COORD_LAT, coord_lat);

        if (coord_long!=0)
            v.put(Anagrafica_table.COORD_LONG, coord_long);

        if (cellulare!=null)
            v.put(Anagrafica_table.CELLULARE,cellulare);

        if (comune!=null)
            v.put(Anagrafica_table.COMUNE,comune);

        if (descrizione_chi_siamo!=null)
            v.put(Anagrafica_table.DESCRIZIONE_CHI_SIAMO,descrizione_chi_siamo);

        if (descrizione_altre_sedi!=null)
            v.put(Anagrafica_table.DESCRIZIONE_ALTRE_SEDI,descrizione_altre_sedi);

        if (email!=null)
            v.put(Anagrafica_table.EMAIL,email);

        if (indirizzo!=null)
            v.put(Anagrafica_table.INDIRIZZO,indirizzo);

        if (link_social_1!=null)
            v.put(Anagrafica_table.LINK_SOCIAL_1,link_social_1);

        if (link_social_2!=null)
            v.put(Anagrafica_table.LINK_SOCIAL_2,link_social_2);

        if (link_social_3!=null)
            v.put(Anagrafica_table.LINK_SOCIAL_3,link_social_3);

        if (nome!=null)
            v.put(Anagrafica_table.NOME,nome);

        if (titolo_chi_siamo!=null)
            v.put(Anagrafica_table.TITOLO_CHI_SIAMO,titolo_chi_siamo);

        // Stored as text in the same form inserisciAnagrafica writes, such as 2006-05-22 14:04:59.
        if (data_aggiornamento!=null)
            v.put(Anagrafica_table.DATA_AGGIORNAMENTO,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data_aggiornamento));





        // Updates only the row with id 1; if caricaAnagrafica seeded no row, nothing changes.
        db.update(Anagrafica_table.TABLE_NAME, v,"id_utente=1", null);

    }


    /**
     * Returns the given column of the first anagrafica row; column is pasted into the SQL text, so
     * it must be one of the Anagrafica_table names.
     */
    public String getStringAnagrafica(String column){

        String valore = null;
        String query = "select  " + column+ " from "+ Anagrafica_table.TABLE_NAME;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor != null) {
                // moveToFirst lands on the single seeded row, and getString(0) reads the only
                // selected column.
                cursor.moveToFirst();
                valore =cursor.getString(0);
                cursor.close();}

        return valore;
    }




    public void caricaAnagrafica(SQLiteDatabase db)
    {
        Log.d("ID_ANAGRAFICA","caricaAnagrafica");


        // Sixteen placeholders: {0} is the table and {1} to {15} are the columns in COLUMNS order;
        // the coordinates are FLOAT and the last column is datetime.
        String dbCreateAnagrafica ="CREATE TABLE {0} ({1}  INTEGER PRIMARY KEY AUTOINCREMENT,{2}  FLOAT,{3}  FLOAT,{4}  TEXT,{5}  TEXT,{6}  TEXT,{7}  TEXT,{8}  TEXT,{9}  TEXT,"+
                                   "{10} TEXT,{11} TEXT,{12} TEXT,{13} TEXT,{14} TEXT,{15} datetime );";

        db.execSQL(MessageFormat.format(dbCreateAnagrafica,Anagrafica_table.TABLE_NAME,Anagrafica_table.ID_ANAGRAFICA, Anagrafica_table.COORD_LAT, Anagrafica_table.COORD_LONG,Anagrafica_table.CELLULARE,
               Anagrafica_table.COMUNE, Anagrafica_table.DESCRIZIONE_CHI_SIAMO,Anagrafica_table.DESCRIZIONE_ALTRE_SEDI,Anagrafica_table.EMAIL,Anagrafica_table.INDIRIZZO,
               Anagrafica_table.LINK_SOCIAL_1,Anagrafica_table.LINK_SOCIAL_2,Anagrafica_table.LINK_SOCIAL_3,Anagrafica_table.NOME,Anagrafica_table.TITOLO_CHI_SIAMO,Anagrafica_table.DATA_AGGIORNAMENTO));

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            java.util.Date parsedDate;

                parsedDate = dateFormat.parse("2006-05-22 14:04:59");

            java.sql.Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());

        // Seeds the single row with zero coordinates, cellulare test and nulls elsewhere; this row
        // must exist for updateAnagrafica to change anything.
        inserisciAnagrafica(db, 0,0,"test",null,null,null,null,null,null,null,null,null,null,timestamp);

            Log.d("ID_ANAGRAFICA","inserisciAnagrafica");
        } catch (ParseException e) {
            Log.d("ID_ANAGRAFICA","ERRORE inserisciAnagrafica");
        }

    }





    /************** GESTIONE OFFERTE PREFERITE **************/

    public String getPreferiti(){

          // s stays null when the cursor is closed or the table has no rows; otherwise it becomes
          // the id list.
          String s = null;
          String elenco_id = "";
          String query = "select id_annuncio from preferiti ";
          Cursor c = getReadableDatabase().rawQuery(query, null);

          if (!c.isClosed() && c != null){
            boolean risp;

            risp = c.moveToFirst();

            if (risp) {
                      // Appends each id and, while rows remain, a comma and a space, so ids 4, 7
                      // and 9 give "4, 7, 9" and a single id 4 gives "4".
                      while (!c.isAfterLast())
                           {  elenco_id = elenco_id+c.getInt(c.getColumnIndex("id_annuncio"));
                              c.moveToNext();
                              if (!c.isAfterLast())
                               elenco_id = elenco_id +", "; }

                 c.close();
                 s=elenco_id;}
            else
                 c.close();
                 }
          return s;
          }

        /**
         * Deletes the favourite whose id_annuncio equals the bound string; no match deletes
         * nothing.
         */
        public void rimuoviPreferiti (SQLiteDatabase db,String s_annuncio){

                db.delete(Preferiti_table.TABLE_NAME, Preferiti_table.ID_ANNUNCIO + "=?",new String[]{s_annuncio});
             }

        public boolean isPreferito(String s_ida){
             // a null id matches no row
             if (s_ida == null)
                 return false;
             String query = "select * from preferiti where "+Preferiti_table.ID_ANNUNCIO+"=?";
             // The id is bound as a parameter, and any returned row makes moveToFirst true,
             // meaning the id is a favourite.
             Cursor c = getReadableDatabase().rawQuery(query, new String[]{s_ida});
             boolean risp = false;

              if (!c.isClosed() && c != null){
                  risp = c.moveToFirst();
                  c.close();}
              return risp;
              }


        /**
         * id_annuncio is UNIQUE, so adding an id that is already saved fails; insert then returns
         * -1 and the table stays unchanged.
         */
        public void inserisciPreferiti(SQLiteDatabase db, int id_annuncio) {
              ContentValues v = new ContentValues();

              v.put(Preferiti_table.ID_ANNUNCIO, id_annuncio);

              db.insert(Preferiti_table.TABLE_NAME, null, v);
            }

        public void creaTabellaPreferiti(SQLiteDatabase db){

             // Yields an autoincrement id_preferito and a UNIQUE NOT NULL id_annuncio, so each
             // saved id appears once.
             String dbCreatePreferiti = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER UNIQUE NOT NULL );";
             db.execSQL(MessageFormat.format(dbCreatePreferiti, Preferiti_table.TABLE_NAME, Preferiti_table.ID_PREFERITO, Preferiti_table.ID_ANNUNCIO));
            }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
             // Only an old version of 0 triggers a step, which creates preferiti; moving from
             // version 1 to 2 runs no statements.
             switch (oldVersion) {
                 case 0:
                        creaTabellaPreferiti(db);
                        break;

                 }
              }
    }
