/*
 * Names the preferiti table: an autoincrement row key and one unique id_annuncio per favourite.
 */
package altetix.aecgenova.db;

import android.provider.BaseColumns;

public   interface Preferiti_table extends BaseColumns {
    static  final String TABLE_NAME = "preferiti";
    static final String ID_PREFERITO = "id_preferito";
    static  final String ID_ANNUNCIO = "id_annuncio";
    final String[] COLUMNS = {ID_PREFERITO, ID_ANNUNCIO};




}
