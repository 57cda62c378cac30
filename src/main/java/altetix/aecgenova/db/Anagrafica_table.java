/*
 * Names the anagrafica table and its columns, shared by the create statement, inserts, updates and
 * queries in DatabaseHelper so each uses the same spellings.
 */
package altetix.aecgenova.db;

import android.provider.BaseColumns;

public   interface Anagrafica_table extends BaseColumns {
    static  final String TABLE_NAME = "anagrafica";
    static final String ID_ANAGRAFICA = "id_utente";
    static  final String COORD_LAT= "coord_lat";
    static final String COORD_LONG = "coord_long";
    static final String CELLULARE= "cellulare";
    static final String COMUNE= "comune";
    static final String DESCRIZIONE_CHI_SIAMO = "descrizione_chi_siamo";
    static final String DESCRIZIONE_ALTRE_SEDI= "descrizione_altre_sedi";
    static final String EMAIL= "email";
    static final String INDIRIZZO= "indirizzo";
    static final String LINK_SOCIAL_1= "link_social_1";
    static final String LINK_SOCIAL_2= "link_social_2";
    static final String LINK_SOCIAL_3= "link_social_3";
    static final String NOME= "nome";
    static final String TITOLO_CHI_SIAMO= "titolo_chi_siamo";
    static final String DATA_AGGIORNAMENTO= "data_aggiornamento";

    /**
     * Lists the fifteen column names in the order that the create statement and get_anagrafica's
     * select use them; BaseColumns's own _ID is not among them, and the table's key is id_utente
     * instead.
     */
    final String[] COLUMNS = {ID_ANAGRAFICA, COORD_LAT,COORD_LONG,CELLULARE,COMUNE,DESCRIZIONE_CHI_SIAMO,DESCRIZIONE_ALTRE_SEDI,  EMAIL, INDIRIZZO,LINK_SOCIAL_1,LINK_SOCIAL_2,LINK_SOCIAL_3,NOME,TITOLO_CHI_SIAMO, DATA_AGGIORNAMENTO};

}
