/*
 * Keeps an ordered list of SQLite schema upgrade steps and hands out one step at a time by its
 * number. Each step is a String array of CREATE TABLE or ALTER TABLE ADD COLUMN statements held in
 * a field named script0 to script23. The private constructor puts scriptN at list index N, and the
 * one instance created when the class loads is reached through getInstance. getScripts(version)
 * returns the array at that index, or null once the number passes the last step. Later steps alter
 * tables that earlier steps create, so steps must run in increasing order, and each only once.
 */
package pt.brileza.android.gestechtransport.db;

import java.util.ArrayList;

/**
 * Only code inside this class can call the private constructor, and the static field below is the
 * only place that does, so every caller works with the same instance and the same step list.
 */
public class Patches {
    /**
     * Created once during class initialization. Java runs the instance field initializers,
     * including every script array and the scripts list, before the constructor body, so all the
     * arrays already exist when the constructor adds them.
     */
    private static Patches patches = new Patches();
    /**
     * Step 0 adds three text columns to POS_CONFIGURATIONS and three to POS_OPERATORS, then
     * creates nine tables. When SQLite adds a column with a default, rows that already exist take
     * that default, so old rows read '' here rather than NULL. Every CREATE TABLE in every step
     * ends with SYNC_OK integer default 1, so an insert that leaves SYNC_OK out stores 1. The DATE
     * and PREVIEW_DATE defaults use CURRENT_TIMESTAMP, which gives text in the form YYYY-MM-DD
     * HH:MM:SS. That text is not numeric, so these integer-typed columns keep it as text. GPS_LAT
     * and GPS_LOG are double in POS_ACTIONS but text in POS_STOPS.
     */
    String[] script0 = {
            "alter table POS_CONFIGURATIONS add column BACKUP_DOMAIN text default '' ",
            "alter table POS_CONFIGURATIONS add column LOGIN_URL text default '' ",
            "alter table POS_CONFIGURATIONS add column ENTITY_NAME text default '' ",
            "alter table POS_OPERATORS add column OP_EMAIL text default '' ",
            "alter table POS_OPERATORS add column OP_PHONE text default '' ",
            "alter table POS_OPERATORS add column OP_MOBILE_PHONE text default '' ",
            "create table POS_ACTIONS (" +
                    "POS_ACTIONS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "STOP_NAME text, " +
                    "STOP_ADDRESS1 text, " +
                    "STOP_ADDRESS2 text, " +
                    "PACKAGING_TYPE text, " +
                    "MERCHANDISE_TYPE text, " +
                    "ORIGIN_DOCUMENT text, " +
                    "DOCUMENT text, " +
                    "BARCODE text, " +
                    "ACTION_NAME text, " +
                    "STATUS text, " +
                    "DATE integer default CURRENT_TIMESTAMP, " +
                    "GPS_LAT double default 0.0, " +
                    "GPS_LOG double default 0.0, " +
                    "SYNC_OK integer default 1)",
            "create table POS_EXPEDITION_REQUESTS (" +
                    "POS_EXPEDITION_REQUESTS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "CODE text, " +
                    "NAME text, " +
                    "DATE integer default CURRENT_TIMESTAMP, " +
                    "NOTES text, " +
                    "TYPE_ID integer default 0, " +
                    "STATUS_ID integer default 0, " +
                    "CUSTOMER_ID integer default 0, " +
                    "CUSTOMER_CODE text default '', " +
                    "CUSTOMER_NAME text default '', " +
                    "OP_ID integer default 0, " +
                    "TRANSPORTER_ID integer default 0, " +
                    "ROUTE_ID integer default 0, " +
                    "TRANSPORT_ID integer default 0, " +
                    "PREVIEW_DATE integer default CURRENT_TIMESTAMP, " +
                    "PREVIEW_HOUR text, " +
                    "DOC_ID integer default 0, " +
                    "NR_ITEMS integer default 0, " +
                    "INVENTARIO_ID integer default 0, " +
                    "OPERATOR_ID integer default 0, " +
                    "TEC_ID integer default 0, " +
                    "PROC_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_PARCELAS (" +
                    "POS_PARCELAS_ID integer primary key autoincrement, " +
                    "EXPEDITION_REQUEST_ID integer, " +
                    "PACKAGING_TYPE text, " +
                    "MERCHANDISE_TYPE text, " +
                    "ORIGIN_DOCUMENT text, " +
                    "DOCUMENT text, " +
                    "BARCODE text, " +
                    "SYNC_OK integer default 1)",
            "create table POS_STOPS (" +
                    "POS_STOPS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer default 0, " +
                    "ORDEM integer, " +
                    "LOCALIZACAO text, " +
                    "TRANSPORT_REQUEST_ID integer default 0, " +
                    "MORADA text default '', " +
                    "POSTAL_CODE text default '', " +
                    "CITY text default '', " +
                    "NIF text default '', " +
                    "GPS_LAT text default '', " +
                    "GPS_LOG text default '', " +
                    "PHONE text default '', " +
                    "EMAIL text default '', " +
                    "NOTES text default '', SYNC_OK integer default 1)",
            "create table POS_ITEMS (" +
                    "POS_ITEMS_ID integer primary key autoincrement, " +
                    "PRODUCT_ID integer default 0, " +
                    "PRODUCT_CODE text, " +
                    "PRODUCT_NAME text, " +
                    "QTD double default 0.0, " +
                    "DOCLN_ID integer default 0, " +
                    "DOC_ID integer default 0, " +
                    "EXPEDITION_REQUEST_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_CARS (" +
                    "POS_CARS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "PLATE text, " +
                    "NAME text, " +
                    "LOGISTIC_BASE_ID integer, " +
                    "MARCA text, " +
                    "MODELO text, " +
                    "ANO text, " +
                    "KMS double default 0.0, " +
                    "NOTES text, SYNC_OK integer default 1) ",
            "create table POS_CARS_TYPES (" +
                    "POS_CARS_TYPES_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "CODE text, " +
                    "NAME text, " +
                    "NR_EIXOS integer, " +
                    "CAP_KGS double default 0.0, " +
                    "CAP_VOL double default 0.0, " +
                    "CAP_PAL double default 0.0, " +
                    "VAL_MAX double default 0.0, " +
                    "KGS_MIN double default 0.0, " +
                    "VOL_MIN double default 0.0, " +
                    "PAL_MIN text, SYNC_OK integer default 1) ",
            "create table POS_DRIVERS (" +
                    "POS_DRIVERS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "CODE text, " +
                    "NAME text, " +
                    "LOGISTIC_BASE_ID integer default 0, " +
                    "NOTES text, SYNC_OK integer default 1) ",
            "create table POS_LOGISTIC_BASE (" +
                    "POS_LOGISTIC_BASE_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer, " +
                    "CODE text, " +
                    "NAME text, " +
                    "ADDRESS text, " +
                    "POSTAL_CODE text, " +
                    "CITY text, " +
                    "FEDERAL_UNITY text, " +
                    "NIF text, " +
                    "PHONE1 text, " +
                    "PHONE2 text, " +
                    "FAX text, " +
                    "EMAIL text, " +
                    "CONTACT1 text, " +
                    "CONTACT2 text, " +
                    "OBS text, SYNC_OK integer default 1) "
    };

    /**
     * Its ALTER statements need POS_PARCELAS, POS_STOPS, POS_EXPEDITION_REQUESTS and POS_ITEMS
     * from step 0. The three tables it creates are altered by steps 3, 8, 13 and 14, so this step
     * must run before them. MATERIAL_AMOUNT is declared text, not a number, in POS_REVERSE_LN.
     */
    String[] script1 = {
            "alter table POS_PARCELAS add column NR_ITEMS integer default 0 ",
            "alter table POS_PARCELAS add column SALESUP_ID integer default 0 ",
            "alter table POS_STOPS add column LOCALIZACAO_ID integer default 0 ",
            "alter table POS_EXPEDITION_REQUESTS add column STATUS_CODE text default '' ",
            "alter table POS_EXPEDITION_REQUESTS add column STATUS_NAME text default '' ",
            "alter table POS_EXPEDITION_REQUESTS add column ENTREGUE integer default 0 ",
            "alter table POS_PARCELAS add column STATUS_ID integer default 0 ",
            "alter table POS_PARCELAS add column STATUS_CODE text default '' ",
            "alter table POS_PARCELAS add column STATUS_NAME text default '' ",
            "alter table POS_PARCELAS add column STATUS_NOTES text default '' ",
            "create table POS_SERIALS (" +
                    "POS_SERIALS_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer default 0, " +
                    "SERIAL text, " +
                    "PROD_ID integer default 0, " +
                    "PROD_CODE text default '', " +
                    "PROD_NAME text default '', SYNC_OK integer default 1)",
            "alter table POS_ITEMS add column QTD_ENVIADA double default 0.0 ",
            "alter table POS_ITEMS add column QTD_RECEBIDA double default 0.0 ",
            "create table POS_REVERSE (" +
                    "POS_REVERSE_ID integer primary key autoincrement, " +
                    "TECHNICIAN_CODE text default '', " +
                    "TECHNICIAN_NAME text default '', " +
                    "TECHNICIAN_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_REVERSE_LN (" +
                    "POS_REVERSE_LN_ID integer primary key autoincrement, " +
                    "MATERIAL_ID integer default 0, " +
                    "MATERIAL_CODE text default '', " +
                    "MATERIAL_AMOUNT text default '', " +
                    "MATERIAL_NAME text default '', SYNC_OK integer default 1)"
    };

    /**
     * Adds an id, code and name triple for the supervisor to POS_EXPEDITION_REQUESTS. Step 14
     * later adds a column named SUPERVISOR, which differs from these names. Reusing any existing
     * column name would make SQLite reject the statement as a duplicate column.
     */
    String[] script2 = {
            "alter table POS_EXPEDITION_REQUESTS add column SUPERVISOR_ID integer default 0 ",
            "alter table POS_EXPEDITION_REQUESTS add column SUPERVISOR_CODE text default '' ",
            "alter table POS_EXPEDITION_REQUESTS add column SUPERVISOR_NAME text default '' "
    };

    /**
     * Depends on POS_REVERSE and POS_REVERSE_LN from step 1. Rows already stored get NUM_MAT 0,
     * TOT_QTD 0.0 and TEC_ID 0.
     */
    String[] script3 = {
            "alter table POS_REVERSE add column NUM_MAT integer default 0 ",
            "alter table POS_REVERSE add column TOT_QTD double default 0.0 ",
            "alter table POS_REVERSE_LN add column TEC_ID integer default 0 "
    };

    /**
     * Only creates tables, so nothing here depends on an earlier step. None of these statements
     * uses IF NOT EXISTS, so running the step on a database that already has these tables fails at
     * the first CREATE. POS_CARKITS_ND_LN repeats the POS_ITEMS columns, including QTD_ENVIADA and
     * QTD_RECEBIDA, which POS_ITEMS itself gained only in step 1.
     */
    String[] script4 = {
            "create table POS_RETURNS (" +
                    "POS_REVERSE_ID integer primary key autoincrement, " +
                    "TECHNICIAN_CODE text default '', " +
                    "TECHNICIAN_NAME text default '', " +
                    "NUM_MAT integer default 0, " +
                    "TOT_QTD double default 0.0, " +
                    "TECHNICIAN_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_RETURNS_LN (" +
                    "POS_REVERSE_LN_ID integer primary key autoincrement, " +
                    "MATERIAL_ID integer default 0, " +
                    "MATERIAL_CODE text default '', " +
                    "MATERIAL_AMOUNT text default '', " +
                    "MATERIAL_NAME text default '', " +
                    "TEC_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_DEFECTS (" +
                    "POS_DEFECTS_ID integer primary key autoincrement, " +
                    "TECHNICIAN_CODE text default '', " +
                    "TECHNICIAN_NAME text default '', " +
                    "NUM_MAT integer default 0, " +
                    "TOT_QTD double default 0.0, " +
                    "TECHNICIAN_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_DEFECTS_LN (" +
                    "POS_DEFECTS_LN_ID integer primary key autoincrement, " +
                    "MATERIAL_ID integer default 0, " +
                    "MATERIAL_CODE text default '', " +
                    "MATERIAL_AMOUNT text default '', " +
                    "MATERIAL_NAME text default '', " +
                    "TEC_ID integer default 0, SYNC_OK integer default 1)",
            "create table POS_CARKITS_ND (" +
                    "POS_CARKITS_ND_ID integer primary key autoincrement, " +
                    "SALESUP_ID integer default 0, " +
                    "DOC_ID integer default 0, " +
                    "CUSTOMER_ID integer default 0, " +
                    "CUSTOMER_CODE text default '', " +
                    "CUSTOMER_NAME text default '', " +
                    "OPERATOR_ID integer default 0, " +
                    "TEC_ID integer default 0, " +
                    "SUPERVISOR_ID integer default 0, " +
                    "NUM_MAT integer default 0, " +
                    "TOT_QTD double default 0.0, " +
                    "PARCEL_ID integer default 0, " +
                    "PACKAGING_TYPE text default '', " +
                    "MERCHANDISE_TYPE text default '', " +
                    "ORIGIN_DOCUMENT text default '', " +
                    "DOCUMENT text default '', " +
                    "BARCODE text default '', SYNC_OK integer default 1)",
            "create table POS_CARKITS_ND_LN (" +
                    "POS_CARKITS_ND_LN_ID integer primary key autoincrement, " +
                    "PRODUCT_ID integer default 0, " +
                    "PRODUCT_CODE text default '', " +
                    "PRODUCT_NAME text default '', " +
                    "QTD double default 0.0, " +
                    "DOCLN_ID integer default 0, " +
                    "DOC_ID integer default 0, " +
                    "EXPEDITION_REQUEST_ID integer default 0, " +
                    "QTD_ENVIADA double default 0.0, " +
                    "QTD_RECEBIDA double default 0.0, SYNC_OK integer default 1)"
    };

    /**
     * Alters POS_PARCELAS and POS_STOPS from step 0 and also POS_TRANSPORTS. As with any ALTER
     * TABLE, SQLite rejects the statement if the target table does not exist when the step runs.
     */
    String[] script5 = {
            "alter table POS_PARCELAS add column DOC_ID integer default 0 ",
            "alter table POS_STOPS add column EXIT_STOP integer default 0 ",
            "alter table POS_STOPS add column ENTRY_STOP integer default 0 ",
            "alter table POS_TRANSPORTS add column EXIT_WAREHOUSE integer default 0 ",
            "alter table POS_TRANSPORTS add column BACK_WAREHOUSE integer default 0 "  };

    /**
     * Adds a single counter column to POS_STOPS. Existing stops read 0.
     */
    String[] script6 = {
            "alter table POS_STOPS add column NR_ITEMS integer default 0 "  };

    /**
     * Adds a DRIVER_ID column to POS_TRANSPORTS and three integer columns to POS_STOPS. All four
     * default to 0.
     */
    String[] script7 = {
            "alter table POS_TRANSPORTS add column DRIVER_ID integer default 0 ",
            "alter table POS_STOPS add column ID_CONFERENTE integer default 0 ",
            "alter table POS_STOPS add column START_CONFERENTE integer default 0 ",
            "alter table POS_STOPS add column FINISH_CONFERENTE integer default 0 "
    };

    /**
     * Depends on POS_SERIALS from step 1. Every existing serial row reads PRESENTE as 0 after this
     * step.
     */
    String[] script8 = {
            "alter table POS_SERIALS add column PRESENTE integer default 0 "
    };

    /**
     * Adds two id columns to POS_TRANSPORTS, both defaulting to 0, so the same precondition as
     * step 5 applies.
     */
    String[] script9 = {
            "alter table POS_TRANSPORTS add column CONF1_ID integer default 0 ",
            "alter table POS_TRANSPORTS add column CONF2_ID integer default 0 "
    };

    /**
     * Creates a header table and a line table. Here the amounts are double, unlike the text
     * MATERIAL_AMOUNT in the step 1 and step 4 line tables.
     */
    String[] script10 = {
            "create table POS_MATERIAL_DEVOLVIDO_BV (" +
                    "POS_MATERIAL_DEVOLVIDO_BV_ID integer primary key autoincrement, " +
                    "TEC_ID integer default 0, " +
                    "TEC_CODE text default '', " +
                    "TEC_NAME text default '', " +
                    "TOTAL_AMOUNT double default 0.0, " +
                    "NUM_LINES integer default 0, " +
                    "TIPO text default '', SYNC_OK integer default 1)",
            "create table POS_MATERIAL_DEVOLVIDO_BV_LN (" +
                    "POS_MATERIAL_DEVOLVIDO_BV_LN_ID integer primary key autoincrement, " +
                    "PROD_ID integer default 0, " +
                    "PROD_CODE text default '', " +
                    "PROD_NAME text default '', " +
                    "AMOUNT double default 0.0, " +
                    "ID_LN integer default 0, " +
                    "SERIAL text default '', " +
                    "TIPO text default '', " +
                    "TEC_ID integer default 0, SYNC_OK integer default 1)"
    };

    /**
     * Gives POS_PARCELAS an ORDEM column of type text, while the ORDEM column created in POS_STOPS
     * in step 0 is an integer.
     */
    String[] script11 = {
            "alter table POS_PARCELAS add column ORDEM text default '' "
    };

    /**
     * Creates POS_STOCKS, which steps 13, 14, 20 and 21 alter, plus two POS_ENTREGA_CONFERENTE
     * tables. Their five stock quantities in POS_STOCKS start at 0.0.
     */
    String[] script12 = {
            "create table POS_STOCKS (" +
                    "POS_STOCKS_ID integer primary key autoincrement, " +
                    "MATERIAL_ID integer default 0, " +
                    "CODE_MATERIAL text default '', " +
                    "MATERIAL text default '', " +
                    "AENTREGAR double default 0.0, " +
                    "DIVERGENCIAS double default 0.0, " +
                    "REVERSA double default 0.0, " +
                    "DEFEITOS double default 0.0, " +
                    "DEVOLUCOES double default 0.0, " +
                    "UN text default '', SYNC_OK integer default 1)",
            "create table POS_ENTREGA_CONFERENTE_TECNICOS (" +
                    "POS_ENTREGA_CONFERENTE_TECNICOS_ID integer primary key autoincrement, " +
                    "TEC_ID integer default 0, " +
                    "TEC_CODE text default '', " +
                    "TEC text default '', " +
                    "ID_ARMORIGEM integer default 0, " +
                    "ID_ARMDESTINO integer default 0, SYNC_OK integer default 1)",
            "create table POS_ENTREGA_CONFERENTE_MATERIAL (" +
                    "POS_ENTREGA_CONFERENTE_MATERIAL_ID integer primary key autoincrement, " +
                    "OP_ID integer default 0, " +
                    "TEC_ID integer default 0, " +
                    "TEC_CODE text default '', " +
                    "TEC text default '', " +
                    "PROD_ID integer default 0, " +
                    "PROD_CODE text default '', " +
                    "PROD text default '', " +
                    "QTD double default 0.0, " +
                    "TIPO text default '', " +
                    "SERIAL_ID integer default 0, " +
                    "SERIAL text default '', " +
                    "UN text default '', SYNC_OK integer default 1)"
    };

    /**
     * SQLite's ALTER TABLE ADD COLUMN takes one column per statement, so each new column is its
     * own string. Id and text pairs go to POS_ITEMS and POS_STOCKS, and only the id columns go to
     * POS_SERIALS. POS_STOCKS gets SEGMENTO and SUBSEGMENTO only in steps 20 and 21, so adding
     * them here as well would make those steps fail as duplicates.
     */
    String[] script13 = {
            "alter table POS_ITEMS add column ID_SEGMENTO integer default 0 ",
            "alter table POS_ITEMS add column SEGMENTO text default '' ",
            "alter table POS_ITEMS add column ID_SUBSEGMENTO integer default 0 ",
            "alter table POS_ITEMS add column SUBSEGMENTO text default '' ",
            "alter table POS_ITEMS add column ID_DEPOSITO integer default 0 ",
            "alter table POS_ITEMS add column DEPOSITO text default '' ",
            "alter table POS_ITEMS add column ID_CENTRO integer default 0 ",
            "alter table POS_ITEMS add column CENTRO text default '' ",
            "alter table POS_ITEMS add column ID_EMPRESA integer default 0 ",
            "alter table POS_ITEMS add column EMPRESA text default '' ",
            "alter table POS_SERIALS add column ID_CENTRO integer default 0 ",
            "alter table POS_SERIALS add column ID_DEPOSITO integer default 0 ",
            "alter table POS_SERIALS add column ID_EMPRESA integer default 0 ",
            "alter table POS_STOCKS add column ID_DEPOSITO integer default 0 ",
            "alter table POS_STOCKS add column DEPOSITO text default '' ",
            "alter table POS_STOCKS add column ID_CENTRO integer default 0 ",
            "alter table POS_STOCKS add column CENTRO text default '' ",
            "alter table POS_STOCKS add column ID_EMPRESA integer default 0 ",
            "alter table POS_STOCKS add column EMPRESA text default '' "
    };

    /**
     * Adds one double column to POS_STOCKS, seven integer columns to POS_SERIALS and SUPERVISOR to
     * POS_EXPEDITION_REQUESTS. Every default is a constant, as SQLite requires for ADD COLUMN; a
     * CURRENT_TIMESTAMP default like the ones used in CREATE TABLE is not accepted here.
     */
    String[] script14 = {
            "alter table POS_STOCKS add column EMTRANSITO double default 0.0 ",
            "alter table POS_SERIALS add column DEFEITO integer default 0 ",
            "alter table POS_SERIALS add column DEVOLUCAO integer default 0 ",
            "alter table POS_SERIALS add column REVERSA integer default 0 ",
            "alter table POS_SERIALS add column EMTRANSITO integer default 0 ",
            "alter table POS_SERIALS add column EMTRANSFERENCIA integer default 0 ",
            "alter table POS_SERIALS add column BLOQUEADO integer default 0 ",
            "alter table POS_SERIALS add column DISPONIVEL integer default 0 ",
            "alter table POS_EXPEDITION_REQUESTS add column SUPERVISOR integer default 0"
    };
    /**
     * Depends on POS_DRIVERS from step 0. Existing rows read 0 in both new columns.
     */
    String[] script15 = {
            "alter table POS_DRIVERS add column IS_DRIVER integer default 0 ",
            "alter table POS_DRIVERS add column IS_CONFERENTE integer default 0 "
    };
    /**
     * Adds one more counter column to POS_STOPS, defaulting to 0.
     */
    String[] script16 = {
            "alter table POS_STOPS add column NR_ITEMS_03 integer default 0 "
    };
    /**
     * The four RECEBE columns default to 0, but ID_ARMAZEM defaults to -1. Existing stops
     * therefore read -1 there, not 0.
     */
    String[] script17 = {
            "alter table POS_STOPS add column RECEBE_REVERSA integer default 0 ",
            "alter table POS_STOPS add column RECEBE_CARKITS integer default 0 ",
            "alter table POS_STOPS add column RECEBE_DEVOLUCOES integer default 0 ",
            "alter table POS_STOPS add column RECEBE_DEFEITOS integer default 0 ",
            "alter table POS_STOPS add column ID_ARMAZEM integer default -1 "
    };
    /**
     * Adds ARMAZEM as text next to the ID_ARMAZEM column from step 17. Existing rows read ''.
     */
    String[] script18 = {
            "alter table POS_STOPS add column ARMAZEM text default '' "
    };
    /**
     * Adds one integer column to POS_STOPS, defaulting to 0.
     */
    String[] script19 = {
            "alter table POS_STOPS add column CHEGOU_PARAGEM integer default 0 "
    };
    /**
     * Depends on POS_STOCKS from step 12. Adds only the text half of each segment pair; the
     * matching ids come in the next step.
     */
    String[] script20 = {
            "alter table POS_STOCKS add column SEGMENTO text default '' ",
            "alter table POS_STOCKS add column SUBSEGMENTO text default '' "
    };
    /**
     * Completes the id and text pairs started in step 20, so the two steps together give
     * POS_STOCKS the same segment columns POS_ITEMS got in step 13.
     */
    String[] script21 = {
            "alter table POS_STOCKS add column ID_SEGMENTO integer default 0 ",
            "alter table POS_STOCKS add column ID_SUBSEGMENTO integer default 0 "
    };
    /**
     * BACKGROUND_COLOR_RGB gets the text default '#FFFFFF', so existing stops read that string
     * rather than ''.
     */
    String[] script22 = {
            "alter table POS_STOPS add column NR_ITEMS_TOTAL integer default 0 ",
            "alter table POS_STOPS add column BACKGROUND_COLOR_RGB text default '#FFFFFF' "
    };
    /**
     * The last step, stored at index 23, which makes the list size 24.
     */
    String[] script23 = {
            "alter table POS_PARCELAS add column TECNICO_ID integer default 0 "
    };

    /**
     * The position in this list is the step number that getScripts looks up. The ArrayList size
     * marks where the steps end.
     */
    private ArrayList<String[]> scripts = new ArrayList<String[]>();

    /**
     * Fills the list in step order. Java runs the field initializers before this body, so every
     * array passed in here is already built.
     */
    private Patches(){
        // ArrayList.add(index, element) needs the index to be at most the current size. Each call
        // here passes an index equal to the current size, so each one appends. A new step needs a
        // new field and an add with index 24; skipping a number would throw
        // IndexOutOfBoundsException while the class loads.
        scripts.add(0, script0);
        scripts.add(1, script1);
        scripts.add(2, script2);
        scripts.add(3, script3);
        scripts.add(4, script4);
        scripts.add(5, script5);
        scripts.add(6, script6);
        scripts.add(7, script7);
        scripts.add(8, script8);
        scripts.add(9, script9);
        scripts.add(10, script10);
        scripts.add(11, script11);
        scripts.add(12, script12);
        scripts.add(13, script13);
        scripts.add(14, script14);
        scripts.add(15, script15);
        scripts.add(16, script16);
        scripts.add(17, script17);
        scripts.add(18, script18);
        scripts.add(19, script19);
        scripts.add(20, script20);
        scripts.add(21, script21);
        scripts.add(22, script22);
        scripts.add(23, script23);
    }

    /**
     * Returns the object built when the class loaded, so every call returns the same instance.
     */
    public static Patches getInstance(){
        return patches;
    }
    
    /**
     * Returns the stored array itself, so a caller that changes its elements changes what later
     * calls return for that step. With 24 steps, getScripts(23) returns script23 with its single
     * ALTER, and getScripts(24) or any larger number returns null.
     */
    public String[] getScripts(int version){
        // The guard checks only the upper bound. A negative version reaches scripts.get and throws
        // IndexOutOfBoundsException rather than returning null.
        if(version >= scripts.size())
            return null;
        // Here the version is between 0 and 23, so get returns the array added at that index in
        // the constructor.
        return scripts.get(version);
    }
}
