/*
 * Wraps one SQLite database behind a process-wide singleton and gives the app typed reads and
 * writes over operators, transports, stops, expedition requests, parcels, serials,
 * reverse-logistics tables and conferente delivery tables. Most readers build their SQL through
 * TransportsDBValues or ConfigurationsDBValues, run it, and turn each cursor row into a datatypes
 * object with a matching helper from those classes. Writers copy an object's getters into
 * ContentValues and then insert, or update by SALESUP_ID. The database field is only assigned in
 * open, so open must have run before any method that touches it; several readers call open
 * themselves when isOpen reports the database closed. Sync bookkeeping uses the SYNC_OK,
 * ANDROID_NEW and ANDROID_UPDATE columns, and most methods share and reassign one cursor field.
 */
package pt.brileza.android.gestechtransport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.datatypes.transports.Actions;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteGrupo;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteMateriais;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.GroupReverse;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Reversa;
import pt.brileza.android.gestechtransport.datatypes.transports.ReversaLn;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.datatypes.transports.Stocks;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterial;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Values;

/**
 * Holds one DatabaseHelper and the writable database it yields, so every public method works on
 * that single connection and none of them is independent of the open/close state.
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    /**
     * SQL expression that gives the current time as hours and minutes, for embedding in query
     * text; SQLite evaluates time('now') in UTC, not local time.
     */
    public static final String TIME_NOW = "strftime('%H:%M',time('now'))";

    /**
     * Built eagerly when the class is first initialized, using whatever Values.appContext holds at
     * that moment, so that context must be set before any code first touches DatabaseManager.
     */
    private static DatabaseManager dbManager = new DatabaseManager(Values.appContext);

    /**
     * Creates and hands out the SQLiteDatabase; close goes through it, not through the database
     * field.
     */
    private DatabaseHelper dbHelper;

    /**
     * Null until open succeeds, so methods other than isLoaded that run before open fail on this
     * field; after close it still refers to the closed database.
     */
    private SQLiteDatabase database;

    /**
     * Most query methods reassign this field, so a cursor left here by one call is replaced by the
     * next call; nested loops therefore use local cursors for their inner query.
     */
    private Cursor cursor;

    /**
     * Constructor for the DatabaseManager; assigns the dbHelper to new instance of the class.
     *
     * @param context - Context within which to work.
     */
    private DatabaseManager(Context context) {

        this.dbHelper = new DatabaseHelper(context);

    }

    /**
     * Returns the instance created at class initialization; there is no lazy creation and no
     * second instance.
     */
    public static DatabaseManager getInstance() {
        return dbManager;
    }

    /**
     * Method to open the database in write mode.
     *
     * @throws SQLException - Error in the opening the database.
     */
    public void open() throws SQLException {

        try {

            // getWritableDatabase opens, or creates, the database file through the helper; a
            // failure is logged and then rethrown unchanged so the caller still gets the
            // SQLException.
            database = dbHelper.getWritableDatabase();

        } catch (SQLException e) {

            Log.e(TAG, "An error occurred opening database.", e);

            throw e;

        }

    }

    /**
     * Closes the database helper and its open database.
     */
    public void close() {

        // After this the database field still holds the closed database, so isOpen returns false
        // and the methods that check isOpen reopen it by calling open.
        dbHelper.close();

    }

    /**
     * Opens a transaction in database.
     */
    public void beginTransaction() {

        // Needs open to have run; every call must be paired with finishTransaction on the same
        // connection, because this class offers no other way to end the transaction.
        database.beginTransaction();

    }

    /**
     * Closes a transaction in database.
     */
    public void finishTransaction() {

        // Success is marked before ending, so endTransaction commits everything done since
        // beginTransaction; this class has no rollback path, and a caller that wants one has to
        // skip this method.
        database.setTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * Verifies user's credentials and grants permission to login if the credentials are correct.
     *
     * @param username - Username to login the application.
     * @return true if successful login attempt; false otherwise.
     */
    public boolean login(String username) throws Exception {

        // ConfigurationsDBValues builds the lookup from the username; the query text is run as-is
        // with no bound arguments.
        String query = ConfigurationsDBValues.getLoginQuery(username);

        try {

            cursor = database.rawQuery(query, null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred logging in the application.", e);

            throw e;

        }

        // A null cursor or zero rows means the username did not match, and the login is refused.
        if (cursor == null || cursor.getCount() == 0) {

            return false;

        } else {

            // Only the first row is used; ConfigurationsDBValues.assignConfigurationValues reads
            // the configuration from it together with the username, and any further rows are
            // ignored.
            cursor.moveToFirst();

            ConfigurationsDBValues.assignConfigurationValues(cursor, username);

            cursor.close();

            return true;

        }

    }

    /**
     * Checks if an operator with the given username exists.
     *
     * @param username - Username to look for.
     * @return true if the username exists; false otherwise.
     */
    public boolean checkUsername(String username) throws Exception {

        // LTRIM and RTRIM strip spaces from the stored username only; the argument is compared as
        // given, so "joe " matches no row even when the stored value is "joe".
        String query = "select POS_OPERATORS_ID from POS_OPERATORS where LTRIM(RTRIM(USERNAME)) = ?";

        try {

            // The username is bound as a selection argument rather than pasted into the SQL;
            // String.valueOf turns a null username into the text "null", which is then searched
            // for literally.
            cursor = database.rawQuery(query, new String[]{String.valueOf(username)});

        } catch (Exception e) {

            Log.e(TAG, "An error occurred verifying the user.", e);

            throw e;
        }

        // isCursorNull closes the cursor when it has no rows; when a row is found the cursor stays
        // open in the shared field.
        return !isCursorNull(cursor);

    }

    /**
     * Checks if there is any data in the POS_OPERATORS' table.
     *
     * @return true if there is data; false otherwise.
     */
    public boolean isLoaded() {

        String tableName = "POS_OPERATORS";

        // With every other argument null the query is SELECT NAME FROM POS_OPERATORS: no filter,
        // grouping or order.
        String[] projection = {"NAME"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        try {

            // This local cursor shadows the shared field, so the field keeps whatever cursor the
            // last other method left in it.
            Cursor cursor = database.query(tableName, projection, selection, selectionArgs, groupBy, having, orderBy);

            if (isCursorNull(cursor)) {

                return false;

            } else {

                cursor.close();

                return true;

            }

        } catch (Exception e) {

            // Any failure, such as a missing table or a database that was never opened, is treated
            // the same as an empty table and reports false.
            Log.i(TAG, "There are no results to present (no data).");

            return false;
        }

    }

    /**
     * Verifies if a cursor doesn't provide results.
     *
     * @param cursor - Verifies cursor.
     * @return true if the cursor doesn't provide results; false otherwise.
     */
    private boolean isCursorNull(Cursor cursor) {

        // A null cursor and an empty cursor both count as "no results"; the empty one is closed
        // here, so callers must not use or close it again, while a cursor with rows is returned
        // open and unmoved.
        if (cursor == null) {

            return true;

        } else if (cursor.getCount() == 0) {

            cursor.close();

            return true;

        }

        return false;

    }

    /**
     * Checks if the database is open.
     *
     * @return true if database is open; false otherwise.
     */
    public boolean isOpen() {

        // Dereferences the database field, so it can only be called after open has run at least
        // once.
        return database.isOpen();

    }

    /**
     * Clear all the data saved in every table of the database.
     */
    public void clearDatabase() {

        // Removes every row of each table listed in DatabaseHelper.TABLES_NAME, in that array's
        // order; the tables themselves remain, and nothing here wraps the loop in a transaction.
        int numTables = DatabaseHelper.TABLES_NAME.length;

        for (int i = 0; i < numTables; i++) {

            database.delete(DatabaseHelper.TABLES_NAME[i], null, null);

        }

    }

    /**
     * Clear all the data saved in every table of the database except in the tables received as a param.
     *
     * @param exceptions - Tables to not be deleted.
     */
    public void clearDatabaseWithException(ArrayList<String> exceptions) {

        int totalTables = DatabaseHelper.TABLES_NAME.length;

        for (int i = 0; i < totalTables; i++) {

            // List.contains compares names exactly and is case-sensitive, so an exception entry
            // must match the spelling in TABLES_NAME; exceptions must not be null.
            if (!exceptions.contains(DatabaseHelper.TABLES_NAME[i])) {

                database.delete(DatabaseHelper.TABLES_NAME[i], null, null);

            }
        }

    }

    /**
     * Sets the pending data of the upload tables synchronized, i.e. updates
     * ANDROID_NEW, ANDROID_UPDATE and SYNC_OK to 0 where ANDROID_NEW or ANDROID_UPDATE is 1.
     */
    public void setDataSynchronized() throws Exception {

        // All three flags are cleared together, so a row that was new or changed is no longer
        // counted as pending by isSynchronized and no longer removed by cleanIncompleteLoading.
        ContentValues values = new ContentValues();

        values.put("SYNC_OK", 0);
        values.put("ANDROID_NEW", 0);
        values.put("ANDROID_UPDATE", 0);

        try {

            for (String tableName : DatabaseHelper.UPLOAD_TABLES) {

                // Only rows that carry a pending change are touched; rows with both change flags
                // at 0 keep their SYNC_OK value.
                database.update(tableName, values, "ANDROID_NEW = 1 or ANDROID_UPDATE = 1", null);

            }

        } catch (Exception e) {

            Log.e(TAG, "An error occurred setting data synchronized.", e);

            throw e;

        }

    }

    /**
     * Inserts new element into a database table, based on the fields and respective values received.
     *
     * @param values - Values to be inserted into the table, in the respective columns.
     * @param columns - Columns to have a value inserted into.
     * @param dbTableName - Name of the database table.
     * @throws Exception - insertion of data went wrong.
     */
    public void addElement(ArrayList<String> values, ArrayList<String> columns, String dbTableName) throws Exception {

        ContentValues contentValues = new ContentValues();

        // Values are matched to columns by position, so values must have at least as many entries
        // as columns; extra values are ignored, and each value is stored as text.
        for (int pos = 0; pos < columns.size(); pos++) {

            contentValues.put(columns.get(pos), values.get(pos));

        }

        try {

            // SQLiteDatabase.insert reports failure as -1 instead of throwing, and that result is
            // turned into an exception here so the catch block below handles both kinds of failure
            // the same way.
            long insertResult = database.insert(dbTableName, null, contentValues);

            if (insertResult == -1) {

                throw new Exception();
            }

        } catch (Exception e) {

            // The connection is closed before the exception is rethrown, so the next caller must
            // call open again before any other method can use the database.
            database.close();

            Log.e(TAG, "An error occurred inserting into " + dbTableName, e);

            throw e;

        }

    }

    /**
     * Executes SQL raw query and parses its results into an ArrayList of String arrays.
     *
     * @param rawQuery - Raw query to be executed.
     * @return The column names followed by one Array of Strings per line.
     */
    public ArrayList<String[]> queryDatabase(String rawQuery) throws Exception {

        // Works for any SELECT, because column names and row width are taken from the cursor
        // instead of being hard-coded.
        ArrayList<String[]> result = new ArrayList<>();

        try {

            cursor = database.rawQuery(rawQuery, null);

            if (isCursorNull(cursor)) {

                // When there are no rows the list is empty and has no header entry either, so
                // callers cannot read column names from an empty result.
                return result;

            }

            cursor.moveToFirst();

            // The header goes first. Example: a query returning 2 rows of 3 columns gives a list
            // of 3 arrays, each of length 3, where index 0 holds the names and indexes 1 and 2
            // hold the row values.
            result.add(cursor.getColumnNames());

            while (!cursor.isAfterLast()) {

                int totalColumns = cursor.getColumnCount();

                String[] line = new String[totalColumns];

                for (int pos = 0; pos < totalColumns; pos++) {

                    // getString converts numbers to text and returns null for SQL NULL, so callers
                    // parse numeric columns themselves.
                    line[pos] = cursor.getString(pos);

                }

                result.add(line);

                cursor.moveToNext();

            }

            cursor.close();

            return result;

        } catch (Exception e) {

            Log.e(TAG, "An error occurred executing and parsing the raw query: " + rawQuery, e);

            throw e;

        }

    }

    /**
     * Checks the database to see if there is data ready to be uploaded to server.
     *
     * @return true if all data has been synchronized; false if there is data to be synchronized yet.
     */
    public boolean isSynchronized() throws Exception {

        String table = null;
        String[] columns = {"SYNC_OK"};
        // A row is pending when SYNC_OK is 1 and it is marked as either new or updated on the
        // device; the same projection and filter are reused for every upload table.
        String selection = "SYNC_OK = 1 and (ANDROID_NEW = 1 or ANDROID_UPDATE = 1)";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        for (String tableName : DatabaseHelper.UPLOAD_TABLES) {
            try {
                // Only the table name changes between iterations; the loop stops at the first
                // table that still has a pending row.
                table = tableName;

                cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

                if (!isCursorNull(cursor)) {

                    // Returns as soon as any upload table has a pending row, so later tables are
                    // not checked; the cursor with rows is left open in the shared field.
                    return false;

                }

            } catch (Exception e) {

                Log.e(TAG, "An error occurred verifying if there is pending data to send.", e);

                throw e;

            }
        }

        // Reached only when every upload table returned no rows; isCursorNull has already closed
        // each of those empty cursors.
        cursor.close();
        return true;

    }

    /**
     * Deletes the records with SYNC_OK = 0 and then resets SYNC_OK to 0 in every table.
     *
     * @throws Exception - An error occurred cleaning the tables.
     */
    public void cleanCompleteLoading() throws Exception {
        Log.v(TAG, "cleanCompleteLoading");
        try {

            // The deletes and the reset run in one transaction, so they are committed together by
            // finishTransaction below.
            this.beginTransaction();

            for (String tableName : DatabaseHelper.TABLES_NAME) {

                // Deleting rows with SYNC_OK = 0 first keeps only the rows flagged 1, which are
                // the ones this method treats as belonging to the completed load.
                database.delete(tableName, "SYNC_OK = 0", null);

            }

            // Resetting SYNC_OK to 0 in every record.

            ContentValues values = new ContentValues();

            values.put("SYNC_OK", 0);

            for (String tableName : DatabaseHelper.TABLES_NAME) {

                // With no where clause every remaining row gets SYNC_OK = 0; this has to come
                // after the deletes, or the deletes would remove everything.
                database.update(tableName, values, null, null);

            }

            this.finishTransaction();

        } catch (Exception e) {
            Log.e(TAG, "An error occurred cleaning complete loading.", e);
            throw e;
        }

    }

    /**
     * Clean the database if the download has not finished.
     *
     * @throws Exception - An error occurred deleting the records with SYNC_OK = 1.
     */
    public void cleanIncompleteLoading() throws Exception {
        Log.v(TAG, "cleanIncompleteLoading");

        try {

            for (String tableName : DatabaseHelper.TABLES_NAME) {

                // The opposite of cleanCompleteLoading: rows flagged SYNC_OK = 1 are removed and
                // rows at 0 are kept, across every table in TABLES_NAME, with no transaction
                // around the loop.
                database.delete(tableName, "SYNC_OK = 1", null);

            }

        } catch (Exception e) {

            throw e;
        }

    }

    /**
     * Clean the given tables if the download has not finished.
     *
     * @throws Exception - An error occurred deleting the records with SYNC_OK = 1.
     */
    public void cleanIncompleteLoadingParts(String[] tablesNames) throws Exception {
        // Logs under the same message as cleanIncompleteLoading, so the two methods cannot be told
        // apart in the log.
        Log.v(TAG, "cleanIncompleteLoading");

        try {

            for (String tableName : tablesNames) {

                // Limited to the table names the caller passes; a name that is not a real table
                // makes delete throw, and tables before it in the array stay cleaned.
                database.delete(tableName, "SYNC_OK = 1", null);

            }

        } catch (Exception e) {

            throw e;
        }

    }

    /**
     * Same outcome as clearDatabase, every row of every listed table removed, but done with raw
     * DELETE statements through execSQL, which returns no row counts.
     */
    public void deleteAllData() throws Exception {
        Log.v(TAG, "deleteAllData");
        try {

            for (String tableName : DatabaseHelper.TABLES_NAME) {

                String sql = "delete from " + tableName;
                // The table name is concatenated into the SQL, which is acceptable only because
                // the names come from DatabaseHelper.TABLES_NAME and not from input.
                database.execSQL(sql);

            }

        } catch (Exception e) {

            throw e;
        }
    }

    /**
     * Method used to get the complete url for login.
     */
    public String getUrlLogin() throws Exception {

        // POS_CONFIGURATIONS is read with no filter; the result comes from whichever row the
        // cursor visits last.
        String query = "select LOGIN_URL" + " from POS_CONFIGURATIONS";
        try {
            cursor = database.rawQuery(query, null);

        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting the url login.", e);
            throw e;
        }

        if (isCursorNull(cursor)) {
            // Null means there is no configuration row at all, while a configuration row whose
            // LOGIN_URL is NULL also yields null through getString.
            return null;
        }

        cursor.moveToFirst();

        String urlLogin = "";

        // Each row overwrites the previous value, so with several configuration rows the last one
        // visited wins.
        while (!cursor.isAfterLast()) {
            urlLogin = cursor.getString(0);

            cursor.moveToNext();
        }
        cursor.close();

        return urlLogin;


    }

    /**
     * Gets the transports.
     */

    public ArrayList<Transport> getTransport(int type, boolean start) throws Exception {

        // The SQL and the column-to-field mapping are both owned by TransportsDBValues, so a new
        // column has to be added to the query and to getCompleteTransport together.
        ArrayList<Transport> results = new ArrayList<>();
        // type and start are passed unchanged to the query builder, which decides how they filter
        // or order the transports.
        String query = TransportsDBValues.getTransportsQuery(type, start);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all transports.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            // An empty list, never null, when there is no match, so callers can iterate without a
            // null check.
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // getCompleteTransport reads the row under the cursor's current position, which is why
            // moveToNext comes only after it.
            results.add(TransportsDBValues.getCompleteTransport(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return results;
    }

    /**
     * Gets the expedition requests.
     */

    public ArrayList<PedidosExpedicao> getExpeditionRequests(int TRANSPORT_REQUEST_ID) throws Exception {

        // The parameter is a transport request ID, passed to the builder that selects the
        // expedition requests belonging to it.
        ArrayList<PedidosExpedicao> results = new ArrayList<>();
        String query = TransportsDBValues.getExpeditionRequests(TRANSPORT_REQUEST_ID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            // The message mentions transports, but the failing query is the expedition request
            // lookup.
            Log.e(TAG, "An error occurred getting all transports.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            results.add(TransportsDBValues.getCompleteExpeditionRequest(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return results;
    }

    /**
     * Gets the items of an expedition request and parcela.
     */

    public ArrayList<Items> getItems(int expeditionRequestID, int parcela) throws Exception {

        ArrayList<Items> results = new ArrayList<>();
        // Filters by both the expedition request and the parcel number given as parcela.
        String query = TransportsDBValues.getItemsQuery(expeditionRequestID, parcela);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all items.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            results.add(TransportsDBValues.getCompleteItem(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return results;

    }

    /**
     * Copies every field of the request, including SALESUP_ID and the supervisor fields, into one
     * POS_EXPEDITION_REQUESTS row.
     */
    public int insertExpeditionRequest(PedidosExpedicao expeditionRequest) throws Exception {

        ContentValues values = new ContentValues();

        values.put("SALESUP_ID", expeditionRequest.getSalesupID());
        values.put("CODE", expeditionRequest.getCode());
        values.put("NAME", expeditionRequest.getName());
        values.put("DATE", expeditionRequest.getDate());
        values.put("NOTES", expeditionRequest.getNotes());
        values.put("TYPE_ID", expeditionRequest.getTypeID());
        values.put("STATUS_ID", expeditionRequest.getStatusID());
        values.put("CUSTOMER_ID", expeditionRequest.getCustomerID());
        values.put("CUSTOMER_CODE", expeditionRequest.getCustomerCode());
        values.put("CUSTOMER_NAME", expeditionRequest.getCustomerName());
        values.put("OP_ID", expeditionRequest.getOpID());
        values.put("TRANSPORTER_ID", expeditionRequest.getTransporterID());
        values.put("ROUTE_ID", expeditionRequest.getRouteID());
        values.put("TRANSPORT_ID", expeditionRequest.getTransportID());
        values.put("PREVIEW_DATE", expeditionRequest.getPreviewDate());
        values.put("PREVIEW_HOUR", expeditionRequest.getPreviewHour());
        values.put("DOC_ID", expeditionRequest.getDocID());
        values.put("NR_ITEMS", expeditionRequest.getNrItems());
        values.put("INVENTARIO_ID", expeditionRequest.getInventarioID());
        values.put("OPERATOR_ID", expeditionRequest.getOperatorID());
        values.put("TEC_ID", expeditionRequest.getTecID());
        values.put("PROC_ID", expeditionRequest.getProcID());
        values.put("STATUS_CODE", expeditionRequest.getStatusCode());
        values.put("STATUS_NAME", expeditionRequest.getStatusName());
        // Booleans are stored as 1 or 0, the same encoding that the 1/0 comparisons in
        // getDeliveryMaterialInfoStop and canReopenStop rely on for stop flags.
        values.put("ENTREGUE", expeditionRequest.isEntregue() ? 1 : 0);
        values.put("SUPERVISOR_ID", expeditionRequest.getSupervisorID());
        values.put("SUPERVISOR_CODE", expeditionRequest.getSupervisorCode());
        values.put("SUPERVISOR_NAME", expeditionRequest.getSupervisorName());
        values.put("SUPERVISOR", expeditionRequest.isSupervisor() ? 1 : 0);

        // Reopens the database if it was closed, for example after addElement's failure path;
        // isOpen still needs open to have run once before.
        if (!this.isOpen()) {
            this.open();
        }

        long insert = 0;

        try {

            insert = database.insert("POS_EXPEDITION_REQUESTS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new expedition request." + e.toString(), e);

            // Unlike the other insert methods this one does not rethrow: an exception is logged
            // and reported as -1, the same value insert itself returns when the row is rejected,
            // so callers test for -1 in both cases.
            return -1;

        }

        // The row ID returned by insert is cast to int, so IDs above Integer.MAX_VALUE would wrap
        // around.
        return (int) insert;

    }

    /**
     * Also stores the warehouse (deposito, centro, empresa) and segment IDs and names, which the
     * stock and serial lookups filter on.
     */
    public int insertItems(Items items) throws Exception {

        ContentValues values = new ContentValues();

        values.put("PRODUCT_ID", items.getProductID());
        values.put("PRODUCT_CODE", items.getProductCode());
        values.put("PRODUCT_NAME", items.getProductName());
        values.put("QTD", items.getQtd());
        values.put("DOCLN_ID", items.getDoclnID());
        values.put("DOC_ID", items.getDocID());
        values.put("EXPEDITION_REQUEST_ID", items.getExpeditionRequestID());
        values.put("QTD_ENVIADA", items.getQtdEnviada());
        values.put("QTD_RECEBIDA", items.getQtdRecebida());
        values.put("ID_DEPOSITO",items.getDepositoID());
        values.put("ID_CENTRO",items.getCentroID());
        values.put("ID_EMPRESA",items.getEmpresaID());
        values.put("DEPOSITO",items.getDeposito());
        values.put("CENTRO",items.getCentro());
        values.put("EMPRESA",items.getEmpresa());
        values.put("ID_SEGMENTO",items.getSegmentoID());
        values.put("ID_SUBSEGMENTO",items.getSubsegmentoID());
        values.put("SEGMENTO",items.getSegmento());
        values.put("SUBSEGMENTO",items.getSubsegmento());

        long insert = 0;

        try {

            insert = database.insert("POS_ITEMS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new item.", e);

            throw e;

        }

        // Returns the new row ID, or -1 when SQLite rejects the row without throwing; exceptions
        // propagate to the caller.
        return (int) insert;

    }

    /**
     * Opens the database if needed, then maps each row through getCompleteStops in the order the
     * builder's SQL defines.
     */
    public ArrayList<Stops> getStops(int transportRequestID) throws Exception {
        if (!isOpen()) {
            open();
        }
        ArrayList<Stops> stops = new ArrayList<>();
        String query = TransportsDBValues.getStops(transportRequestID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all stops.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return stops;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            stops.add(TransportsDBValues.getCompleteStops(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return stops;

    }

    /**
     * Uses a local cursor, so the shared cursor field is left untouched, and takes the conferente
     * ID as a second filter.
     */
    public ArrayList<Stops> getStopsConferente(int transportRequestID, int conferenteID) throws Exception {

        ArrayList<Stops> stops = new ArrayList<>();
        String query = TransportsDBValues.getStopsConferente(transportRequestID, conferenteID);

        Cursor cursor;

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all stops.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return stops;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            stops.add(TransportsDBValues.getCompleteStopsConferente(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return stops;

    }

    /**
     * Builds one POS_STOPS row from two sources: address, order and progress flags come from the
     * stop, and the receiving rules come from deliveryMaterial.
     */
    public int insertStop(Stops stops, DeliveryMaterial deliveryMaterial) throws Exception {

        ContentValues values = new ContentValues();

        values.put("SALESUP_ID", stops.getSalesupID());
        values.put("ORDEM", stops.getOrdem());
        values.put("LOCALIZACAO_ID", stops.getLocalizacaoID());
        values.put("LOCALIZACAO", stops.getLocalizacao());
        values.put("TRANSPORT_REQUEST_ID", stops.getTransportRequestID());
        values.put("MORADA", stops.getAddress());
        values.put("POSTAL_CODE", stops.getPostalCode());
        values.put("CITY", stops.getCity());
        values.put("NIF", stops.getNif());
        values.put("GPS_LAT", stops.getGpsLat());
        values.put("GPS_LOG", stops.getGpsLog());
        values.put("PHONE", stops.getPhone());
        values.put("EMAIL", stops.getEmail());
        values.put("NOTES", stops.getNotes());
        // The stop's flags are stored as 1/0, the values entryStop and entryStopConferente test
        // with <> 0 and <> 1.
        values.put("EXIT_STOP", stops.getExitStop() ? 1 : 0);
        values.put("ENTRY_STOP", stops.getEntryStop() ? 1 : 0);
        values.put("NR_ITEMS", stops.getNrItems());
        values.put("NR_ITEMS_03", stops.getNrItems_03());
        values.put("ID_CONFERENTE", stops.getConferenteID());
        values.put("START_CONFERENTE", stops.getStartConferente() ? 1 : 0);
        values.put("FINISH_CONFERENTE", stops.getFinishConferente() ? 1 : 0);
        // These four flags are read back by getDeliveryMaterialInfoStop and tested by
        // canReopenStop.
        values.put("RECEBE_CARKITS", deliveryMaterial.isDeliveryItems() ? 1 : 0);
        values.put("RECEBE_REVERSA", deliveryMaterial.isDeliveryReversa() ? 1 : 0);
        values.put("RECEBE_DEVOLUCOES", deliveryMaterial.isDeliveryReturns() ? 1 : 0);
        values.put("RECEBE_DEFEITOS", deliveryMaterial.isDeliveryDefective() ? 1 : 0);
        values.put("ID_ARMAZEM", deliveryMaterial.getArmazemID());
        values.put("ARMAZEM", deliveryMaterial.getArmazem());
        values.put("CHEGOU_PARAGEM", stops.isChegouParagem());
        values.put("NR_ITEMS_TOTAL", stops.getNrItemsTotal());
        values.put("BACKGROUND_COLOR_RGB", stops.getBackgroundColorRGB());

        long insert = 0;

        try {

            insert = database.insert("POS_STOPS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new stop.", e);

            throw e;

        }

        return (int) insert;

    }

    public ArrayList<Parcelas> getParcelas(int expeditionRequestID) throws Exception {

        ArrayList<Parcelas> results = new ArrayList<>();
        // Selects the parcels of one expedition request; TransportsDBValues decides their order.
        String query = TransportsDBValues.getParcelas(expeditionRequestID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all parcelas.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            results.add(TransportsDBValues.getCompleteParcelas(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return results;
    }

    public int insertParcela(Parcelas parcelas) throws Exception {

        ContentValues values = new ContentValues();

        // EXPEDITION_REQUEST_ID ties the parcel to its request; getOrderPEID joins on it to
        // POS_EXPEDITION_REQUESTS.SALESUP_ID.
        values.put("EXPEDITION_REQUEST_ID", parcelas.getExpeditionRequestID());
        values.put("PACKAGING_TYPE", parcelas.getPackagingType());
        values.put("MERCHANDISE_TYPE", parcelas.getMerchandiseType());
        values.put("ORIGIN_DOCUMENT", parcelas.getOriginDocument());
        values.put("DOCUMENT", parcelas.getDocument());
        values.put("BARCODE", parcelas.getBarcode());
        values.put("NR_ITEMS", parcelas.getNrItems());
        values.put("SALESUP_ID", parcelas.getSalesupID());
        values.put("STATUS_ID", parcelas.getStatusID());
        values.put("STATUS_CODE", parcelas.getStatusCode());
        values.put("STATUS_NAME", parcelas.getStatusName());
        values.put("STATUS_NOTES", parcelas.getStatusNotes());
        values.put("DOC_ID", parcelas.getDocID());
        values.put("ORDEM", parcelas.getOrdem());
        values.put("TECNICO_ID", parcelas.getTecnicoID());

        long insert = 0;

        try {

            insert = database.insert("POS_PARCELAS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new parcela.", e);

            throw e;

        }

        return (int) insert;

    }

    public ArrayList<Actions> getActions(int salesupID) throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<Actions> actions = new ArrayList<>();
        // The SALESUP_ID passed in is handed to the builder, which decides which column of
        // POS_ACTIONS it filters on.
        String query = TransportsDBValues.getActions(salesupID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all actions.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return actions;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            actions.add(TransportsDBValues.getCompleteActions(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return actions;

    }

    public int insertAction(Actions actions) throws Exception {

        ContentValues values = new ContentValues();

        // Each action row stores its own copy of stop name, addresses and parcel identifiers
        // together with the GPS position, rather than references to other tables.
        values.put("SALESUP_ID", actions.getSalesupID());
        values.put("STOP_NAME", actions.getStopName());
        values.put("STOP_ADDRESS1", actions.getStopAddress1());
        values.put("STOP_ADDRESS2", actions.getStopAddress2());
        values.put("PACKAGING_TYPE", actions.getPackagingType());
        values.put("MERCHANDISE_TYPE", actions.getMerchandiseType());
        values.put("ORIGIN_DOCUMENT", actions.getOriginDocument());
        values.put("DOCUMENT", actions.getDocument());
        values.put("BARCODE", actions.getBarcode());
        values.put("ACTION_NAME", actions.getActionName());
        values.put("STATUS", actions.getStatus());
        values.put("DATE", actions.getDate());
        values.put("GPS_LAT", actions.getGpsLat());
        values.put("GPS_LOG", actions.getGpsLog());

        long insert = 0;

        try {

            insert = database.insert("POS_ACTIONS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new action.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * whereClause is used as raw SQL with no arguments, and a null clause deletes every row of the
     * table.
     */
    public void cleanTable(String tableName, String whereClause) throws Exception {
        Log.v(TAG, "cleanTable");
        try {

            // The single delete runs inside begin/finish, so it is committed through
            // finishTransaction like the bulk cleanup.
            this.beginTransaction();

            database.delete(tableName, whereClause, null);

            this.finishTransaction();

        } catch (Exception e) {
            Log.e(TAG, "An error occurred cleaning table " + tableName, e);
            throw e;
        }

    }

    public String getOperatorName() throws Exception {

        // Reads POS_OPERATORS without a filter; only the first row's NAME is returned.
        String query = "select NAME from POS_OPERATORS";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting operator name.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return "";
        }

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // Returns straight from inside the if, so when a name is found the cursor stays open
            // in the shared field and is replaced by the next query.
            return cursor.getString(0);
        }

        cursor.close();

        // An empty string stands for "no operator" both here and in the empty-table branch above.
        return "";

    }

    public String getLogisticBaseName() throws Exception {

        // Same pattern as getOperatorName: first row's NAME, or an empty string when the table has
        // no rows.
        String query = "select NAME from POS_LOGISTIC_BASE";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting logistic base name.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return "";
        }

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            return cursor.getString(0);
        }

        cursor.close();

        return "";

    }

    /**
     * Overwrites the descriptive and ID fields of an existing request; NR_ITEMS, the status code
     * and name, ENTREGUE and the supervisor fields are left as they were.
     */
    public void updateExpeditionRequest(PedidosExpedicao expeditionRequest) throws Exception {

        ContentValues values = new ContentValues();

        values.put("CODE", expeditionRequest.getCode());
        values.put("NAME", expeditionRequest.getName());
        values.put("DATE", expeditionRequest.getDate());
        values.put("NOTES", expeditionRequest.getNotes());
        values.put("TYPE_ID", expeditionRequest.getTypeID());
        values.put("STATUS_ID", expeditionRequest.getStatusID());
        values.put("CUSTOMER_ID", expeditionRequest.getCustomerID());
        values.put("CUSTOMER_CODE", expeditionRequest.getCustomerCode());
        values.put("CUSTOMER_NAME", expeditionRequest.getCustomerName());
        values.put("OP_ID", expeditionRequest.getOpID());
        values.put("TRANSPORTER_ID", expeditionRequest.getTransporterID());
        values.put("ROUTE_ID", expeditionRequest.getRouteID());
        values.put("TRANSPORT_ID", expeditionRequest.getTransportID());
        values.put("PREVIEW_DATE", expeditionRequest.getPreviewDate());
        values.put("PREVIEW_HOUR", expeditionRequest.getPreviewHour());
        values.put("DOC_ID", expeditionRequest.getDocID());
        values.put("INVENTARIO_ID", expeditionRequest.getInventarioID());
        values.put("OPERATOR_ID", expeditionRequest.getOperatorID());
        values.put("TEC_ID", expeditionRequest.getTecID());

        try {

            // The row is matched by SALESUP_ID, which is concatenated into the where clause and is
            // not itself changed; when no row matches, nothing is written and no error is raised.
            database.update("POS_EXPEDITION_REQUESTS", values, "SALESUP_ID = " + expeditionRequest.getSalesupID(), null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred updating expedition request.", e);

            throw e;

        }

    }

    public int insertSerial(Serials serials) throws Exception {

        ContentValues values = new ContentValues();

        // Each availability state (disponivel, reversa, defeito, devolucao, transito,
        // transferencia, bloqueado) becomes its own 1/0 column.
        values.put("SALESUP_ID", serials.getSalesupID());
        values.put("SERIAL", serials.getSerial());
        values.put("PROD_ID", serials.getProdID());
        values.put("PROD_CODE", serials.getProdCode());
        values.put("PROD_NAME", serials.getProdName());
        values.put("PRESENTE", serials.getPresente());
        values.put("ID_CENTRO", serials.getCentroID());
        values.put("ID_DEPOSITO",serials.getDepositoID());
        values.put("ID_EMPRESA",serials.getEmpresaID());
        values.put("DISPONIVEL", serials.isDisponivel() ? 1 : 0);
        values.put("REVERSA", serials.isReversa() ? 1 : 0);
        values.put("DEFEITO", serials.isDefeito() ? 1 : 0);
        values.put("DEVOLUCAO", serials.isDevolucao() ? 1 : 0);
        values.put("EMTRANSITO", serials.isTransito() ? 1 : 0);
        values.put("EMTRANSFERENCIA", serials.isTransferencia() ? 1 : 0);
        values.put("BLOQUEADO", serials.isBloqueado() ? 1 : 0);

        long insert = 0;

        try {

            insert = database.insert("POS_SERIALS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new serial.", e);

            throw e;

        }

        return (int) insert;

    }

    public ArrayList<Serials> getSerials(int TRANSPORT_REQUEST_ID, int DepositoID, int CentroID, int EmpresaID) throws Exception {

        ArrayList<Serials> results = new ArrayList<>();
        // The serials are filtered by the transport request together with the deposit, center and
        // company IDs.
        String query = TransportsDBValues.getSerialsQuery(TRANSPORT_REQUEST_ID,DepositoID,CentroID,EmpresaID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all serials.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            results.add(TransportsDBValues.getCompleteSerials(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return results;

    }

    public int getDriverID() throws Exception {

        // POS_DRIVERS is read without a filter; only the first row's SALESUP_ID matters.
        String query = "select SALESUP_ID from POS_DRIVERS";

        try {
            this.cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all serials.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            // Zero means "no driver stored", so isMotorista compared against 0 is true for any
            // other ID that is also 0.
            return 0;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The while loop returns on its first pass, so it works like an if; the close below
            // only runs when the cursor is already past the last row.
            return cursor.getInt(0);
        }

        cursor.close();

        return 0;

    }

    /**
     * One header row per technician, with the number of distinct materials in NUM_MAT and the
     * total quantity in TOT_QTD.
     */
    public int insertReversa(Reversa reversa) throws Exception {

        ContentValues values = new ContentValues();

        values.put("TECHNICIAN_CODE", reversa.getTecCode());
        values.put("TECHNICIAN_NAME", reversa.getTecName());
        values.put("TECHNICIAN_ID", reversa.getTecID());
        values.put("NUM_MAT", reversa.getNumMat());
        values.put("TOT_QTD", reversa.getQtd());

        long insert = 0;

        try {

            insert = database.insert("POS_REVERSE", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new reverse.", e);

            throw e;

        }

        return (int) insert;

    }

    public int insertReversaLn(ReversaLn ln) throws Exception {

        ContentValues values = new ContentValues();

        values.put("MATERIAL_ID", ln.getMatID());
        values.put("MATERIAL_CODE", ln.getMatCode());
        values.put("MATERIAL_NAME", ln.getMatName());
        values.put("MATERIAL_AMOUNT", ln.getQtd());
        // TEC_ID holds the technician ID; getReverse passes the header's technician ID to
        // getReverseLnQuery to fetch these lines.
        values.put("TEC_ID", ln.getTecID());

        long insert = 0;

        try {

            insert = database.insert("POS_REVERSE_LN", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new reverse ln.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Builds one GroupReverse per technician row: the header comes from the outer query, and a
     * second query per technician fetches its material lines.
     */
    public ArrayList<GroupReverse> getReverse(int tecID, boolean order) throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<GroupReverse> results = new ArrayList<>();
        String reverseQuery = TransportsDBValues.getReverseQuery(tecID, order);

        try {
            cursor = database.rawQuery(reverseQuery, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all reverse technicians.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            GroupReverse group = new GroupReverse();
            group.setRev(TransportsDBValues.getCompleteReverse(cursor));

            // The lines query uses the technician ID just read from the header, so it has to run
            // after getCompleteReverse.
            String reverseLnQuery = TransportsDBValues.getReverseLnQuery(group.getRev().getTecID(), order);
            // The lines use their own cursor so the shared cursor field, still holding the header
            // rows, keeps its position for the outer loop.
            Cursor cursorLn;
            try {
                cursorLn = database.rawQuery(reverseLnQuery, null);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting all technician reverse lns.", e);

                throw e;
            }

            if (isCursorNull(cursorLn)) {
                // A technician with no lines still appears in the result, with an empty line list
                // instead of null.
                group.setLns(new ArrayList<ReversaLn>());
            } else {

                // A new cursor starts before its first row, so this moveToNext lands on row 0 just
                // as moveToFirst would.
                cursorLn.moveToNext();

                ArrayList<ReversaLn> lns = new ArrayList<>();

                while (!cursorLn.isAfterLast()) {

                    ReversaLn ln = new ReversaLn();

                    lns.add(TransportsDBValues.getCompleteReverseLn(cursorLn));

                    cursorLn.moveToNext();
                }

                group.setLns(lns);
            }

            results.add(group);

            cursor.moveToNext();
        }
        cursor.close();

        return results;

    }

    /**
     * Identical flow to getReverse, but over the returns header and line queries.
     */
    public ArrayList<GroupReverse> getReturns(int tecID, boolean order) throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<GroupReverse> results = new ArrayList<>();
        String returnsQuery = TransportsDBValues.getReturnsQuery(tecID, order);

        try {
            cursor = database.rawQuery(returnsQuery, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all reverse technicians.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            GroupReverse group = new GroupReverse();
            group.setRev(TransportsDBValues.getCompleteReverse(cursor));

            String returnsLnQuery = TransportsDBValues.getReturnsLnQuery(group.getRev().getTecID(), order);
            Cursor cursorLn;
            try {
                cursorLn = database.rawQuery(returnsLnQuery, null);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting all technician reverse lns.", e);

                throw e;
            }

            if (isCursorNull(cursorLn)) {
                group.setLns(new ArrayList<ReversaLn>());
            } else {

                // As in getReverse, this first moveToNext moves the new cursor onto its first row.
                cursorLn.moveToNext();

                ArrayList<ReversaLn> lns = new ArrayList<>();

                while (!cursorLn.isAfterLast()) {

                    ReversaLn ln = new ReversaLn();

                    lns.add(TransportsDBValues.getCompleteReverseLn(cursorLn));

                    cursorLn.moveToNext();
                }

                group.setLns(lns);
            }

            results.add(group);

            cursor.moveToNext();
        }
        cursor.close();

        return results;

    }

    /**
     * Same columns as insertReversa, written to POS_RETURNS, so one Reversa object can fill either
     * table.
     */
    public int insertReturns(Reversa reversa) throws Exception {

        ContentValues values = new ContentValues();

        values.put("TECHNICIAN_CODE", reversa.getTecCode());
        values.put("TECHNICIAN_NAME", reversa.getTecName());
        values.put("TECHNICIAN_ID", reversa.getTecID());
        values.put("NUM_MAT", reversa.getNumMat());
        values.put("TOT_QTD", reversa.getQtd());

        long insert = 0;

        try {

            insert = database.insert("POS_RETURNS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new reverse.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Same columns as insertReversaLn, written to POS_RETURNS_LN.
     */
    public int insertReturnsLn(ReversaLn ln) throws Exception {

        ContentValues values = new ContentValues();

        values.put("MATERIAL_ID", ln.getMatID());
        values.put("MATERIAL_CODE", ln.getMatCode());
        values.put("MATERIAL_NAME", ln.getMatName());
        values.put("MATERIAL_AMOUNT", ln.getQtd());
        values.put("TEC_ID", ln.getTecID());

        long insert = 0;

        try {

            insert = database.insert("POS_RETURNS_LN", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new returns ln.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Identical flow to getReverse over the defects queries; each header row becomes a group
     * holding its own lines.
     */
    public ArrayList<GroupReverse> getDefects(int tecID, boolean order) throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<GroupReverse> results = new ArrayList<>();
        String defectsQuery = TransportsDBValues.getDefectsQuery(tecID, order);

        try {
            cursor = database.rawQuery(defectsQuery, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all defects technicians.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return results;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            GroupReverse group = new GroupReverse();
            group.setRev(TransportsDBValues.getCompleteReverse(cursor));

            String defectsLnQuery = TransportsDBValues.getDefectsLnQuery(group.getRev().getTecID(), order);
            Cursor cursorLn;
            try {
                cursorLn = database.rawQuery(defectsLnQuery, null);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting all technician defects lns.", e);

                throw e;
            }

            if (isCursorNull(cursorLn)) {
                group.setLns(new ArrayList<ReversaLn>());
            } else {

                // The first moveToNext puts the lines cursor on its first row.
                cursorLn.moveToNext();

                ArrayList<ReversaLn> lns = new ArrayList<>();

                while (!cursorLn.isAfterLast()) {

                    ReversaLn ln = new ReversaLn();

                    lns.add(TransportsDBValues.getCompleteReverseLn(cursorLn));

                    cursorLn.moveToNext();
                }

                group.setLns(lns);
            }

            results.add(group);

            cursor.moveToNext();
        }
        cursor.close();

        return results;

    }

    /**
     * Same columns as insertReversa, written to POS_DEFECTS.
     */
    public int insertDefects(Reversa reversa) throws Exception {

        ContentValues values = new ContentValues();

        values.put("TECHNICIAN_CODE", reversa.getTecCode());
        values.put("TECHNICIAN_NAME", reversa.getTecName());
        values.put("TECHNICIAN_ID", reversa.getTecID());
        values.put("NUM_MAT", reversa.getNumMat());
        values.put("TOT_QTD", reversa.getQtd());

        long insert = 0;

        try {

            insert = database.insert("POS_DEFECTS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new defect.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Same columns as insertReversaLn, written to POS_DEFECTS_LN.
     */
    public int insertDefectsLn(ReversaLn ln) throws Exception {

        ContentValues values = new ContentValues();

        values.put("MATERIAL_ID", ln.getMatID());
        values.put("MATERIAL_CODE", ln.getMatCode());
        values.put("MATERIAL_NAME", ln.getMatName());
        values.put("MATERIAL_AMOUNT", ln.getQtd());
        values.put("TEC_ID", ln.getTecID());

        long insert = 0;

        try {

            insert = database.insert("POS_DEFECTS_LN", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new defects ln.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Several columns are filled from getters with other names: NUM_MAT from getNrItems, TOT_QTD
     * from getInventarioID, PARCEL_ID from getOpID, PACKAGING_TYPE from getStatusName,
     * MERCHANDISE_TYPE from getNotes, ORIGIN_DOCUMENT from getName, DOCUMENT from getDate and
     * BARCODE from getCode; whoever builds the object must load those fields accordingly.
     */
    public int insertCarkitsND(PedidosExpedicao carkit) throws Exception {

        ContentValues values = new ContentValues();

        values.put("SALESUP_ID", carkit.getSalesupID());
        values.put("DOC_ID", carkit.getDocID());
        values.put("CUSTOMER_ID", carkit.getCustomerID());
        values.put("CUSTOMER_CODE", carkit.getCustomerCode());
        values.put("CUSTOMER_NAME", carkit.getCustomerName());
        values.put("OPERATOR_ID", carkit.getOperatorID());
        values.put("TEC_ID", carkit.getTecID());
        values.put("SUPERVISOR_ID", carkit.getSupervisorID());
        values.put("NUM_MAT", carkit.getNrItems());
        values.put("TOT_QTD", carkit.getInventarioID());
        values.put("PARCEL_ID", carkit.getOpID());
        values.put("PACKAGING_TYPE", carkit.getStatusName());
        values.put("MERCHANDISE_TYPE", carkit.getNotes());
        values.put("ORIGIN_DOCUMENT", carkit.getName());
        values.put("DOCUMENT", carkit.getDate());
        values.put("BARCODE", carkit.getCode());

        long insert = 0;

        try {

            insert = database.insert("POS_CARKITS_ND", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new carkit nd.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Takes the basic item columns only; the warehouse and segment fields that insertItems also
     * writes are not stored here.
     */
    public int insertCarkitNDLn(Items itemsND) throws Exception {

        ContentValues values = new ContentValues();

        values.put("PRODUCT_ID", itemsND.getProductID());
        values.put("PRODUCT_CODE", itemsND.getProductCode());
        values.put("PRODUCT_NAME", itemsND.getProductName());
        values.put("QTD", itemsND.getQtd());
        values.put("DOCLN_ID", itemsND.getDoclnID());
        values.put("DOC_ID", itemsND.getDocID());
        values.put("EXPEDITION_REQUEST_ID", itemsND.getExpeditionRequestID());
        values.put("QTD_ENVIADA", itemsND.getQtdEnviada());
        values.put("QTD_RECEBIDA", itemsND.getQtdRecebida());

        long insert = 0;

        try {

            insert = database.insert("POS_CARKITS_ND_LN", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new carkit nd ln.", e);

            throw e;

        }

        return (int) insert;

    }

    public ArrayList<PedidosExpedicao> getCarkitND() throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<PedidosExpedicao> carkits = new ArrayList<>();
        // Takes no filter, so whatever the builder's SQL selects from the carkit table is mapped
        // by getCompleteCarkitND.
        String query = TransportsDBValues.getCarkitsNDQuery();

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all carkits nd.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return carkits;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            carkits.add(TransportsDBValues.getCompleteCarkitND(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return carkits;

    }

    public ArrayList<Items> getCarkitNDLn() throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<Items> carkitsLn = new ArrayList<>();
        // Returns every carkit line the builder's query selects, not only the lines of one carkit.
        String query = TransportsDBValues.getCarkitsNDLnQuery();

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all carkits nd ln.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return carkitsLn;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            carkitsLn.add(TransportsDBValues.getCompleteCarkitNDLn(cursor));

            cursor.moveToNext();
        }
        cursor.close();

        return carkitsLn;

    }

    /**
     * Sets the named column to 1 on the transport whose SALESUP_ID equals value; the column name
     * is concatenated from the caller, so it must be a real POS_TRANSPORTS column.
     */
    public void updateTransportLog(String column, int value) throws Exception {

        ContentValues values = new ContentValues();

        // The value is fixed at 1, so this method only ever raises a flag; nothing here clears
        // one.
        values.put(column, 1);

        try {

            database.update("POS_TRANSPORTS", values, "SALESUP_ID = " + value, null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred updating transport log.", e);

            throw e;

        }

    }

    /**
     * Same as updateTransportLog but on POS_STOPS; the stop is chosen by SALESUP_ID, not by its
     * local row ID.
     */
    public void updateStopLog(String column, int value) throws Exception {

        ContentValues values = new ContentValues();

        values.put(column, 1);

        try {

            database.update("POS_STOPS", values, "SALESUP_ID = " + value, null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred updating stop log.", e);

            throw e;

        }

    }

    public void reopenStop(int value) throws Exception {

        ContentValues values = new ContentValues();

        // Clearing EXIT_STOP makes the stop count again as entered but not exited in entryStop,
        // provided its ENTRY_STOP is still set.
        values.put("EXIT_STOP", 0);

        try {

            database.update("POS_STOPS", values, "SALESUP_ID = " + value, null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred reopening stop.", e);

            throw e;

        }

    }

    public ArrayList<Integer> getOrderPEID() throws Exception {

        ArrayList<Integer> er_id = new ArrayList<>();
        // DISTINCT keeps each request once even when it has several parcels, and the join drops
        // requests with no parcel at all.
        String query = "select distinct er.SALESUP_ID" + " from POS_EXPEDITION_REQUESTS er ";
        query += " inner join POS_PARCELAS parc on parc.EXPEDITION_REQUEST_ID = er.SALESUP_ID";
        // Sorted by customer name first, then by parcel order; a request whose parcels have
        // different ORDEM values still appears only once.
        query += " order by er.CUSTOMER_NAME,  parc.ORDEM ASC";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting ER ID's.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return er_id;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            er_id.add(cursor.getInt(0));

            cursor.moveToNext();
        }

        cursor.close();

        return er_id;

    }

    /**
     * Replaces the status ID, code and name together so the three stay consistent; nothing else on
     * the transport changes.
     */
    public void updateTransport(int ID, int id_estado, String estado_code, String estado_name) throws Exception {

        ContentValues values = new ContentValues();

        values.put("STATUS_CODE",estado_code);
        values.put("STATUS_NAME",estado_name);
        values.put("STATUS_ID",id_estado);

        try {

            database.update("POS_TRANSPORTS", values, "SALESUP_ID = " + ID, null);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred updating transport.", e);

            throw e;

        }

    }

    public void updateTransportArrivalWarehouse(int ID, int id_estado, String estado_code, String estado_name) throws Exception {

        ContentValues values = new ContentValues();

        values.put("STATUS_CODE",estado_code);
        values.put("STATUS_NAME",estado_name);
        values.put("STATUS_ID",id_estado);
        // Besides the status, raises BACK_WAREHOUSE, which updateTransport leaves untouched.
        values.put("BACK_WAREHOUSE",1);

        try {
            database.update("POS_TRANSPORTS", values, "SALESUP_ID = " + ID, null);

        } catch (Exception e) {
            Log.e(TAG, "An error occurred updating transport.", e);

            throw e;
        }

    }

    /**
     * Counts other stops that are neither the first nor the last by ORDEM, have been entered and
     * not yet exited; returns true only when there is none. Example: orders 1 to 4, stop at order
     * 2 entered and open, asking for the stop at order 3 gives a count of 1 and false.
     */
    public boolean entryStop(int stopID) throws Exception {

        String query = "select COUNT(*)  from POS_STOPS ";
        // The MAX and MIN subqueries run over all of POS_STOPS, not over one transport, so the
        // first and last stops are those of the whole table.
        query = query + " where ORDEM <> (SELECT MAX(ORDEM) FROM POS_STOPS) ";
        query = query + " and ORDEM <> (SELECT MIN(ORDEM) FROM POS_STOPS) ";
        // The stop being checked is excluded, so an open entry at this same stop does not block
        // it.
        query = query + " and SALESUP_ID <> " + stopID + " ";
        query = query + " and ENTRY_STOP <> 0 ";
        query = query + " and EXIT_STOP <> 1 ";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error check if has an entry at other stop.", e);

            throw e;
        }

        // COUNT always yields exactly one row, so this branch only matters if rawQuery gives back
        // null.
        if (isCursorNull(cursor)) {
            return true;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Returns on the first pass; the close after the loop is not reached when a count is
            // read.
            return cursor.getInt(0) == 0;
        }

        cursor.close();

        return true;

    }

    /**
     * Same check as entryStop, but uses the conferente's start and finish flags in place of entry
     * and exit.
     */
    public boolean entryStopConferente(int stopID) throws Exception {

        String query = "select COUNT(*)  from POS_STOPS ";
        query = query + " where ORDEM <> (SELECT MAX(ORDEM) FROM POS_STOPS) ";
        query = query + " and ORDEM <> (SELECT MIN(ORDEM) FROM POS_STOPS) ";
        query = query + " and SALESUP_ID <> " + stopID + " ";
        query = query + " and START_CONFERENTE <> 0 ";
        query = query + " and FINISH_CONFERENTE <> 1 ";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error check if has an entry at other stop.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return true;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            return cursor.getInt(0) == 0;
        }

        cursor.close();

        return true;

    }

    public int stopsMaxOrder() throws Exception {

        // An aggregate with no GROUP BY always returns one row, even on an empty table, so the
        // value comes from getInt on that single row.
        String query = "select MAX(ORDEM) ";
        query = query + " from POS_STOPS ";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error check if has an entry at other stop.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return 0;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // The loop returns immediately with the single aggregate value, leaving the cursor
            // open in the shared field.
            return cursor.getInt(0);
        }

        cursor.close();

        return 0;

    }

    /**
     * Counterpart of stopsMaxOrder; entryStop and entryStopConferente use the same MIN(ORDEM) in
     * their subqueries.
     */
    public int stopsMinOrder() throws Exception {

        String query = "select MIN(ORDEM) ";
        query = query + " from POS_STOPS ";

        try {

            cursor = database.rawQuery(query, null);

        } catch (Exception e) {

            Log.e(TAG, "An error check if has an entry at other stop.", e);

            throw e;

        }

        if (isCursorNull(cursor)) {

            return 0;

        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            return cursor.getInt(0);

        }

        cursor.close();

        return 0;

    }

    public ArrayList<Stocks> getConferenteStock(int prodID) throws Exception {
        if (!isOpen()) {
            open();
        }

        ArrayList<Stocks> carkits = new ArrayList<>();
        // The product ID is handed to the builder, which decides how POS_STOCKS is filtered for
        // it.
        String query = TransportsDBValues.getStockConferenteQuery(prodID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            // The log message names carkits, but the failing query is the conferente stock lookup.
            Log.e(TAG, "An error occurred getting all carkits nd.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return carkits;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            carkits.add(TransportsDBValues.getCompleteConferenteStock(cursor));

            cursor.moveToNext();

        }

        cursor.close();

        return carkits;

    }

    public int insertStockConferente(Stocks stocks) throws Exception {

        ContentValues values = new ContentValues();

        // Stock rows keep their quantities per category (to deliver, divergences, reverse,
        // defects, returns, in transit) next to the warehouse and segment IDs and names.
        values.put("MATERIAL_ID", stocks.getMaterialID());
        values.put("MATERIAL", stocks.getMaterialName());
        values.put("CODE_MATERIAL", stocks.getMaterialCode());
        values.put("UN", stocks.getUn());
        values.put("AENTREGAR", stocks.getAentregar());
        values.put("DIVERGENCIAS", stocks.getDivergencias());
        values.put("REVERSA", stocks.getReversa());
        values.put("DEFEITOS", stocks.getDefeitos());
        values.put("DEVOLUCOES", stocks.getDevolucoes());
        values.put("ID_DEPOSITO",stocks.getDepositoID());
        values.put("ID_CENTRO",stocks.getCentroID());
        values.put("ID_EMPRESA",stocks.getEmpresaID());
        values.put("DEPOSITO",stocks.getDeposito());
        values.put("CENTRO",stocks.getCentro());
        values.put("EMPRESA",stocks.getEmpresa());
        values.put("EMTRANSITO" , stocks.getEmtransito());
        values.put("SEGMENTO",stocks.getSegmento());
        values.put("SUBSEGMENTO",stocks.getSubSegmento());
        values.put("ID_SEGMENTO",stocks.getSegmentoID());
        values.put("ID_SUBSEGMENTO",stocks.getSubsegmentoID());


        long insert = 0;

        try {

            insert = database.insert("POS_STOCKS", null, values);

        } catch (Exception e) {

            Log.e(TAG, "An error occurred inserting a new conferente stock.", e);

            throw e;

        }

        return (int) insert;

    }

    /**
     * Writes every technician row first and every material row second; the two lists are not
     * linked here beyond the TEC_ID each row carries, and no transaction wraps the inserts.
     */
    public int insertMaterialReceberConferente(ArrayList<EntregaConferenteTecnicos> listaEntregaConferenteTecnicos,
                                                  ArrayList<EntregaConferenteMateriais> listaEntregaConferenteMateriais) throws Exception{

        for(int i=0; i < listaEntregaConferenteTecnicos.size(); i++) {

            ContentValues values = new ContentValues();

            values.put("TEC", listaEntregaConferenteTecnicos.get(i).getTec());
            values.put("TEC_CODE", listaEntregaConferenteTecnicos.get(i).getTecCode());
            values.put("TEC_ID", listaEntregaConferenteTecnicos.get(i).getTecID());
            values.put("ID_ARMDESTINO", listaEntregaConferenteTecnicos.get(i).getIdArmDestino());
            values.put("ID_ARMORIGEM", listaEntregaConferenteTecnicos.get(i).getIdArmOrigem());

            try {

                // The row ID returned by insert is discarded, so a row SQLite rejects with -1 is
                // skipped silently while an exception still aborts the rest.
                database.insert("POS_ENTREGA_CONFERENTE_TECNICOS", null, values);

            } catch (Exception e) {

                Log.e(TAG, "An error occurred inserting a new entrega conferente tecnicos line.", e);

                throw e;

            }

        }

        for(int j=0; j < listaEntregaConferenteMateriais.size(); j++) {

            ContentValues values = new ContentValues();

            values.put("PROD_ID", listaEntregaConferenteMateriais.get(j).getProdID());
            values.put("PROD_CODE", listaEntregaConferenteMateriais.get(j).getProdCode());
            values.put("PROD", listaEntregaConferenteMateriais.get(j).getProd());
            values.put("QTD", listaEntregaConferenteMateriais.get(j).getQtd());
            values.put("TIPO", listaEntregaConferenteMateriais.get(j).getTipo());
            values.put("SERIAL_ID", listaEntregaConferenteMateriais.get(j).getSerialID());
            values.put("SERIAL", listaEntregaConferenteMateriais.get(j).getSerial());
            values.put("OP_ID", listaEntregaConferenteMateriais.get(j).getOpID());
            values.put("TEC_ID", listaEntregaConferenteMateriais.get(j).getTecID());
            values.put("TEC_CODE", listaEntregaConferenteMateriais.get(j).getTecCode());
            values.put("TEC", listaEntregaConferenteMateriais.get(j).getTec());
            values.put("UN", listaEntregaConferenteMateriais.get(j).getUn());

            try {

                database.insert("POS_ENTREGA_CONFERENTE_MATERIAL", null, values);

            } catch (Exception e) {

                Log.e(TAG, "An error occurred inserting a new entrega conferente materiais line.", e);

                throw e;

            }

        }

        // Returns 0 whatever was written, so the return value carries no count or ID.
        return 0;

    }

    public int getDistinctTecMaterialEntregarConferente(String tipo) throws Exception {
        if (!isOpen()) {
            open();
        }

        // The tipo string goes to the builder; the method reads only the first column of the
        // result.
        String query = TransportsDBValues.getDistinctTecMaterialEntregarConferenteQuery(tipo);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all carkits nd.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return 0;
        }

        cursor.moveToFirst();

        int distinct = 0;
        while (!cursor.isAfterLast()) {

            // Each row overwrites the previous value, so with several rows the last one's first
            // column is returned.
            distinct = cursor.getInt(0);

            cursor.moveToNext();

        }

        cursor.close();

        return distinct;

    }

    /**
     * Runs three passes over the shared cursor: technicians for tecID, then the distinct material
     * types of each technician, one group per technician and type, then the materials of each
     * group. Example: two technicians, the first with types A and B and the second with A, gives
     * three groups.
     */
    public ArrayList<EntregaConferenteGrupo> getGroupEntregaConferente(int tecID) throws Exception {

        ArrayList<EntregaConferenteGrupo> carkits = new ArrayList<>();
        ArrayList<EntregaConferenteTecnicos> tecnicoMaterialArray = new ArrayList<>();

        if (!isOpen()) {
            open();
        }

        String query = TransportsDBValues.getTecMaterialEntregarConferenteQuery(tecID);

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all carkits nd.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {

            return carkits;

        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Technicians are collected into a list before the second pass, because the shared
            // cursor field is reused by the following queries.
            tecnicoMaterialArray.add(TransportsDBValues.getCompleteEntregaConferenteTecnicos(cursor));

            cursor.moveToNext();

        }

        cursor.close();

        // One group per technician and material type.
        for (int i = 0; i < tecnicoMaterialArray.size(); i++) {

            // The empty string is passed as the type argument; the builder decides what that means
            // for the filter.
            String query1 = TransportsDBValues.getDistinctTypeByTecIDEntregaConferente(tecnicoMaterialArray.get(i).getTecID(), "");
            try {
                cursor = database.rawQuery(query1, null);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting all carkits nd.", e);

                throw e;
            }

            if (isCursorNull(cursor)) {

                // A technician with no types produces no group at all, unlike the material pass,
                // which still fills a group that has no materials.
                continue;

            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                EntregaConferenteGrupo obj = new EntregaConferenteGrupo();

                // Materials are left null here and filled in by the third pass, once every group
                // exists.
                obj.setMat(null);
                obj.setTec(tecnicoMaterialArray.get(i));
                obj.setTipo(cursor.getString(0));

                carkits.add(obj);

                cursor.moveToNext();

            }

        }

        cursor.close();

        for (int i = 0; i < carkits.size(); i++) {

            // Each group's materials are fetched by its technician ID together with its type, so
            // the same technician's materials are split across its groups.
            String query3 = TransportsDBValues.getMaterialsEntregaConferente(carkits.get(i).getTec().getTecID(), carkits.get(i).getTipo());
            ArrayList<EntregaConferenteMateriais> entregaConferenteMateriais = new ArrayList<>();

            try {
                this.cursor = database.rawQuery(query3, null);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting all carkits nd.", e);

                throw e;
            }

            if (isCursorNull(cursor)) {

                // A group with no matching materials gets an empty list, so after this pass no
                // group keeps a null material list.
                carkits.get(i).setMat(entregaConferenteMateriais);

                continue;

            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                entregaConferenteMateriais.add(TransportsDBValues.getCompleteEntregaConferenteMateriais(cursor));

                cursor.moveToNext();

            }

            carkits.get(i).setMat(entregaConferenteMateriais);

        }

        cursor.close();

        return carkits;

    }

    public ArrayList<EntregaConferenteTecnicos> getEntregaConferenteTecnicos(int id_tecnico) throws Exception {

        ArrayList<EntregaConferenteTecnicos> tecnicos = new ArrayList<>();

        if (!isOpen()) {
            open();
        }

        // Same technician query as the first pass of getGroupEntregaConferente, without grouping
        // the results by type.
        String query2 = TransportsDBValues.getTecMaterialEntregarConferenteQuery(id_tecnico);

        try {
            cursor = database.rawQuery(query2, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting all carkits nd.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {

            return tecnicos;

        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            tecnicos.add(TransportsDBValues.getCompleteEntregaConferenteTecnicos(cursor));

            cursor.moveToNext();

        }

        cursor.close();

        return tecnicos;

    }

    /**
     * Reads POS_OPERATORS without a filter; the first row's OPERATOR_ID is returned, or 0 when
     * there is none.
     */
    public int getOperatorID() throws Exception {

        String query = "select OPERATOR_ID from POS_OPERATORS";

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred getting operator name.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            return 0;
        }

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            return cursor.getInt(0);
        }

        cursor.close();

        return 0;

    }

    /**
     * Defined only as the negation of isMotorista, so any ID other than the driver's counts as
     * conferente.
     */
    public boolean isConferente(int id_salesup, int driverId) {

        return !isMotorista(id_salesup, driverId);

    }

    /**
     * Reads the receiving rules that insertStop stored for a stop and rebuilds the
     * DeliveryMaterial from them.
     */
    public DeliveryMaterial getDeliveryMaterialInfoStop(int stopID){
        String[] projection = {
                "RECEBE_CARKITS",
                "RECEBE_REVERSA",
                "RECEBE_DEVOLUCOES",
                "RECEBE_DEFEITOS",
                "ID_ARMAZEM",
                "ARMAZEM"

        };
        try {

            // Looks the stop up by its local POS_STOPS_ID, not by the SALESUP_ID that the update
            // methods use.
            cursor = database.query("POS_STOPS",
                    projection,
                    "POS_STOPS_ID = " + stopID,
                    null, null, null, null);

            if (isCursorNull(cursor)) {

                // A missing stop gives all flags false, armazem ID -1 and an empty name, the same
                // default that is returned on error below.
                return new DeliveryMaterial(false, false, false, false, -1, "");

            } else {

                cursor.moveToFirst();

                // A flag counts as set only when the column holds exactly 1; any other value,
                // including NULL read as 0 by getInt, means false.
                boolean getRecebe_Carkits = cursor.getInt(0) == 1;
                boolean getRecebe_Reversa = cursor.getInt(1) == 1;
                boolean getRecebe_Devolucoes = cursor.getInt(2) == 1;
                boolean getRecebe_Defeitos = cursor.getInt(3) == 1;
                int id_armazem = cursor.getInt(4);
                String armazem = cursor.getString(5);

                cursor.close();

                return new DeliveryMaterial(getRecebe_Carkits, getRecebe_Reversa, getRecebe_Devolucoes, getRecebe_Defeitos, id_armazem, armazem);
            }

        } catch (Exception e) {

            Log.e(TAG, "An error occurred while getDeliveryMaterialInfoStop. stopDbId = " +stopID, e);

            // Errors are logged and swallowed, so callers cannot tell a failed read from a stop
            // that receives nothing.
            return new DeliveryMaterial(false, false, false, false, -1, "");
        }
    }

    /**
     * Returns true only when no stop of this transport is both arrived at and set to receive any
     * material; one such stop is enough to return false.
     */
    public boolean canReopenStop(int transportID) {
        String query = "select 1  from POS_STOPS ";
        query = query + " where CHEGOU_PARAGEM = 1 " ;
        query = query + " and (RECEBE_CARKITS = 1 " ;
        query = query + " or RECEBE_REVERSA = 1 " ;
        query = query + " or RECEBE_DEVOLUCOES = 1 " ;
        query = query + " or RECEBE_DEFEITOS = 1 "  + " )";
        // The transport ID is concatenated into the SQL; the SELECT 1 only tests whether any
        // matching row exists.
        query = query + " and TRANSPORT_REQUEST_ID = " +  transportID + " " ;

        try {
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "An error check if has an entry at other stop.", e);

            throw e;
        }

        if (isCursorNull(cursor)) {
            // No matching stop means reopening is allowed; the empty cursor has already been
            // closed by isCursorNull.
            return true;
        }

        cursor.close();

        return false;
    }

    /**
     * Compares the two IDs directly; nothing here looks the driver up, so callers pass in the
     * value, for example from getDriverID.
     */
    public boolean isMotorista(int id_salesup, int driverId) {

        return id_salesup == driverId;

    }

}
