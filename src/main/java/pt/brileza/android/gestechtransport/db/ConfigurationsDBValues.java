/*
 * Defines the table names, column names and CREATE TABLE statements for operators, configurations,
 * cars, drivers, logistic bases and car types; every table ends with a SYNC_OK integer column that
 * defaults to 1. At login, getLoginQuery builds a select that pairs the operator found by user
 * name with configuration, driver and logistic-base columns. assignConfigurationValues then copies
 * one row of that result into the VendorConfigurations object returned by getInstance. The two
 * methods are tied by column position: the caller runs the query, moves the cursor onto a row,
 * then calls assignConfigurationValues.
 */
package pt.brileza.android.gestechtransport.db;

import android.database.Cursor;

import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * 
 * All tables/fields/login
 *
 */

public class ConfigurationsDBValues {

	// OPERATORS
	public static final String OPERATORS_TABLE_NAME = "POS_OPERATORS";
	public static final String O_POS_OPERATORS_ID = "POS_OPERATORS_ID";
	public static final String O_OPERATORID = "OPERATOR_ID";
	public static final String O_USERNAME = "USERNAME";
	public static final String O_PASSWORD = "PASSWORD";
	public static final String O_NAME = "NAME";
	public static final String O_WAREHOUSE = "WAREHOUSE";
	public static final String O_WAREHOUSE_ID = "WAREHOUSE_ID";
	public static final String O_STORE = "STORE";
	public static final String O_OP_EMAIL = "OP_EMAIL";
	public static final String O_OP_PHONE = "OP_PHONE";
	public static final String O_OP_MOBILE_PHONE = "OP_MOBILE_PHONE";
	public static final String O_NOTES = "NOTES";
	/**
	 * Each operator row gets its own autoincrement key, separate from OPERATOR_ID. When no value
	 * is supplied, the warehouse id starts at 0 and the notes start as an empty string.
	 */
	public static final String CREATE_OPERATORS_TABLE = "create table " + OPERATORS_TABLE_NAME + " ("
			+ O_POS_OPERATORS_ID + " integer primary key autoincrement, " + O_OPERATORID + " integer, "
			+ O_USERNAME + " text, " + O_PASSWORD + " text, " + O_NAME + " text, "
			+ O_WAREHOUSE + " text, " + O_WAREHOUSE_ID + " integer default 0, " + O_STORE + " text, "
			+ O_NOTES + " text default '', SYNC_OK integer default 1)";
	
	// CONFIGURATIONS
	public static final String CONFIGURATIONS_TABLENAME = "POS_CONFIGURATIONS";
	public static final String CONF_POS_CONFIGURATIONS_ID = "POS_CONFIGURATIONS_ID";
	public static final String CONF_LOGIN_URL = "LOGIN_URL";
	public static final String CONF_ENTITY_NAME = "ENTITY_NAME";
	public static final String CONF_LIC_NAME1 = "LIC_NAME1";
	public static final String CONF_LIC_NAME2 = "LIC_NAME2";
	public static final String CONF_LIC_ADDRESS1 = "LIC_ADDRESS1";
	public static final String CONF_LIC_ADDRESS2 = "LIC_ADDRESS2";
	public static final String CONF_LIC_ADDRESS3 = "LIC_ADDRESS3";
	public static final String CONF_LIC_PHONE = "LIC_PHONE";
	public static final String CONF_LIC_NIF = "LIC_NIF";
	public static final String CONF_LIC_COMM_REG = "LIC_COMM_REG";
	public static final String CONF_LIC_SOCIAL_VALUE = "LIC_SOCIAL_VALUE";
	public static final String CONF_BACKUP_DOMAIN = "BACKUP_DOMAIN";
	/**
	 * Holds the licence holder's name, address, phone and registration texts that the login query
	 * later copies into the configuration object.
	 */
	public static final String CREATE_POS_CONFIGURATIONS = "create table " + CONFIGURATIONS_TABLENAME
			+ " (" + CONF_POS_CONFIGURATIONS_ID + " integer primary key autoincrement, " + CONF_LIC_NAME1
			+ " text, " + CONF_LIC_NAME2 + " text, " + CONF_LIC_ADDRESS1 + " text, "
			+ CONF_LIC_ADDRESS2 + " text, " + CONF_LIC_ADDRESS3 + " text, "
			+ CONF_LIC_PHONE + " text, " + CONF_LIC_NIF + " text, " + CONF_LIC_COMM_REG + " text, "
			+ CONF_LIC_SOCIAL_VALUE + " text, SYNC_OK integer default 1) ";
	
	
	// CARS
	public static final String CARS_TABLENAME = "POS_CARS";
	public static final String CARS_POS_CARS_ID = "POS_CARS_ID";
	public static final String CARS_SALESUP_ID = "SALESUP_ID";
	public static final String CARS_PLATE = "PLATE";
	public static final String CARS_NAME = "NAME";
	public static final String CARS_LOGISTIC_BASE_ID = "LOGISTIC_BASE_ID";
	public static final String CARS_MARCA = "MARCA";
	public static final String CARS_MODELO = "MODELO";
	public static final String CARS_ANO = "ANO";
	public static final String CARS_KMS = "KMS";
	public static final String CARS_NOTES = "NOTES";
	/**
	 * Kilometres are stored as a double defaulting to 0.0; the remaining car data is text or
	 * integer ids.
	 */
	public static final String CREATE_POS_CARS = "create table " + CARS_TABLENAME
			+ " (" + CARS_POS_CARS_ID + " integer primary key autoincrement, " + CARS_SALESUP_ID
			+ " integer, " + CARS_PLATE + " text, " + CARS_NAME + " text, " + CARS_LOGISTIC_BASE_ID
			+ " integer, " + CARS_MARCA + " text, " + CARS_MODELO + " text, " + CARS_ANO + " text, "
			+ CARS_KMS + " double default 0.0, " + CARS_NOTES + " text, SYNC_OK integer default 1) ";
	
	
	// DRIVERS
	public static final String DRIVERS_TABLENAME = "POS_DRIVERS";
	public static final String DRIV_POS_DRIVERS_ID = "POS_DRIVERS_ID";
	public static final String DRIV_SALESUP_ID = "SALESUP_ID";
	public static final String DRIV_CODE = "CODE";
	public static final String DRIV_NAME = "NAME";
	public static final String DRIV_LOGISTIC_BASE_ID = "LOGISTIC_BASE_ID";
	public static final String DRIV_NOTES = "NOTES";
	public static final String DRIV_IS_DRIVER = "IS_DRIVER";
	public static final String DRIV_IS_CONFERENTE = "IS_CONFERENTE";
	/**
	 * A driver's logistic base id defaults to 0 when a row is inserted without one; the login
	 * query reads it at cursor index 19.
	 */
	public static final String CREATE_POS_DRIVERS = "create table " + DRIVERS_TABLENAME
			+ " (" + DRIV_POS_DRIVERS_ID + " integer primary key autoincrement, " + DRIV_SALESUP_ID
			+ " integer, " + DRIV_CODE + " text, " + DRIV_NAME + " text, " + DRIV_LOGISTIC_BASE_ID 
			+ " integer default 0, " + DRIV_NOTES + " text, SYNC_OK integer default 1) ";
	
	// LOGISTIC BASE
	public static final String LOGISTIC_BASE_TABLENAME = "POS_LOGISTIC_BASE";
	public static final String LB_POS_LOGISTIC_BASE_ID = "POS_LOGISTIC_BASE_ID";
	public static final String LB_SALESUP_ID = "SALESUP_ID";
	public static final String LB_CODE = "CODE";
	public static final String LB_NAME = "NAME";
	public static final String LB_ADDRESS = "ADDRESS";
	public static final String LB_POSTAL_CODE = "POSTAL_CODE";
	public static final String LB_CITY = "CITY";
	public static final String LB_FEDERAL_UNITY = "FEDERAL_UNITY";
	public static final String LB_NIF = "NIF";
	public static final String LB_PHONE1 = "PHONE1";
	public static final String LB_PHONE2 = "PHONE2";
	public static final String LB_FAX = "FAX";
	public static final String LB_EMAIL = "EMAIL";
	public static final String LB_CONTACT1 = "CONTACT1";
	public static final String LB_CONTACT2 = "CONTACT2";
	public static final String LB_OBS = "OBS";
	/**
	 * Every contact and address field of a logistic base is text; only the two id columns are
	 * integers.
	 */
	public static final String CREATE_POS_LOGISTIC_BASE = "create table " + LOGISTIC_BASE_TABLENAME
			+ " (" + LB_POS_LOGISTIC_BASE_ID + " integer primary key autoincrement, " + LB_SALESUP_ID
			+ " integer, " + LB_CODE + " text, " + LB_NAME + " text, " + LB_ADDRESS + " text, "
			+ LB_POSTAL_CODE + " text, " + LB_CITY + " text, " + LB_FEDERAL_UNITY + " text, "
			+ LB_NIF + " text, " + LB_PHONE1 + " text, " + LB_PHONE2 + " text, " + LB_FAX + " text, "
			+ LB_EMAIL + " text, " + LB_CONTACT1 + " text, " + LB_CONTACT2 + " text, "
			+ LB_OBS + " text, SYNC_OK integer default 1) ";
	
	
	// TYPES--->CARS
	public static final String CARS_TYPES_TABLENAME = "POS_CARS_TYPES";
	public static final String CT_POS_CARS_TYPES_ID = "POS_CARS_TYPES_ID";
	public static final String CT_SALESUP_ID = "SALESUP_ID";
	public static final String CT_CODE = "CODE";
	public static final String CT_NAME = "NAME";
	public static final String CT_NR_EIXOS = "NR_EIXOS";
	public static final String CT_CAP_KGS = "CAP_KGS";
	public static final String CT_CAP_VOL = "CAP_VOL";
	public static final String CT_CAP_PAL = "CAP_PAL";
	public static final String CT_VAL_MAX = "VAL_MAX";
	public static final String CT_KGS_MIN = "KGS_MIN";
	public static final String CT_VOL_MIN = "VOL_MIN";
	public static final String CT_PAL_MIN = "PAL_MIN";
	/**
	 * Columns declared double default to 0.0, so a car type inserted without those limits reads
	 * back zero rather than null.
	 */
	public static final String CREATE_POS_CARS_TYPES = "create table " + CARS_TYPES_TABLENAME
			+ " (" + CT_POS_CARS_TYPES_ID + " integer primary key autoincrement, " + CT_SALESUP_ID
			+ " integer, " + CT_CODE + " text, " + CT_NAME + " text, " + CT_NR_EIXOS
			+ " integer, " + CT_CAP_KGS + " double default 0.0, " + CT_CAP_VOL
			+ " double default 0.0, " + CT_CAP_PAL + " double default 0.0, "
			+ CT_VAL_MAX + " double default 0.0, " + CT_KGS_MIN 
			+ " double default 0.0, " + CT_VOL_MIN + " double default 0.0, "
			+ CT_PAL_MIN + " text, SYNC_OK integer default 1) ";
	
	
	
	/**
	 * 
	 * @param username
	 * @return query for initial -------> LOGIN
	 */
	public static String getLoginQuery(String username) {
		// The trailing numbers are the cursor positions that assignConfigurationValues reads.
		// Adding or moving a column here shifts every later index, so both methods must change
		// together; distinct drops rows that repeat exactly.
		String query = "select distinct o." + O_NAME + ", o." + O_WAREHOUSE + ", ";   // 0-1
		query += "o." + O_WAREHOUSE_ID + ", ";											// 2
		query += "c." + CONF_ENTITY_NAME + ", ";										// 3
		query += "c." + CONF_LOGIN_URL + ", ";											// 4
		query += "c." + CONF_LIC_NAME1 + ", ";											// 5
		query += "c." + CONF_LIC_NAME2 + ", ";											// 6
		query += "c." + CONF_LIC_ADDRESS1 + ", ";										// 7
		query += "c." + CONF_LIC_ADDRESS2 + ", ";										// 8
		query += "c." + CONF_LIC_ADDRESS3 + ", ";										// 9
		query += "c." + CONF_LIC_PHONE + ", ";											// 10
		query += "c." + CONF_LIC_NIF + ", ";											// 11
		query += "o." + O_OP_EMAIL + ", ";												// 12
		query += "o." + O_OP_PHONE + ", ";												// 13
		query += "o." + O_OP_MOBILE_PHONE + ", ";										// 14
		query += "o." + O_NOTES + ", ";													// 15
		query += "d." + DRIV_SALESUP_ID + ", ";											// 16
		query += "d." + DRIV_CODE + ", ";												// 17
		query += "d." + DRIV_NAME + ", ";												// 18
		query += "d." + DRIV_LOGISTIC_BASE_ID + ", ";									// 19
		query += "d." + DRIV_NOTES + ", ";												// 20
		query += "lb." + LB_SALESUP_ID + ", ";											// 21
		query += "lb." + LB_CODE + ", ";												// 22
		query += "lb." + LB_NAME + ", ";												// 23
		query += "lb." + LB_ADDRESS + ", ";												// 24
		query += "lb." + LB_POSTAL_CODE + ", ";											// 25
		query += "lb." + LB_CITY + ", ";												// 26
		query += "lb." + LB_FEDERAL_UNITY + ", ";										// 27
		query += "lb." + LB_NIF + ", ";													// 28
		query += "lb." + LB_PHONE1 + ", ";												// 29
		query += "lb." + LB_PHONE2 + ", ";												// 30
		query += "lb." + LB_FAX + ", ";													// 31
		query += "lb." + LB_EMAIL + ", ";												// 32
		query += "lb." + LB_CONTACT1 + ", ";											// 33
		query += "lb." + LB_CONTACT2 + ", ";											// 34
		query += "lb." + LB_OBS + " ";													// 35
		// The operator table is the left side, so a matched operator is still returned when the
		// other tables have no rows; their columns then come back as null.
		query += " from " + OPERATORS_TABLE_NAME + " as o ";
		// No ON condition follows these joins, so each operator row is paired with every
		// configuration, driver and logistic-base row. With one row in each of those tables, the
		// result is one row per matching operator.
		query += " left join " + CONFIGURATIONS_TABLENAME + " as c";
		query += " left join " + DRIVERS_TABLENAME + " as d";
		query += " left join " + LOGISTIC_BASE_TABLENAME + " as lb";
		// quotes are doubled so the user name stays inside the SQL literal
		String escapedUsername = (username == null) ? null : username.replace("'", "''");
		// Both sides go through upper, which makes the match case-insensitive: "admin" finds a
		// stored "ADMIN". A null username is concatenated as the text null, so it is compared
		// against those four letters.
		query += " where upper(o." + O_USERNAME + ") = upper('" + escapedUsername + "')";
		// The string holds the whole statement, ready to run as a raw query; several rows can
		// result when stored user names differ only in letter case.
		return query;	
	}
		
	/**
	 * The cursor must already sit on a row of the result of getLoginQuery; the method reads only
	 * that row and does not move the cursor.
	 */
	public static void assignConfigurationValues(Cursor cursor, String username) {
		// Values set here replace those left by any earlier call on the object getInstance
		// returns.
		VendorConfigurations config = VendorConfigurations.getInstance();

		// Positions follow the order in which getLoginQuery selects its columns. The integer
		// columns 2, 16, 19 and 21 are read with getInt, and the rest are read as strings.
		config.setOperatorName(cursor.getString(0));
		config.setWarehouseCode(cursor.getString(1));
		config.setWarehouseID(cursor.getInt(2));
		config.setEntityName(cursor.getString(3));
		config.setLoginUrl(cursor.getString(4));
		config.setLicName(cursor.getString(5));
		config.setLicName2(cursor.getString(6));
		config.setLicAddress1(cursor.getString(7));
		config.setLicAddress2(cursor.getString(8));
		config.setLicAddress3(cursor.getString(9));
		config.setLicPhone(cursor.getString(10));
		config.setLicNIF(cursor.getString(11));
		config.setOpEmail(cursor.getString(12));
		config.setOpPhone(cursor.getString(13));
		config.setOpMobilePhone(cursor.getString(14));
		config.setOpNotes(cursor.getString(15));
		// Index 16 is the driver's SALESUP_ID, stored as the driver id.
		config.setDriverID(cursor.getInt(16));
		config.setDriverCode(cursor.getString(17));
		config.setDriverName(cursor.getString(18));
		config.setDriverLogisticBaseID(cursor.getInt(19));
		config.setDriverNotes(cursor.getString(20));
		// Index 21 is the logistic base's own SALESUP_ID, distinct from index 19, which is the
		// LOGISTIC_BASE_ID recorded on the driver row.
		config.setLogisticBaseID(cursor.getInt(21));
		config.setLogisticBaseCode(cursor.getString(22));
		config.setLogisticBaseName(cursor.getString(23));
		config.setLogisticBaseAddress(cursor.getString(24));
		config.setLogisticBasePostalCode(cursor.getString(25));
		config.setLogisticBaseCity(cursor.getString(26));
		config.setLogisticBaseFederalUnity(cursor.getString(27));
		config.setLogisticBaseNif(cursor.getString(28));
		config.setLogisticBasePhone1(cursor.getString(29));
		config.setLogisticBasePhone2(cursor.getString(30));
		config.setLogisticBaseFax(cursor.getString(31));
		config.setLogisticBaseEmail(cursor.getString(32));
		config.setLogisticBaseContact1(cursor.getString(33));
		config.setLogisticBaseContact2(cursor.getString(34));
		// Index 35 is the last column getLoginQuery selects.
		config.setLogisticBaseObs(cursor.getString(35));
	}
	
}
