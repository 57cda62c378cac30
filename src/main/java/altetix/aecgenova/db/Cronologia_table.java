/*
 * Names the utenti table, which holds a user id and nickname, as DatabaseHelper creates and reads
 * it.
 */
package altetix.aecgenova.db;

import android.provider.BaseColumns;

public   interface Cronologia_table extends BaseColumns {
    static  final String TABLE_NAME = "utenti";
    static final String ID_UTENTE = "id_utente";
    static  final String NICKNAME = "nickname";
    final String[] COLUMNS = {ID_UTENTE, NICKNAME};


}
