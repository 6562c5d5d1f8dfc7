/*
 * Manages the app's local SQLite file. It builds the base tables from a fixed list of statements,
 * then brings the schema to the current version by running numbered script batches from Patches,
 * one batch per version step. A new database gets the base tables and is then treated as an
 * upgrade from version 0, so fresh installs and upgraded installs run the same batches. A
 * downgrade drops every listed table and rebuilds from scratch, which discards local data.
 */
package pt.brileza.android.gestechtransport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Values;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "DatabaseHelper";
	
	public static final String SQL_VERSION = "gtr-v12";
	
	/**
	 * Evaluated once when the class loads, so Values.appContext must already be set by then.
	 * Passing an absolute path places the file in the app's external files directory instead of
	 * the default database folder.
	 */
	private static final String DATABASE_NAME = Values.appContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "gestechtransport.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version as
	 * oldVersion. A stored version higher than this one triggers onDowngrade instead.
	 */
	private static final int DATABASE_VERSION = 24;
	
	
	/**
	 * Named sync states. The SYNC_OK name matches the SYNC_OK column that each table in
	 * CREATE_QUERIES carries, with default 1.
	 */
	public static final String SYNC_OK = "SYNC_OK";
	public static final String ANDROID_NEW = "ANDROID_NEW";
	public static final String ANDROID_UPDATE = "ANDROID_UPDATE";
	public static final String ANDROID_DELETE = "ANDROID_DELETE";
	
	public static final String[] UPLOAD_TABLES = new String[]{
		

						
	};
	
	
	
	/**
	 * Tables dropped by onDowngrade. It names more tables than CREATE_QUERIES builds, and the drop
	 * uses "if exists", so names not present in the file are skipped without error.
	 */
	public static final String[] TABLES_NAME = new String[]{
		"POS_OPERATORS",
		"POS_CONFIGURATIONS",
		"POS_TRANSPORTS",
		"POS_EXPEDITION_REQUESTS",
		"POS_PARCELAS",
		"POS_STOPS",
		"POS_ACTIONS",
		"POS_ITEMS",
		"POS_SERIALS",
		"POS_REVERSE",
		"POS_REVERSE_LN",
		"POS_CARS",
		"POS_CARS_TYPES",
		"POS_DRIVERS",
		"POS_LOGISTIC_BASE",
		"POS_MATERIAL_DEVOLVIDO_BV",
		"POS_MATERIAL_DEVOLVIDO_BV_LN",
		
	};
	
	/**
	 * Run in order inside one transaction by onCreate. A failing statement throws out of onCreate
	 * before any patch runs.
	 */
	public static final String[] CREATE_QUERIES = new String[]{
		"create table POS_OPERATORS ("
		+ "POS_OPERATORS_ID integer primary key autoincrement, "
		+ "OPERATOR_ID integer, "
		+ "USERNAME text, "
		+ "PASSWORD text, "
		+ "NAME text, "
		+ "WAREHOUSE text, "
		+ "WAREHOUSE_ID integer default 0, "
		+ "STORE text, "
		+ "NOTES text default '', "
		+ "SYNC_OK integer default 1)",
		
		"create table POS_CONFIGURATIONS ("
		+ "POS_CONFIGURATIONS_ID integer primary key autoincrement, "
		+ "LIC_NAME1 text, "
		+ "LIC_NAME2 text, "
		+ "LIC_ADDRESS1 text, "
		+ "LIC_ADDRESS2 text, "
		+ "LIC_ADDRESS3 text, "
		+ "LIC_PHONE text, "
		+ "LIC_NIF text, "
		+ "LIC_COMM_REG text, "
		+ "LIC_SOCIAL_VALUE text, "

		+ "SYNC_OK integer default 1) ",

		
		"create table POS_TRANSPORTS ("
				+ "POS_TRANSPORTS_ID integer primary key autoincrement, "
				+ "SALESUP_ID integer, "
				+ "TRANS_CODE text, "
				+ "TRANS_NAME text, "
				+ "TRANS_DATE integer default CURRENT_TIMESTAMP, "
				+ "TRANS_NOTES text, "
				+ "TRANS_CAR text, "
				+ "TRANS_DRIVER text, "

				+ "TRANS_ROUTE_ID integer default 0, "
				+ "TRANS_ROUTE_NAME text, "
				+ "TRANS_ROUTE_ARM_SALESUP_ID integer, "
				+ "TRANS_ROUTE_ARM_CODE text, "
				+ "TRANS_ROUTE_ARM_NAME text, "
				+ "TRANS_ROUTE_PONTO_ENCONTRO text, "
				+ "TRANS_ROUTE_EXIT_HOUR text, "

				+ "TRANS_TRANSPORTER_ID integer default 0, "
				+ "TRANS_TRANSPORTER_CODE text, "
				+ "TRANS_TRANSPORTER_NAME text, "
				+ "TRANS_TRANSPORTER_PHONE text, "
				+ "TRANS_TRANSPORTER_CONTACT text, "
				+ "TRANS_TRANSPORTER_MOBILE_PHONE text, "
				+ "TRANS_TRANSPORTER_ADDRESS text, "
				+ "TRANS_TRANSPORTER_CITY text, "
				+ "TRANS_TRANSPORTER_POSTALCODE text, "


				+ "TRANS_SALESUP_ID integer, "
				+ "TRANS_TYPE_ID integer default 0, "
				+ "TRANS_ORIGIN_ID integer default 0, "
				+ "TRANS_DESTINATION_ID integer default 0, "
				+ "TRANS_REQUESTS_NR integer default 0, "
				+ "TRANS_KGS double default 0.0, "
				+ "TRANS_VOLUME double default 0.0, "
				+ "TRANS_PALLETS integer default 0, "
				+ "TRANS_CUSTOMERS_NR integer default 0, "
				+ "TRANS_STOPS_NR integer default 0, "
				+ "TRANS_DISTANCE double default 0.0, "
				+ "TRANS_MERCHANDISE_VALUE double default 0.0, "
				+ "TRANS_INSURANCE_VALUE double default 0.0, "
				+ "TRANS_OCCUPANCY_PERCENTAGE double default 0.0, "
				+ "TRANS_BASE_COST double default 0.0, "
				+ "TRANS_EXTRAS_COST double default 0.0, "
				+ "TRANS_TAXES_COST double default 0.0, "
				+ "TRANS_TRANSPORT_COST double default 0.0, "
				+ "TRANS_EMPTY_COST double default 0.0, "
				+ "TRANS_PRIORITY integer default 0, "
				+ "TRANS_REQUESTER text, "
				+ "TRANS_REASON_ID integer default 0, "
				+ "TRANS_EXPECTED_DATE integer default CURRENT_TIMESTAMP, "
				+ "TRANS_EXPECTED_HOUR text, "
				+ "TRANS_CUT_DATE integer default CURRENT_TIMESTAMP, "
				+ "TRANS_CAR_PLATE text, "
				+ "TRANS_DRIVER_NAME text, "
				+ "TRANS_DEPARTURE_KMS double default 0.0, "
				+ "TRANS_ARRIVAL_KMS double default 0.0, "
		
				+ "TRANS_LOGISTICS_BASE_ID integer default 0, "

				+ "TRANS_CAR_ID integer default 0, "

				+ "TYPE_ID integer default 0, "
				+ "TYPE_CODE text, "
				+ "TYPE_NAME text, "
				+ "TYPE_NOTES text, "

				+ "STATUS_ID integer default 0, "
				+ "STATUS_CODE text, "
				+ "STATUS_NAME text, "
				+ "STATUS_NOTES text, "

				+ "FINISHED integer default 0, "
				+ "SUCCESS integer default 1, "

				+ "CUSTOMER_ID integer default 0, "
				+ "CUSTOMER_CODE text, "
				+ "CUSTOMER_NAME text, "
				+ "CUSTOMER_STORE text, "
				+ "CUSTOMER_NOTES text, "

				+ "OP_ID integer default 0, "
				+ "OP_CODE text, "
				+ "OP_NAME text, "
				+ "OP_NOTES text, "
				
				+ "SYNC_OK integer default 1)",
								
	};

	public DatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Fresh install path. The base tables are committed first, then onUpgrade(db, 0, 24) replays
	 * every patch batch from getScripts(0) through getScripts(23), so patches must apply cleanly
	 * on top of these base tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "Creating tables...");
		db.beginTransaction();
		for(String query : CREATE_QUERIES){
			db.execSQL(query);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		onUpgrade(db,0,DATABASE_VERSION);
	}

	/**
	 * Each pass asks Patches for the batch that moves the schema from version to version + 1. For
	 * example, going from 22 to 24 runs getScripts(22) and then getScripts(23). A null batch means
	 * that step has no scripts and is skipped, but the version still advances.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ". Will run the corresponding scripts.");
		
		Patches patches = Patches.getInstance();
		
		int version = oldVersion;
		
		// All steps share one transaction. If any script throws, setTransactionSuccessful is never
		// reached and the batches from this call are not committed.
		db.beginTransaction();
		
    	while (version < newVersion) {
    		String[] scripts = patches.getScripts(version);
            if (scripts != null) {
            	for(int i = 0; i < scripts.length; i++){
            		Log.v(TAG, "Will execute script:" + scripts[i] );
            		db.execSQL(scripts[i]);
            	}
            }
            /*
             * Reflect the completion of this batch of scripts
             * by updating the local copy of the version
             */
            version++;
        }
    	
    	
    	db.setTransactionSuccessful();
    	db.endTransaction();
	}
	
 
        
	/**
	 * Called by the framework when the file's stored version is higher than DATABASE_VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Downgrading database from version " + oldVersion + " to "
				+ newVersion + ". Will delete db.");
		
		
		// Without an app context the tables are left untouched and only the log line is written.
		if (Values.appContext != null) {
			Log.v(TAG, "App context is not null.");
			for (int i = 0; i < TABLES_NAME.length; i++) {
				db.execSQL("drop table if exists " + TABLES_NAME[i]);
			}
			// Rebuilds the base tables and replays all patches, so the schema matches a fresh
			// install while the earlier rows are gone.
			onCreate(db);
		}else{
			Log.v(TAG, "App context is null.");
		}
	}
}
