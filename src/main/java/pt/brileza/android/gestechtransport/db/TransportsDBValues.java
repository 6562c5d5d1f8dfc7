/*
 * Defines the local SQL schema for transport data and the code that reads it back. For each table
 * there are column-name constants, a create-table statement built from them, a query builder that
 * returns a select string, and a mapper that turns the current row of an Android Cursor into a
 * datatype object. Builders and mappers work in pairs by position: a mapper reads columns by
 * index, so its index order must match its builder's select list exactly, and adding or reordering
 * a select column shifts every later index. Every member is static and nothing is shared between
 * calls; the caller runs the query and moves the cursor onto a row before calling a mapper.
 */
package pt.brileza.android.gestechtransport.db;

import android.database.Cursor;

import pt.brileza.android.gestechtransport.datatypes.transports.Actions;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteMateriais;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Reversa;
import pt.brileza.android.gestechtransport.datatypes.transports.ReversaLn;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.datatypes.transports.Stocks;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;

/**
 * Groups the column constants, create statements, query builders and cursor mappers of about
 * twenty local tables. Methods refer to constants declared further down the class; that order is
 * harmless because methods run only after class initialization and every constant here is a
 * compile-time constant built from string literals.
 */
public class TransportsDBValues {
	
	/**
	 * Builds the select for the transports list: 80 columns from POS_TRANSPORTS, aliased t, plus
	 * the plate from POS_CARS, in exactly the order getCompleteTransport reads them (indices 0 to
	 * 80). A salesupID above zero restricts the rows to that SALESUP_ID; zero or negative
	 * considers every transport. isOnGoingTransports picks which side of the status test is
	 * applied, so each call returns one of two disjoint lists.
	 */
	public static String getTransportsQuery(int salesupID, boolean isOnGoingTransports) {
		// TRANS_TRANSPORTER_ID appears twice in this list, at positions 9 and 65, because
		// getCompleteTransport fills two different fields from it. The plate also appears twice:
		// the stored TRANS_CAR_PLATE at 34 and the joined car.PLATE at 75. Inserting a column
		// anywhere before 80 moves every later index the mapper uses.
		String query = "select t." + TransportsDBValues.T_POS_TRANSPORTS_ID + ", t." + TransportsDBValues.T_SALESUP_ID + 
					", t." + TransportsDBValues.T_TRANS_CODE + ", t." + TransportsDBValues.T_TRANS_NAME +
					", t." + TransportsDBValues.T_TRANS_DATE + ", t." + TransportsDBValues.T_TRANS_NOTES + 
					", t." + TransportsDBValues.T_TRANS_CAR + ", t." + TransportsDBValues.T_TRANS_DRIVER +
					", t." + TransportsDBValues.T_TRANS_ROUTE_ID + ", t." + TransportsDBValues.T_TRANS_TRANSPORTER_ID + 
					", t." + TransportsDBValues.T_TRANS_TYPE_ID + 
					", t." + TransportsDBValues.T_TRANS_ORIGIN_ID +
					", t." + TransportsDBValues.T_TRANS_DESTINATION_ID + 
					", t." + TransportsDBValues.T_TRANS_REQUESTS_NR + ", t." + TransportsDBValues.T_TRANS_KGS +
					", t." + TransportsDBValues.T_TRANS_VOLUME + 
					", t." + TransportsDBValues.T_TRANS_PALLETS + ", t." + TransportsDBValues.T_TRANS_CUSTOMERS_NR +
					", t." + TransportsDBValues.T_TRANS_STOPS_NR + 
					", t." + TransportsDBValues.T_TRANS_DISTANCE + ", t." + TransportsDBValues.T_TRANS_MERCHANDISE_VALUE +
					", t." + TransportsDBValues.T_TRANS_INSURANCE_VALUE + 
					", t." + TransportsDBValues.T_TRANS_OCCUPANCY_PERCENTAGE + ", t." + TransportsDBValues.T_TRANS_BASE_COST +
					", t." + TransportsDBValues.T_TRANS_EXTRAS_COST + ", t." + TransportsDBValues.T_TRANS_TAXES_COST +
					", t." + TransportsDBValues.T_TRANS_TRANSPORT_COST + ", t." + TransportsDBValues.T_TRANS_EMPTY_COST +
					", t." + TransportsDBValues.T_TRANS_PRIORITY + ", t." + TransportsDBValues.T_TRANS_REQUESTER + 
					", t." + TransportsDBValues.T_TRANS_REASON_ID + ", t." + TransportsDBValues.T_TRANS_EXPECTED_DATE +
					", t." + TransportsDBValues.T_TRANS_EXPECTED_HOUR + ", t." + TransportsDBValues.T_TRANS_CUT_DATE +
					", t." + TransportsDBValues.T_TRANS_CAR_PLATE + ", t." + TransportsDBValues.T_TRANS_DRIVER_NAME +
					", t." + TransportsDBValues.T_TRANS_DEPARTURE_KMS + ", t." + TransportsDBValues.T_TRANS_ARRIVAL_KMS +
					", t." + TransportsDBValues.T_TRANS_LOGISTICS_BASE_ID + ", t." + TransportsDBValues.T_TRANS_CAR_ID +
					", t." + TransportsDBValues.T_TYPE_ID + ", t." + TransportsDBValues.T_TYPE_CODE +
					", t." + TransportsDBValues.T_TYPE_NAME + ", t." + TransportsDBValues.T_TYPE_NOTES +
					", t." + TransportsDBValues.T_STATUS_ID + ", t." + TransportsDBValues.T_STATUS_CODE +
					", t." + TransportsDBValues.T_STATUS_NAME + ", t." + TransportsDBValues.T_STATUS_NOTES +
					", t." + TransportsDBValues.T_FINISHED + ", t." + TransportsDBValues.T_SUCCESS +
					", t." + TransportsDBValues.T_CUSTOMER_ID + ", t." + TransportsDBValues.T_CUSTOMER_CODE +
					", t." + TransportsDBValues.T_CUSTOMER_NAME + ", t." + TransportsDBValues.T_CUSTOMER_STORE +
					", t." + TransportsDBValues.T_CUSTOMER_NOTES + ", t." + TransportsDBValues.T_OP_ID +
					", t." + TransportsDBValues.T_OP_CODE + ", t." + TransportsDBValues.T_OP_NAME +
					", t." + TransportsDBValues.T_OP_NOTES + 
					", t." + TransportsDBValues.T_TRANS_ROUTE_NAME + ", t." + TransportsDBValues.T_TRANS_ROUTE_ARM_SALESUP_ID +
					", t." + TransportsDBValues.T_TRANS_ROUTE_ARM_CODE + ", t." + TransportsDBValues.T_TRANS_ROUTE_ARM_NAME +
					", t." + TransportsDBValues.T_TRANS_ROUTE_PONTO_ENCONTRO + ", t." + TransportsDBValues.T_TRANS_ROUTE_EXIT_HOUR +
					", t." + TransportsDBValues.T_TRANS_TRANSPORTER_ID + ", t." + TransportsDBValues.T_TRANS_TRANSPORTER_CODE +
					", t." + TransportsDBValues.T_TRANS_TRANSPORTER_NAME + ", t." + TransportsDBValues.T_TRANS_TRANSPORTER_PHONE +
					", t." + TransportsDBValues.T_TRANS_TRANSPORTER_CONTACT + ", t." + TransportsDBValues.T_TRANS_TRANSPORTER_MOBILE_PHONE +
					", t." + TransportsDBValues.T_TRANS_TRANSPORTER_ADDRESS + ", t." + TransportsDBValues.T_TRANS_TRANSPORTER_CITY +
					", t." + TransportsDBValues.T_TRANS_TRANSPORTER_POSTALCODE + ", t." + TransportsDBValues.T_TRANS_SALESUP_ID +
					", car.PLATE" +  ", t." + TransportsDBValues.T_EXIT_WAREHOUSE + ", t." + TransportsDBValues.T_BACK_WAREHOUSE +
					", t." + TransportsDBValues.T_DRIVER_ID +  ", t." + TransportsDBValues.T_CONF1_ID + ", t." + TransportsDBValues.T_CONF2_ID + " "
					+ " from " + TransportsDBValues.TRANSPORTS_TABLENAME + " as t ";
		
		// A left join keeps transports whose TRANS_CAR_ID has no matching POS_CARS row, for
		// example the default 0; for those rows car.PLATE at position 75 is NULL instead of the
		// transport being dropped. The join key is the car's SALESUP_ID, not a local row id.
		query += " left join POS_CARS as car  on car.SALESUP_ID = t." + TransportsDBValues.T_TRANS_CAR_ID;
		
		// ongoing transports are those whose status is not TR.15; otherwise only TR.15 is listed
		if (salesupID > 0) {
			// The integer is concatenated directly and needs no quoting; with salesupID 12 the
			// clause reads where t.SALESUP_ID = 12, and the status condition that follows is
			// joined to it with and.
			query += " where t." + TransportsDBValues.T_SALESUP_ID + " = " + salesupID;
			if (isOnGoingTransports) {
				// Both the stored code and the comparison are trimmed, so a padded value such as '
				// TR.15 ' still counts as TR.15. A row whose STATUS_CODE is NULL fails both the <>
				// and the = test in SQL, so it appears in neither the ongoing nor the finished
				// list.
				query += " and LTRIM(RTRIM(t." + TransportsDBValues.T_STATUS_CODE + ")) <> 'TR.15' ";
			} else {
				query += " and LTRIM(RTRIM(t." + TransportsDBValues.T_STATUS_CODE + ")) = 'TR.15' ";
			}
		} else {
			if (isOnGoingTransports) {
				// Without a salesup id the status test itself opens the where clause, so the
				// status is the only filter and every transport in the table is considered.
				query += " where LTRIM(RTRIM(t." + TransportsDBValues.T_STATUS_CODE + ")) <> 'TR.15' ";
			} else {
				query += " where LTRIM(RTRIM(t." + TransportsDBValues.T_STATUS_CODE + ")) = 'TR.15' ";
			}	
		}
		// No order by is added, so rows come back in whatever order the database produces.
		return query;
	}
	
	/**
	 * Column names of POS_TRANSPORTS. The same strings feed CREATE_TRANSPORTS_TABLE and the select
	 * list of getTransportsQuery, so the create statement and the query stay in step when a value
	 * changes.
	 */
	public static final String T_POS_TRANSPORTS_ID = "POS_TRANSPORTS_ID";
	/**
	 * The id that getTransportsQuery filters on, separate from the local autoincrement key
	 * POS_TRANSPORTS_ID. The same text names the salesup column of most other tables in this
	 * class.
	 */
	public static final String T_SALESUP_ID = "SALESUP_ID";
	public static final String T_TRANS_CODE = "TRANS_CODE";
	public static final String T_TRANS_NAME = "TRANS_NAME";
	public static final String T_TRANS_DATE = "TRANS_DATE";
	public static final String T_TRANS_NOTES = "TRANS_NOTES";
	public static final String T_TRANS_CAR = "TRANS_CAR";
	public static final String T_TRANS_DRIVER = "TRANS_DRIVER";
	public static final String T_TRANS_ROUTE_ID = "TRANS_ROUTE_ID";
	public static final String T_TRANS_TRANSPORTER_ID = "TRANS_TRANSPORTER_ID";
	public static final String T_TRANS_TYPE_ID = "TRANS_TYPE_ID";
	public static final String T_TRANS_ORIGIN_ID = "TRANS_ORIGIN_ID";
	public static final String T_TRANS_DESTINATION_ID = "TRANS_DESTINATION_ID";
	public static final String T_TRANS_REQUESTS_NR = "TRANS_REQUESTS_NR";
	/**
	 * Weights, volumes, distances, values and costs are doubles and are read with getDouble at
	 * positions 14, 15 and 19 to 27 of the transports select.
	 */
	public static final String T_TRANS_KGS = "TRANS_KGS";
	public static final String T_TRANS_VOLUME = "TRANS_VOLUME";
	public static final String T_TRANS_PALLETS = "TRANS_PALLETS";
	public static final String T_TRANS_CUSTOMERS_NR = "TRANS_CUSTOMERS_NR";
	public static final String T_TRANS_STOPS_NR = "TRANS_STOPS_NR";
	public static final String T_TRANS_DISTANCE = "TRANS_DISTANCE";
	public static final String T_TRANS_MERCHANDISE_VALUE = "TRANS_MERCHANDISE_VALUE";
	public static final String T_TRANS_INSURANCE_VALUE = "TRANS_INSURANCE_VALUE";
	public static final String T_TRANS_OCCUPANCY_PERCENTAGE = "TRANS_OCCUPANCY_PERCENTAGE";
	public static final String T_TRANS_BASE_COST = "TRANS_BASE_COST";
	public static final String T_TRANS_EXTRAS_COST = "TRANS_EXTRAS_COST";
	public static final String T_TRANS_TAXES_COST = "TRANS_TAXES_COST";
	public static final String T_TRANS_TRANSPORT_COST = "TRANS_TRANSPORT_COST";
	public static final String T_TRANS_EMPTY_COST = "TRANS_EMPTY_COST";
	public static final String T_TRANS_PRIORITY = "TRANS_PRIORITY";
	public static final String T_TRANS_REQUESTER = "TRANS_REQUESTER";
	public static final String T_TRANS_REASON_ID = "TRANS_REASON_ID";
	public static final String T_TRANS_EXPECTED_DATE = "TRANS_EXPECTED_DATE";
	public static final String T_TRANS_EXPECTED_HOUR = "TRANS_EXPECTED_HOUR";
	public static final String T_TRANS_CUT_DATE = "TRANS_CUT_DATE";
	/**
	 * The plate stored on the transport row. It is read at position 34 and then superseded by the
	 * joined car plate at position 75.
	 */
	public static final String T_TRANS_CAR_PLATE = "TRANS_CAR_PLATE";
	public static final String T_TRANS_DRIVER_NAME = "TRANS_DRIVER_NAME";
	public static final String T_TRANS_DEPARTURE_KMS = "TRANS_DEPARTURE_KMS";
	public static final String T_TRANS_ARRIVAL_KMS = "TRANS_ARRIVAL_KMS";
	public static final String T_TRANS_LOGISTICS_BASE_ID = "TRANS_LOGISTICS_BASE_ID";
	/**
	 * Matched against POS_CARS.SALESUP_ID in the left join of getTransportsQuery; it defaults to 0
	 * in the create statement.
	 */
	public static final String T_TRANS_CAR_ID = "TRANS_CAR_ID";
	/**
	 * The TYPE_, STATUS_, CUSTOMER_ and OP_ groups store code, name and notes beside each id, and
	 * getTransportsQuery reads them straight from t without joining any lookup table.
	 */
	public static final String T_TYPE_ID = "TYPE_ID";
	public static final String T_TYPE_CODE = "TYPE_CODE";
	public static final String T_TYPE_NAME = "TYPE_NAME";
	public static final String T_TYPE_NOTES = "TYPE_NOTES";
	public static final String T_STATUS_ID = "STATUS_ID";
	/**
	 * Compared with 'TR.15' after trimming in getTransportsQuery; besides SALESUP_ID it is the
	 * only column that query filters on.
	 */
	public static final String T_STATUS_CODE = "STATUS_CODE";
	public static final String T_STATUS_NAME = "STATUS_NAME";
	public static final String T_STATUS_NOTES = "STATUS_NOTES";
	/**
	 * Integer flags; getCompleteTransport treats only the value 1 as true. The create statement
	 * defaults FINISHED to 0 and SUCCESS to 1.
	 */
	public static final String T_FINISHED = "FINISHED";
	public static final String T_SUCCESS = "SUCCESS";
	public static final String T_CUSTOMER_ID = "CUSTOMER_ID";
	public static final String T_CUSTOMER_CODE = "CUSTOMER_CODE";
	public static final String T_CUSTOMER_NAME = "CUSTOMER_NAME";
	public static final String T_CUSTOMER_STORE = "CUSTOMER_STORE";
	public static final String T_CUSTOMER_NOTES = "CUSTOMER_NOTES";
	public static final String T_OP_ID = "OP_ID";
	public static final String T_OP_CODE = "OP_CODE";
	public static final String T_OP_NAME = "OP_NAME";
	public static final String T_OP_NOTES = "OP_NOTES";
	/**
	 * Flags read at positions 76 and 77; BACK_WAREHOUSE fills the entry-warehouse field of
	 * Transport.
	 */
	public static final String T_EXIT_WAREHOUSE = "EXIT_WAREHOUSE";
	public static final String T_BACK_WAREHOUSE = "BACK_WAREHOUSE";
	public static final String T_DRIVER_ID = "DRIVER_ID";
	public static final String T_CONF1_ID = "CONF1_ID";
	public static final String T_CONF2_ID = "CONF2_ID";
	
	/**
	 * Route details are stored on the transport row itself next to TRANS_ROUTE_ID and occupy
	 * positions 59 to 64 of the transports select.
	 */
	public static final String T_TRANS_ROUTE_NAME = "TRANS_ROUTE_NAME";
	public static final String T_TRANS_ROUTE_ARM_SALESUP_ID = "TRANS_ROUTE_ARM_SALESUP_ID";
	public static final String T_TRANS_ROUTE_ARM_CODE = "TRANS_ROUTE_ARM_CODE";
	public static final String T_TRANS_ROUTE_ARM_NAME = "TRANS_ROUTE_ARM_NAME";
	public static final String T_TRANS_ROUTE_PONTO_ENCONTRO = "TRANS_ROUTE_PONTO_ENCONTRO";
	public static final String T_TRANS_ROUTE_EXIT_HOUR = "TRANS_ROUTE_EXIT_HOUR";
	
	/** TRANS Transporter **/
	
	public static final String T_TRANS_TRANSPORTER_CODE = "TRANS_TRANSPORTER_CODE";
	/**
	 * Transporter details at positions 66 to 73, read right after the second copy of
	 * TRANS_TRANSPORTER_ID at position 65.
	 */
	public static final String T_TRANS_TRANSPORTER_NAME = "TRANS_TRANSPORTER_NAME";
	public static final String T_TRANS_TRANSPORTER_PHONE = "TRANS_TRANSPORTER_PHONE";
	public static final String T_TRANS_TRANSPORTER_CONTACT = "TRANS_TRANSPORTER_CONTACT";
	public static final String T_TRANS_TRANSPORTER_MOBILE_PHONE = "TRANS_TRANSPORTER_MOBILE_PHONE";
	public static final String T_TRANS_TRANSPORTER_ADDRESS = "TRANS_TRANSPORTER_ADDRESS";
	public static final String T_TRANS_TRANSPORTER_CITY = "TRANS_TRANSPORTER_CITY";
	public static final String T_TRANS_TRANSPORTER_POSTALCODE = "TRANS_TRANSPORTER_POSTALCODE";
	/**
	 * A column separate from SALESUP_ID, read at position 74 into its own field of Transport.
	 */
	public static final String T_TRANS_SALESUP_ID = "TRANS_SALESUP_ID";
	
	/**
	 * Local table for transports; getTransportsQuery selects from it under the alias t.
	 */
	public static final String TRANSPORTS_TABLENAME = "POS_TRANSPORTS";
	
	/**
	 * POS_TRANSPORTS_ID is an autoincrement local key, separate from SALESUP_ID. The date columns
	 * are declared integer but default to CURRENT_TIMESTAMP, which in SQLite stores a text
	 * timestamp; the mapper reads them with getString. Numeric columns default to 0 or 0.0, so
	 * getInt and getDouble see zero when an insert omits them. SYNC_OK, present on every table in
	 * this class, defaults to 1, and no query here selects it.
	 */
	public static final String CREATE_TRANSPORTS_TABLE = "create table " +
			TransportsDBValues.TRANSPORTS_TABLENAME + " " +
			"(" + TransportsDBValues.T_POS_TRANSPORTS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.T_SALESUP_ID + " integer, " +
			TransportsDBValues.T_TRANS_CODE + " text, " +
			TransportsDBValues.T_TRANS_NAME + " text, " + 
			TransportsDBValues.T_TRANS_DATE + " integer default CURRENT_TIMESTAMP, " + 
			TransportsDBValues.T_TRANS_NOTES + " text, " + 
			TransportsDBValues.T_TRANS_CAR + " text, " + 
			TransportsDBValues.T_TRANS_DRIVER + " text, " + 
			TransportsDBValues.T_TRANS_ROUTE_ID + " integer default 0, " +
			TransportsDBValues.T_TRANS_ROUTE_NAME + " text, " +
			TransportsDBValues.T_TRANS_ROUTE_ARM_SALESUP_ID + " integer, " +
			TransportsDBValues.T_TRANS_ROUTE_ARM_CODE + " text, " +
			TransportsDBValues.T_TRANS_ROUTE_ARM_NAME + " text, " +
			TransportsDBValues.T_TRANS_ROUTE_PONTO_ENCONTRO + " text, " +
			TransportsDBValues.T_TRANS_ROUTE_EXIT_HOUR + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_ID + " integer default 0, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_CODE + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_NAME + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_PHONE + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_CONTACT + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_MOBILE_PHONE + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_ADDRESS + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_CITY + " text, " +
			TransportsDBValues.T_TRANS_TRANSPORTER_POSTALCODE + " text, " +
			TransportsDBValues.T_TRANS_SALESUP_ID + " integer, " +
			TransportsDBValues.T_TRANS_TYPE_ID + " integer default 0, " + 
			TransportsDBValues.T_TRANS_ORIGIN_ID + " integer default 0, " +
			TransportsDBValues.T_TRANS_DESTINATION_ID + " integer default 0, " +
			TransportsDBValues.T_TRANS_REQUESTS_NR + " integer default 0, " +
			TransportsDBValues.T_TRANS_KGS + " double default 0.0, " +
			TransportsDBValues.T_TRANS_VOLUME + " double default 0.0, " +
			TransportsDBValues.T_TRANS_PALLETS + " integer default 0, " +
			TransportsDBValues.T_TRANS_CUSTOMERS_NR + " integer default 0, " +
			TransportsDBValues.T_TRANS_STOPS_NR + " integer default 0, " +
			TransportsDBValues.T_TRANS_DISTANCE + " double default 0.0, " +
			TransportsDBValues.T_TRANS_MERCHANDISE_VALUE + " double default 0.0, " +
			TransportsDBValues.T_TRANS_INSURANCE_VALUE + " double default 0.0, " +
			TransportsDBValues.T_TRANS_OCCUPANCY_PERCENTAGE + " double default 0.0, " +
			TransportsDBValues.T_TRANS_BASE_COST + " double default 0.0, " +
			TransportsDBValues.T_TRANS_EXTRAS_COST + " double default 0.0, " +
			TransportsDBValues.T_TRANS_TAXES_COST + " double default 0.0, " +
			TransportsDBValues.T_TRANS_TRANSPORT_COST + " double default 0.0, " +
			TransportsDBValues.T_TRANS_EMPTY_COST + " double default 0.0, " +
			TransportsDBValues.T_TRANS_PRIORITY + " integer default 0, " +
			TransportsDBValues.T_TRANS_REQUESTER + " text, " + 
			TransportsDBValues.T_TRANS_REASON_ID + " integer default 0, " +
			TransportsDBValues.T_TRANS_EXPECTED_DATE + " integer default CURRENT_TIMESTAMP, " + 
			TransportsDBValues.T_TRANS_EXPECTED_HOUR + " text, " + 
			TransportsDBValues.T_TRANS_CUT_DATE + " integer default CURRENT_TIMESTAMP, " + 
			TransportsDBValues.T_TRANS_CAR_PLATE + " text, " + 
			TransportsDBValues.T_TRANS_DRIVER_NAME + " text, " + 
			TransportsDBValues.T_TRANS_DEPARTURE_KMS + " double default 0.0, " + 
			TransportsDBValues.T_TRANS_ARRIVAL_KMS + " double default 0.0, " + 
			TransportsDBValues.T_TRANS_LOGISTICS_BASE_ID + " integer default 0, " + 
			TransportsDBValues.T_TRANS_CAR_ID + " integer default 0, " +
			TransportsDBValues.T_TYPE_ID + " integer default 0, " +
			TransportsDBValues.T_TYPE_CODE + " text, " +
			TransportsDBValues.T_TYPE_NAME + " text, " +
			TransportsDBValues.T_TYPE_NOTES + " text, " +
			TransportsDBValues.T_STATUS_ID + " integer default 0, " +
			TransportsDBValues.T_STATUS_CODE + " text, " +
			TransportsDBValues.T_STATUS_NAME + " text, " +
			TransportsDBValues.T_STATUS_NOTES + " text, " +
			TransportsDBValues.T_FINISHED + " integer default 0, " +
			TransportsDBValues.T_SUCCESS + " integer default 1, " +
			TransportsDBValues.T_CUSTOMER_ID + " integer default 0, " +
			TransportsDBValues.T_CUSTOMER_CODE + " text, " +
			TransportsDBValues.T_CUSTOMER_NAME + " text, " +
			TransportsDBValues.T_CUSTOMER_STORE + " text, " +
			TransportsDBValues.T_CUSTOMER_NOTES + " text, " +
			TransportsDBValues.T_OP_ID + " integer default 0, " +
			TransportsDBValues.T_OP_CODE + " text, " +
			TransportsDBValues.T_OP_NAME + " text, " +
			TransportsDBValues.T_OP_NOTES + " text, " +
			"SYNC_OK integer default 1)";	
	
	/**
	 * Reads the current cursor row produced by getTransportsQuery; every index is tied to that
	 * select list, so the two must change together. Integer flags are compared with 1, so a stored
	 * 0, 2 or -1 all map to false.
	 */
	public static Transport getCompleteTransport(Cursor c) {
		Transport transport = new Transport();
		// Position 0 is the local key POS_TRANSPORTS_ID, kept as the database id; position 1 is
		// SALESUP_ID, the id the list was filtered on.
		transport.setDbID(c.getInt(0));
		transport.setSalesupID(c.getInt(1));
		transport.setTransCode(c.getString(2));
		transport.setTransName(c.getString(3));
		// TRANS_DATE is read as text because its CURRENT_TIMESTAMP default is stored as a text
		// timestamp despite the integer declaration.
		transport.setTransDate(c.getString(4));
		transport.setTransNotes(c.getString(5));
		transport.setTransCar(c.getString(6));
		transport.setTransDriver(c.getString(7));
		transport.setTransRouteID(c.getInt(8));
		transport.setTransTransporterID(c.getInt(9));
		transport.setTransTypeID(c.getInt(10));
		transport.setTransOriginID(c.getInt(11));
		transport.setTransDestinationID(c.getInt(12));
		transport.setTransRequestsNr(c.getInt(13));
		transport.setTransKgs(c.getDouble(14));
		transport.setTransVolume(c.getDouble(15));
		transport.setTransPallets(c.getInt(16));
		transport.setTransCustomersNr(c.getInt(17));
		transport.setTransStopsNr(c.getInt(18));
		transport.setTransDistance(c.getDouble(19));
		transport.setTransMerchandiseValue(c.getDouble(20));
		transport.setTransInsuranceValue(c.getDouble(21));
		// The OCCUPANCY_PERCENTAGE column fills the occupancy value field.
		transport.setTransOccupancyValue(c.getDouble(22));
		transport.setTransBaseCost(c.getDouble(23));
		transport.setTransExtrasCost(c.getDouble(24));
		transport.setTransTaxesCost(c.getDouble(25));
		transport.setTransTransportCost(c.getDouble(26));
		transport.setTransEmptyCost(c.getDouble(27));
		// Priority is stored as an integer but exposed as a boolean: 1 means priority, and any
		// other value does not.
		transport.setTransPriority(c.getInt(28) == 1);
		transport.setTransRequester(c.getString(29));
		transport.setTransReasonID(c.getInt(30));
		transport.setTransExpectedDate(c.getString(31));
		transport.setTransExpectedHour(c.getString(32));
		transport.setTransCutDate(c.getString(33));
		// The plate set here from TRANS_CAR_PLATE is replaced at position 75, because the same
		// setter is called again with the plate joined from POS_CARS.
		transport.setTransCarPlate(c.getString(34));
		transport.setTransDriverName(c.getString(35));
		transport.setTransDepartureKms(c.getDouble(36));
		transport.setTransArrivalKms(c.getDouble(37));
		transport.setTransLogisticsBase(c.getInt(38));
		transport.setTransCarID(c.getInt(39));
		transport.setTypeID(c.getInt(40));
		transport.setTypeCode(c.getString(41));
		transport.setTypeName(c.getString(42));
		transport.setTypeNotes(c.getString(43));
		transport.setStatusID(c.getInt(44));
		transport.setStatusCode(c.getString(45));
		transport.setStatusName(c.getString(46));
		transport.setStatusNotes(c.getString(47));
		transport.setFinished(c.getInt(48) == 1);
		transport.setSuccess(c.getInt(49) == 1);
		transport.setCustomerID(c.getInt(50));
		transport.setCustomerCode(c.getString(51));
		transport.setCustomerName(c.getString(52));
		transport.setCustomerStore(c.getString(53));
		transport.setCustomerNotes(c.getString(54));
		transport.setOpID(c.getInt(55));
		transport.setOpCode(c.getString(56));
		transport.setOpName(c.getString(57));
		transport.setOpNotes(c.getString(58));
		
		transport.setRouteName(c.getString(59));
		transport.setRouteArmSalesupID(c.getInt(60));
		transport.setRouteArmCode(c.getString(61));
		transport.setRouteArmName(c.getString(62));
		transport.setRoutePontoEncontro(c.getString(63));
		transport.setRouteExitHour(c.getString(64));
		
		// Position 65 is the second copy of TRANS_TRANSPORTER_ID. It goes into the transporter id
		// field, kept separate from the trans transporter id set from position 9.
		transport.setTransporterID(c.getInt(65));
		transport.setTransporterCode(c.getString(66));
		transport.setTransporterName(c.getString(67));
		transport.setTransporterPhone(c.getString(68));
		transport.setTransporterContact(c.getString(69));
		transport.setTransporterMobilePhone(c.getString(70));
		transport.setTransporterAddress(c.getString(71));
		transport.setTransporterCity(c.getString(72));
		transport.setTransporterPostalCode(c.getString(73));
		transport.setTransSalesupID(c.getInt(74));
		// Overwrites the plate from position 34 with car.PLATE from the left join. When no car row
		// matched, that column is NULL, and whatever getString returns for it replaces the earlier
		// plate.
		transport.setTransCarPlate(c.getString(75));
		// EXIT_WAREHOUSE and BACK_WAREHOUSE become the exit and entry warehouse flags; only the
		// value 1 counts as true.
		transport.setExitWarehouse(c.getInt(76) == 1);
		transport.setEntryWarehouse(c.getInt(77) == 1);
		transport.setDriverID(c.getInt(78));
		transport.setConf1ID(c.getInt(79));
		transport.setConf2ID(c.getInt(80));
		return transport;
	}
	
	/**
	 * Builds the select of expedition requests, 30 columns in the order
	 * getCompleteExpeditionRequest reads them. A salesupID above zero keeps the rows with that
	 * SALESUP_ID, and the result is sorted by customer name.
	 */
	public static String getExpeditionRequests(int salesupID) {
		String query = "select distinct er." + TransportsDBValues.ER_POS_EXPEDITION_REQUESTS_ID + ", er." + TransportsDBValues.ER_SALESUP_ID +
					", er." + TransportsDBValues.ER_CODE + ", er." + TransportsDBValues.ER_NAME +
					", er." + TransportsDBValues.ER_DATE + ", er." + TransportsDBValues.ER_NOTES + 
					", er." + TransportsDBValues.ER_TYPE_ID + ", er." + TransportsDBValues.ER_STATUS_ID +
					", er." + TransportsDBValues.ER_CUSTOMER_ID + ", er." + TransportsDBValues.ER_CUSTOMER_CODE +
					", er." + TransportsDBValues.ER_CUSTOMER_NAME + ", er." + TransportsDBValues.ER_OP_ID +
					", er." + TransportsDBValues.ER_TRANSPORTER_ID + ", er." + TransportsDBValues.ER_ROUTE_ID +
					", er." + TransportsDBValues.ER_TRANSPORT_ID + ", er." + TransportsDBValues.ER_PREVIEW_DATE +
					", er." + TransportsDBValues.ER_PREVIEW_HOUR + ", er." + TransportsDBValues.ER_DOC_ID +
					", er." + TransportsDBValues.ER_NR_ITEMS + 
					", er." + TransportsDBValues.ER_INVENTARIO_ID + ", er." + TransportsDBValues.ER_OPERATOR_ID +
					", er." + TransportsDBValues.ER_TEC_ID + ", er." + TransportsDBValues.ER_PROC_ID +
					", er." + TransportsDBValues.ER_STATUS_CODE + ", er." + TransportsDBValues.ER_STATUS_NAME + 
					", er." + TransportsDBValues.ER_ENTREGUE + ", er." + TransportsDBValues.ER_SUPERVISOR_ID +
					", er." + TransportsDBValues.ER_SUPERVISOR_CODE + ", er." + TransportsDBValues.ER_SUPERVISOR_NAME +
					", er." + TransportsDBValues.ER_SUPERVISOR + " "
					+ " from " + TransportsDBValues.EXPEDITION_REQUESTS_TABLENAME + " er ";
		// A zero or negative salesupID leaves the where clause off, so every request is returned.
		if (salesupID > 0) {
			query += " where er." + TransportsDBValues.ER_SALESUP_ID + " = " + salesupID;
		}
		// Ordering by CUSTOMER_NAME keeps requests of the same customer together. The column
		// defaults to an empty string, so requests inserted without a name sort ahead of named
		// ones in ascending text order.
		query += " order by er." + TransportsDBValues.ER_CUSTOMER_NAME;
		return query;
	}
	
	
	/**
	 * Column names of POS_EXPEDITION_REQUESTS. Several share their text with transport columns
	 * (SALESUP_ID, TYPE_ID, STATUS_ID, CUSTOMER_ID and others), so the prefix of a constant, not
	 * its value, tells which table it belongs to.
	 */
	public static final String ER_POS_EXPEDITION_REQUESTS_ID = "POS_EXPEDITION_REQUESTS_ID";
	public static final String ER_SALESUP_ID = "SALESUP_ID";
	public static final String ER_CODE = "CODE";
	public static final String ER_NAME = "NAME";
	public static final String ER_DATE = "DATE";
	public static final String ER_NOTES = "NOTES";
	public static final String ER_TYPE_ID = "TYPE_ID";
	public static final String ER_STATUS_ID = "STATUS_ID";
	public static final String ER_CUSTOMER_ID = "CUSTOMER_ID";
	public static final String ER_CUSTOMER_CODE = "CUSTOMER_CODE";
	public static final String ER_CUSTOMER_NAME = "CUSTOMER_NAME";
	public static final String ER_OP_ID = "OP_ID";
	public static final String ER_TRANSPORTER_ID = "TRANSPORTER_ID";
	public static final String ER_ROUTE_ID = "ROUTE_ID";
	public static final String ER_TRANSPORT_ID = "TRANSPORT_ID";
	public static final String ER_PREVIEW_DATE = "PREVIEW_DATE";
	public static final String ER_PREVIEW_HOUR = "PREVIEW_HOUR";
	public static final String ER_DOC_ID = "DOC_ID";
	public static final String ER_NR_ITEMS = "NR_ITEMS";
	public static final String ER_INVENTARIO_ID = "INVENTARIO_ID";
	public static final String ER_OPERATOR_ID = "OPERATOR_ID";
	public static final String ER_TEC_ID = "TEC_ID";
	public static final String ER_PROC_ID = "PROC_ID";
	public static final String ER_STATUS_CODE = "STATUS_CODE";
	public static final String ER_STATUS_NAME = "STATUS_NAME";
	public static final String ER_ENTREGUE = "ENTREGUE";
	public static final String ER_SUPERVISOR_ID = "SUPERVISOR_ID";
	/**
	 * SUPERVISOR_ID, code and name are read at positions 26 to 28, and SUPERVISOR is a flag at
	 * position 29 that is true only for the value 1.
	 */
	public static final String ER_SUPERVISOR_CODE = "SUPERVISOR_CODE";
	public static final String ER_SUPERVISOR_NAME = "SUPERVISOR_NAME";
	public static final String ER_SUPERVISOR = "SUPERVISOR";
	
	/**
	 * Besides being queried directly, this table is joined as pe in getParcelas and matched there
	 * on its SALESUP_ID.
	 */
	public static final String EXPEDITION_REQUESTS_TABLENAME = "POS_EXPEDITION_REQUESTS";
	
	/**
	 * Customer code and name default to empty text rather than NULL, so the customer-name sort and
	 * reads of those columns see '' for requests inserted without them. PREVIEW_DATE, like DATE,
	 * is declared integer but defaults to a text timestamp.
	 */
	public static final String CREATE_EXPEDITION_REQUESTS_TABLE = "create table " +
			TransportsDBValues.EXPEDITION_REQUESTS_TABLENAME + " " +
			"(" + TransportsDBValues.ER_POS_EXPEDITION_REQUESTS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.ER_SALESUP_ID + " integer, " +
			TransportsDBValues.ER_CODE + " text, " +
			TransportsDBValues.ER_NAME + " text, " +
			TransportsDBValues.ER_DATE + " integer default CURRENT_TIMESTAMP, " +
			TransportsDBValues.ER_NOTES + " text, " +
			TransportsDBValues.ER_TYPE_ID + " integer default 0, " +
			TransportsDBValues.ER_STATUS_ID + " integer default 0, " +
			TransportsDBValues.ER_CUSTOMER_ID + " integer default 0, " +
			TransportsDBValues.ER_CUSTOMER_CODE + " text default '', " +
			TransportsDBValues.ER_CUSTOMER_NAME + " text default '', " +
			TransportsDBValues.ER_OP_ID + " integer default 0, " +
			TransportsDBValues.ER_TRANSPORTER_ID + " integer default 0, " +
			TransportsDBValues.ER_ROUTE_ID + " integer default 0, " +
			TransportsDBValues.ER_TRANSPORT_ID + " integer default 0, " +
			TransportsDBValues.ER_PREVIEW_DATE + " integer default CURRENT_TIMESTAMP, " +
			TransportsDBValues.ER_PREVIEW_HOUR + " text, " +
			TransportsDBValues.ER_DOC_ID + " integer default 0, " +
			TransportsDBValues.ER_NR_ITEMS + " integer default 0, " +
			TransportsDBValues.ER_INVENTARIO_ID + " integer default 0, " +
			TransportsDBValues.ER_OPERATOR_ID + " integer default 0, " +
			TransportsDBValues.ER_TEC_ID + " integer default 0, " +
			TransportsDBValues.ER_PROC_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Maps a row of getExpeditionRequests; positions 0 to 29 follow that select list one to one.
	 * The flags at 25 and 29 treat only the value 1 as true.
	 */
	public static PedidosExpedicao getCompleteExpeditionRequest(Cursor c) {
		PedidosExpedicao expRequest = new PedidosExpedicao();
		// dbID holds the local autoincrement key, while salesupID holds the id the query filters
		// on.
		expRequest.setDbID(c.getInt(0));
		expRequest.setSalesupID(c.getInt(1));
		expRequest.setCode(c.getString(2));
		expRequest.setName(c.getString(3));
		expRequest.setDate(c.getString(4));
		expRequest.setNotes(c.getString(5));
		expRequest.setTypeID(c.getInt(6));
		expRequest.setStatusID(c.getInt(7));
		expRequest.setCustomerID(c.getInt(8));
		expRequest.setCustomerCode(c.getString(9));
		expRequest.setCustomerName(c.getString(10));
		expRequest.setOpID(c.getInt(11));
		expRequest.setTransporterID(c.getInt(12));
		expRequest.setRouteID(c.getInt(13));
		expRequest.setTransportID(c.getInt(14));
		expRequest.setPreviewDate(c.getString(15));
		expRequest.setPreviewHour(c.getString(16));
		expRequest.setDocID(c.getInt(17));
		expRequest.setNrItems(c.getInt(18));
		expRequest.setInventarioID(c.getInt(19));
		expRequest.setOperatorID(c.getInt(20));
		expRequest.setTecID(c.getInt(21));
		expRequest.setProcID(c.getInt(22));
		// Status code and name are read at 23 and 24, not next to STATUS_ID at 7, because that is
		// where the select list places them.
		expRequest.setStatusCode(c.getString(23));
		expRequest.setStatusName(c.getString(24));
		expRequest.setEntregue(c.getInt(25) == 1);
		expRequest.setSupervisorID(c.getInt(26));
		expRequest.setSupervisorCode(c.getString(27));
		expRequest.setSupervisorName(c.getString(28));
		expRequest.setSupervisor(c.getInt(29) == 1);
		return expRequest;
	}

	/**
	 * Builds the select of stops, 24 columns in the order getCompleteStops reads them. A requestID
	 * above zero keeps the stops of that transport request; no order by is added, so the returned
	 * order does not follow ORDEM.
	 */
	public static String getStops(int requestID) {
		String query = "select " + TransportsDBValues.S_POS_STOPS_ID + ", " + TransportsDBValues.S_SALESUP_ID + 
					", " + TransportsDBValues.S_ORDEM + ", " + TransportsDBValues.S_LOCALIZACAO + 
					", " + TransportsDBValues.S_TRANSPORT_REQUEST_ID + 
					", " + TransportsDBValues.S_MORADA + ", " + TransportsDBValues.S_POSTAL_CODE +
					", " + TransportsDBValues.S_CITY + ", " + TransportsDBValues.S_NIF +
					", " + TransportsDBValues.S_GPS_LAT + ", " + TransportsDBValues.S_GPS_LOG +
					", " + TransportsDBValues.S_PHONE + ", " + TransportsDBValues.S_EMAIL +
					", " + TransportsDBValues.S_NOTES + 
					", " + TransportsDBValues.S_LOCALIZACAO_ID + ", " + TransportsDBValues.S_EXIT_STOP +
					", " + TransportsDBValues.S_ENTRY_STOP + ", " + TransportsDBValues.S_NR_ITEMS +
					", " + TransportsDBValues.S_ID_CONFERENTE + ", " + TransportsDBValues.S_START_CONFERENTE +
					", " + TransportsDBValues.S_FINISH_CONFERENTE + ", " + TransportsDBValues.S_NR_ITEMS_03 +
					", " + TransportsDBValues.S_NR_ITEMS_TOTAL + ", " + TransportsDBValues.S_BACKGROUND_COLOR_RGB
					+ " from " + TransportsDBValues.STOPS_TABLENAME;
		// A zero or negative requestID skips the filter and returns the stops of every request.
		if (requestID > 0)
			query += " where " + TransportsDBValues.S_TRANSPORT_REQUEST_ID + " = " + requestID;
		return query;
	}
	
	// entry stops after the first one, assigned to the given checker or to none
	public static String getStopsConferente(int requestID, int conferenteID) {
		// The select list is that of getStops without NR_ITEMS_03, so from position 21 on every
		// column sits one place earlier. getCompleteStopsConferente reads this shifted layout;
		// getCompleteStops would read past the last column here.
		String query = "select " + TransportsDBValues.S_POS_STOPS_ID + ", " + TransportsDBValues.S_SALESUP_ID + 
					", " + TransportsDBValues.S_ORDEM + ", " + TransportsDBValues.S_LOCALIZACAO + 
					", " + TransportsDBValues.S_TRANSPORT_REQUEST_ID + 
					", " + TransportsDBValues.S_MORADA + ", " + TransportsDBValues.S_POSTAL_CODE +
					", " + TransportsDBValues.S_CITY + ", " + TransportsDBValues.S_NIF +
					", " + TransportsDBValues.S_GPS_LAT + ", " + TransportsDBValues.S_GPS_LOG +
					", " + TransportsDBValues.S_PHONE + ", " + TransportsDBValues.S_EMAIL +
					", " + TransportsDBValues.S_NOTES + 
					", " + TransportsDBValues.S_LOCALIZACAO_ID + ", " + TransportsDBValues.S_EXIT_STOP +
					", " + TransportsDBValues.S_ENTRY_STOP + ", " + TransportsDBValues.S_NR_ITEMS +
					", " + TransportsDBValues.S_ID_CONFERENTE + ", " + TransportsDBValues.S_START_CONFERENTE +
					", " + TransportsDBValues.S_FINISH_CONFERENTE +
					", " + TransportsDBValues.S_NR_ITEMS_TOTAL + ", " + TransportsDBValues.S_BACKGROUND_COLOR_RGB
					+ " from " + TransportsDBValues.STOPS_TABLENAME;
		if (requestID > 0) {
			// entry_stop and ordem are written in lower case; SQLite matches column names without
			// regard to case, so they refer to ENTRY_STOP and ORDEM. With requestID 7 and
			// conferenteID 0 the clause is only where TRANSPORT_REQUEST_ID = 7 and entry_stop > 0,
			// which keeps the first stop and the stops of every checker.
			query += " where " + TransportsDBValues.S_TRANSPORT_REQUEST_ID + " = " + requestID + " and entry_stop > 0";
			// Adding a checker narrows the request's stops by ID_CONFERENTE and ORDEM above 1. The
			// entry_stop > 0 test is appended a second time, which leaves the result unchanged.
			if (conferenteID > 0)
				query += " and (" + TransportsDBValues.S_ID_CONFERENTE + " = " + conferenteID +
						" or " + TransportsDBValues.S_ID_CONFERENTE + " = 0 ) and ordem > 1 and entry_stop > 0";
		} else if (conferenteID > 0) {
			// Without a request id the same checker filter runs across all requests. If both ids
			// are zero or negative no where clause is added at all, and every stop is returned,
			// first and non-entry stops included.
			query += " where (" + TransportsDBValues.S_ID_CONFERENTE + " = " + conferenteID +
					" or " + TransportsDBValues.S_ID_CONFERENTE + " = 0 ) and ordem > 1 and entry_stop > 0 ";
		}
		return query;
	}
	
	/**
	 * Maps a getStops row; positions 0 to 23 follow that select one to one. The exit, entry and
	 * checker start and finish flags treat only the value 1 as true.
	 */
	public static Stops getCompleteStops(Cursor c) {
		Stops stop = new Stops();
		stop.setDbID(c.getInt(0));
		stop.setSalesupID(c.getInt(1));
		stop.setOrdem(c.getInt(2));
		stop.setLocalizacao(c.getString(3));
		stop.setTransportRequestID(c.getInt(4));
		// MORADA fills the address field. The GPS coordinates are kept as the text the table
		// stores rather than being parsed.
		stop.setAddress(c.getString(5));
		stop.setPostalCode(c.getString(6));
		stop.setCity(c.getString(7));
		stop.setNif(c.getString(8));
		stop.setGpsLat(c.getString(9));
		stop.setGpsLog(c.getString(10));
		stop.setPhone(c.getString(11));
		stop.setEmail(c.getString(12));
		stop.setNotes(c.getString(13));
		stop.setLocalizacaoID(c.getInt(14));
		stop.setExitStop(c.getInt(15) == 1);
		stop.setEntryStop(c.getInt(16) == 1);
		stop.setNrItems(c.getInt(17));
		stop.setConferenteID(c.getInt(18));
		stop.setStartConferente(c.getInt(19) == 1);
		stop.setFinishConferente(c.getInt(20) == 1);
		// Position 21, NR_ITEMS_03, exists only in the getStops layout; it is the one column
		// getStopsConferente leaves out.
		stop.setNrItems_03(c.getInt(21));
		stop.setNrItemsTotal(c.getInt(22));
		stop.setBackgroundColorRGB(c.getString(23));
		return stop;
	}
	
	/**
	 * Maps a getStopsConferente row. It is identical to getCompleteStops up to position 20, then
	 * reads NR_ITEMS_TOTAL at 21 and the colour at 22; the NR_ITEMS_03 field is never set here and
	 * keeps whatever Stops starts with.
	 */
	public static Stops getCompleteStopsConferente(Cursor c) {
		Stops stop = new Stops();
		stop.setDbID(c.getInt(0));
		stop.setSalesupID(c.getInt(1));
		stop.setOrdem(c.getInt(2));
		stop.setLocalizacao(c.getString(3));
		stop.setTransportRequestID(c.getInt(4));
		stop.setAddress(c.getString(5));
		stop.setPostalCode(c.getString(6));
		stop.setCity(c.getString(7));
		stop.setNif(c.getString(8));
		stop.setGpsLat(c.getString(9));
		stop.setGpsLog(c.getString(10));
		stop.setPhone(c.getString(11));
		stop.setEmail(c.getString(12));
		stop.setNotes(c.getString(13));
		stop.setLocalizacaoID(c.getInt(14));
		stop.setExitStop(c.getInt(15) == 1);
		stop.setEntryStop(c.getInt(16) == 1);
		stop.setNrItems(c.getInt(17));
		stop.setConferenteID(c.getInt(18));
		stop.setStartConferente(c.getInt(19) == 1);
		stop.setFinishConferente(c.getInt(20) == 1);
		stop.setNrItemsTotal(c.getInt(21));
		stop.setBackgroundColorRGB(c.getString(22));
		return stop;
	}
	
	/**
	 * Column names of POS_STOPS; getStops and getStopsConferente build their select lists from
	 * them.
	 */
	public static final String S_POS_STOPS_ID = "POS_STOPS_ID";
	public static final String S_SALESUP_ID = "SALESUP_ID";
	public static final String S_ORDEM = "ORDEM";
	public static final String S_LOCALIZACAO = "LOCALIZACAO";
	public static final String S_TRANSPORT_REQUEST_ID = "TRANSPORT_REQUEST_ID";
	public static final String S_MORADA = "MORADA";
	public static final String S_POSTAL_CODE = "POSTAL_CODE";
	public static final String S_CITY = "CITY";
	public static final String S_NIF = "NIF";
	public static final String S_GPS_LAT = "GPS_LAT";
	public static final String S_GPS_LOG = "GPS_LOG";
	public static final String S_PHONE = "PHONE";
	public static final String S_EMAIL = "EMAIL";
	public static final String S_NOTES = "NOTES";
	public static final String S_LOCALIZACAO_ID = "LOCALIZACAO_ID";
	/**
	 * getStopsConferente keeps rows with ENTRY_STOP above 0, but the mappers turn only the value 1
	 * into true, so a stored 2 passes the query filter yet maps to false.
	 */
	public static final String S_EXIT_STOP = "EXIT_STOP";
	public static final String S_ENTRY_STOP = "ENTRY_STOP";
	public static final String S_ARMAZEM = "ARMAZEM";
	public static final String S_ID_ARMAZEM = "ID_ARMAZEM";
	public static final String S_RECEBE_CARKITS = "RECEBE_CARKITS";
	public static final String S_RECEBE_DEFEITOS = "RECEBE_DEFEITOS";
	public static final String S_RECEBE_DEVOLUCOES = "RECEBE_DEVOLUCOES";
	public static final String S_RECEBE_REVERSA = "RECEBE_REVERSA";	
	public static final String S_NR_ITEMS = "NR_ITEMS";
	/**
	 * getStopsConferente treats the value 0 here as unassigned and includes such stops alongside
	 * the requested checker's stops.
	 */
	public static final String S_ID_CONFERENTE = "ID_CONFERENTE";
	public static final String S_START_CONFERENTE = "START_CONFERENTE";
	public static final String S_FINISH_CONFERENTE = "FINISH_CONFERENTE";
	/**
	 * Selected only by getStops; it is the single difference between the two stop layouts.
	 */
	public static final String S_NR_ITEMS_03 = "NR_ITEMS_03";
	public static final String S_NR_ITEMS_TOTAL = "NR_ITEMS_TOTAL";
	/**
	 * The colour is kept as text and is the last column of both stop layouts.
	 */
	public static final String S_BACKGROUND_COLOR_RGB = "BACKGROUND_COLOR_RGB";
	
	/**
	 * Local table for stops, shared by both stop queries.
	 */
	public static final String STOPS_TABLENAME = "POS_STOPS";

	/**
	 * Text columns default to empty strings, so address, phone and GPS fields read as '' rather
	 * than NULL when an insert omits them. ORDEM has no default.
	 */
	public static final String CREATE_STOPS_TABLE = "create table " +
			TransportsDBValues.STOPS_TABLENAME + " " +
			"(" + TransportsDBValues.S_POS_STOPS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.S_SALESUP_ID + " integer default 0, " +
			TransportsDBValues.S_ORDEM + " integer, " +
			TransportsDBValues.S_LOCALIZACAO + " text, " +
			TransportsDBValues.S_TRANSPORT_REQUEST_ID + " integer default 0, " + 
			TransportsDBValues.S_MORADA + " text default '', " + 
			TransportsDBValues.S_POSTAL_CODE + " text default '', " + 
			TransportsDBValues.S_CITY + " text default '', " + 
			TransportsDBValues.S_NIF + " text default '', " + 
			TransportsDBValues.S_GPS_LAT + " text default '', " + 
			TransportsDBValues.S_GPS_LOG + " text default '', " + 
			TransportsDBValues.S_PHONE + " text default '', " + 
			TransportsDBValues.S_EMAIL + " text default '', " + 
			TransportsDBValues.S_NOTES + " text default '', " + 
			"SYNC_OK integer default 1)";
	
	/**
	 * Builds the parcel select, 17 columns in the order getCompleteParcelas reads them, with the
	 * customer code and name taken from the joined request at positions 8 and 9.
	 */
	public static String getParcelas(int requestID) {
		String query = "select distinct p." + TransportsDBValues.P_EXPEDITION_REQUEST_ID + ", p." + TransportsDBValues.P_PACKAGING_TYPE + 
					", p." + TransportsDBValues.P_MERCHANDISE_TYPE + ", p." + TransportsDBValues.P_ORIGIN_DOCUMENT +
					", p." + TransportsDBValues.P_DOCUMENT + ", p." + TransportsDBValues.P_BARCODE +
					", p." + TransportsDBValues.P_NR_ITEMS + ", p." + TransportsDBValues.P_SALESUP_ID +
					", pe." + TransportsDBValues.ER_CUSTOMER_CODE + ", pe." + TransportsDBValues.ER_CUSTOMER_NAME +
					", p." + TransportsDBValues.P_STATUS_ID + ", p." + TransportsDBValues.P_STATUS_CODE +
					", p." + TransportsDBValues.P_STATUS_NAME + ", p." + TransportsDBValues.P_STATUS_NOTES +
					", p." + TransportsDBValues.P_DOC_ID + ", p." + TransportsDBValues.P_ORDEM + 
					", p." + TransportsDBValues.P_TECNICO_ID + " "
					+ " from " + TransportsDBValues.PARCELAS_TABLENAME + " p ";
		
		// The inner join matches pe.SALESUP_ID = p.EXPEDITION_REQUEST_ID: a parcel stores its
		// request's SALESUP_ID, not the request's local key, and a parcel with no matching request
		// row is left out. If two request rows shared a SALESUP_ID a parcel would be produced once
		// per match, and select distinct collapses copies that are identical in every selected
		// column.
		query += " inner join " + TransportsDBValues.EXPEDITION_REQUESTS_TABLENAME + " pe on pe." + TransportsDBValues.ER_SALESUP_ID +
			" = p." + TransportsDBValues.P_EXPEDITION_REQUEST_ID;
		
		// requestID is compared with the parcel's EXPEDITION_REQUEST_ID, a request SALESUP_ID;
		// zero or negative returns the parcels of every request that has a match.
		if (requestID > 0)
			query += " where p." + TransportsDBValues.P_EXPEDITION_REQUEST_ID + " = " + requestID;
		return query;
	}
	
	/**
	 * Maps a getParcelas row. The select carries no POS_PARCELAS_ID, so every parcel built here
	 * gets dbID -1.
	 */
	public static Parcelas getCompleteParcelas(Cursor c) {
		Parcelas parcelas = new Parcelas();
		parcelas.setDbID(-1);
		parcelas.setExpeditionRequestID(c.getInt(0));
		parcelas.setPackagingType(c.getString(1));
		parcelas.setMerchandiseType(c.getString(2));
		parcelas.setOriginDocument(c.getString(3));
		parcelas.setDocument(c.getString(4));
		parcelas.setBarcode(c.getString(5));
		parcelas.setNrItems(c.getInt(6));
		parcelas.setSalesupID(c.getInt(7));
		parcelas.setCustomerCode(c.getString(8));
		parcelas.setCustomerName(c.getString(9));
		parcelas.setStatusID(c.getInt(10));
		parcelas.setStatusCode(c.getString(11));
		parcelas.setStatusName(c.getString(12));
		parcelas.setStatusNotes(c.getString(13));
		parcelas.setDocID(c.getInt(14));
		// ORDEM is read as text here, while the stop mappers read their ORDEM with getInt.
		parcelas.setOrdem(c.getString(15));
		parcelas.setTecnicoID(c.getInt(16));
		return parcelas;
	}
	
	/**
	 * Column names of POS_PARCELAS. Several, such as NR_ITEMS, SALESUP_ID, STATUS_ID and DOC_ID,
	 * share their text with columns of other tables.
	 */
	public static final String P_POS_PARCELAS_ID = "POS_PARCELAS_ID";
	public static final String P_EXPEDITION_REQUEST_ID = "EXPEDITION_REQUEST_ID";
	public static final String P_PACKAGING_TYPE = "PACKAGING_TYPE";
	public static final String P_MERCHANDISE_TYPE = "MERCHANDISE_TYPE";
	public static final String P_ORIGIN_DOCUMENT = "ORIGIN_DOCUMENT";
	public static final String P_DOCUMENT = "DOCUMENT";
	public static final String P_BARCODE = "BARCODE";
	public static final String P_NR_ITEMS = "NR_ITEMS";
	public static final String P_SALESUP_ID = "SALESUP_ID";
	public static final String P_STATUS_ID = "STATUS_ID";
	public static final String P_STATUS_CODE = "STATUS_CODE";
	public static final String P_STATUS_NAME = "STATUS_NAME";
	public static final String P_STATUS_NOTES = "STATUS_NOTES";
	public static final String P_DOC_ID = "DOC_ID";
	public static final String P_ORDEM = "ORDEM";
	public static final String P_TECNICO_ID = "TECNICO_ID";
	
	/**
	 * Local table for parcels, selected from under the alias p in getParcelas.
	 */
	public static final String PARCELAS_TABLENAME = "POS_PARCELAS";
	
	/**
	 * EXPEDITION_REQUEST_ID has no default, so a parcel inserted without it holds NULL, and since
	 * NULL never equals a value it never passes the inner join in getParcelas.
	 */
	public static final String CREATE_PARCELAS_TABLE = "create table " +
			TransportsDBValues.PARCELAS_TABLENAME + " " +
			"(" + TransportsDBValues.P_POS_PARCELAS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.P_EXPEDITION_REQUEST_ID + " integer, " + 
			TransportsDBValues.P_PACKAGING_TYPE + " text, " +
			TransportsDBValues.P_MERCHANDISE_TYPE + " text, " +
			TransportsDBValues.P_ORIGIN_DOCUMENT + " text, " +
			TransportsDBValues.P_DOCUMENT + " text, " +
			TransportsDBValues.P_BARCODE + " text, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Builds the action select with column names written as literals that equal the A_ constants
	 * below, 15 columns in the order getCompleteActions reads them. The parameter is compared with
	 * the action's SALESUP_ID; zero or negative returns every action.
	 */
	public static String getActions(int requestID) {
		String query = "select POS_ACTIONS_ID, SALESUP_ID, STOP_NAME, STOP_ADDRESS1, STOP_ADDRESS2, PACKAGING_TYPE, " +
				"MERCHANDISE_TYPE, ORIGIN_DOCUMENT, DOCUMENT, BARCODE, ACTION_NAME, STATUS, DATE, GPS_LAT, GPS_LOG "
					+ " from " + TransportsDBValues.ACTIONS_TABLENAME;
		if (requestID > 0)
			query += " where SALESUP_ID = " + requestID;
		return query;
	}
	
	/**
	 * Maps a getActions row by position. DATE is read as text, and the GPS pair as doubles to
	 * match the double columns of the create statement.
	 */
	public static Actions getCompleteActions(Cursor c) {
		Actions actions = new Actions();
		actions.setDbID(c.getInt(0));
		actions.setSalesupID(c.getInt(1));
		actions.setStopName(c.getString(2));
		actions.setStopAddress1(c.getString(3));
		actions.setStopAddress2(c.getString(4));
		actions.setPackagingType(c.getString(5));
		actions.setMerchandiseType(c.getString(6));
		actions.setOriginDocument(c.getString(7));
		actions.setDocument(c.getString(8));
		actions.setBarcode(c.getString(9));
		actions.setActionName(c.getString(10));
		actions.setStatus(c.getString(11));
		actions.setDate(c.getString(12));
		actions.setGpsLat(c.getDouble(13));
		actions.setGpsLog(c.getDouble(14));
		return actions;
	}
	
	/**
	 * Column names of POS_ACTIONS. getActions spells the same names as literals, so a change to a
	 * value here must be repeated in that query by hand.
	 */
	public static final String A_POS_ACTIONS_ID = "POS_ACTIONS_ID";
	public static final String A_SALESUP_ID = "SALESUP_ID";
	public static final String A_STOP_NAME = "STOP_NAME";
	public static final String A_STOP_ADDRESS1 = "STOP_ADDRESS1";
	public static final String A_STOP_ADDRESS2 = "STOP_ADDRESS2";
	public static final String A_PACKAGING_TYPE = "PACKAGING_TYPE";
	public static final String A_MERCHANDISE_TYPE = "MERCHANDISE_TYPE";
	public static final String A_ORIGIN_DOCUMENT = "ORIGIN_DOCUMENT";
	public static final String A_DOCUMENT = "DOCUMENT";
	public static final String A_BARCODE = "BARCODE";
	public static final String A_ACTION_NAME = "ACTION_NAME";
	public static final String A_STATUS = "STATUS";
	public static final String A_DATE = "DATE";
	public static final String A_GPS_LAT = "GPS_LAT";
	public static final String A_GPS_LOG = "GPS_LOG";
	
	/**
	 * Local table for actions, read by getActions.
	 */
	public static final String ACTIONS_TABLENAME = "POS_ACTIONS";

	/**
	 * DATE defaults to a text timestamp and the GPS values to 0.0, so an action inserted without a
	 * position reads back as 0.0, 0.0.
	 */
	public static final String CREATE_ACTIONS_TABLE = "create table " +
			TransportsDBValues.ACTIONS_TABLENAME + " " +
			"(" + TransportsDBValues.A_POS_ACTIONS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.A_SALESUP_ID + " integer, " +
			TransportsDBValues.A_STOP_NAME + " text, " +
			TransportsDBValues.A_STOP_ADDRESS1 + " text, " +
			TransportsDBValues.A_STOP_ADDRESS2 + " text, " +
			TransportsDBValues.A_PACKAGING_TYPE + " text, " +
			TransportsDBValues.A_MERCHANDISE_TYPE + " text, " +
			TransportsDBValues.A_ORIGIN_DOCUMENT + " text, " +
			TransportsDBValues.A_DOCUMENT + " text, " +
			TransportsDBValues.A_BARCODE + " text, " +
			TransportsDBValues.A_ACTION_NAME + " text, " +
			TransportsDBValues.A_STATUS + " text, " +
			TransportsDBValues.A_DATE + " integer default CURRENT_TIMESTAMP, " +
			TransportsDBValues.A_GPS_LAT + " double default 0.0, " +
			TransportsDBValues.A_GPS_LOG + " double default 0.0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Builds the item select, 20 columns in the order getCompleteItem reads them: ten item
	 * columns, then warehouse ids and names and segment ids and names, named through STK_
	 * constants whose values equal the matching I_ constants.
	 */
	public static String getItemsQuery(int ecID, int parcelaID) {
		String query = "select " + TransportsDBValues.I_POS_ITEMS_ID +
					", " + TransportsDBValues.I_PRODUCT_ID + 
					", " + TransportsDBValues.I_PRODUCT_CODE + 
					", " + TransportsDBValues.I_PRODUCT_NAME +
					", " + TransportsDBValues.I_QTD + 
					", " + TransportsDBValues.I_DOCLN_ID +
					", " + TransportsDBValues.I_DOC_ID +
					", " + TransportsDBValues.I_EXPEDITION_REQUEST_ID + 
					", " + TransportsDBValues.I_QTD_ENVIADA +
					", " + TransportsDBValues.I_QTD_RECEBIDA +
					", " + STK_ID_DEPOSITO +
					", " + STK_ID_CENTRO +
					", " + STK_ID_EMPRESA +
					", " + STK_DEPOSITO +
					", " + STK_CENTRO +
					", " + STK_EMPRESA +
					", " + STK_ID_SEGMENTO +
					", " + STK_ID_SUBSEGMENTO +
					", " + STK_SEGMENTO +
					", " + STK_SUBSEGMENTO + " "+
					" from " + ITEMS_TABLENAME;
		// The always-true 1 = 1 lets each optional filter begin with and, so the statement stays
		// valid whether or not ecID adds a condition.
		query += " where 1 = 1 ";
		// An ecID above zero keeps the items of that expedition request; zero or negative returns
		// every item.
		if (ecID > 0)
			query += " and " + TransportsDBValues.I_EXPEDITION_REQUEST_ID + " = " + ecID;
		// Sorts by SEGMENTO, SUBSEGMENTO, EMPRESA, CENTRO and DEPOSITO before PRODUCT_CODE, so
		// items group by segment first. Two items in the same segment and deposit fall back to
		// product code in text order, so code A10 comes before B02.
		query += " order by " + TransportsDBValues.I_SEGMENTO + ", " + 
				TransportsDBValues.I_SUBSEGMENTO + ", " + TransportsDBValues.I_EMPRESA + ", " + TransportsDBValues.I_CENTRO + ", " +
				TransportsDBValues.I_DEPOSITO + ", " +
				TransportsDBValues.I_PRODUCT_CODE;
		return query;
	}
	
	/**
	 * Maps a getItemsQuery row. Positions 10 to 12 are the three warehouse ids, 13 to 15 the
	 * matching names, 16 and 17 the segment ids and 18 and 19 the segment names. Quantities are
	 * read as doubles, so fractional amounts are kept.
	 */
	public static Items getCompleteItem(Cursor c) {
		Items item = new Items();
		item.setDbID(c.getInt(0));
		item.setProductID(c.getInt(1));
		item.setProductCode(c.getString(2));
		item.setProductName(c.getString(3));
		item.setQtd(c.getDouble(4));
		item.setDoclnID(c.getInt(5));
		item.setDocID(c.getInt(6));
		item.setExpeditionRequestID(c.getInt(7));
		item.setQtdEnviada(c.getDouble(8));
		item.setQtdRecebida(c.getDouble(9));
		
		item.setDepositoID(c.getInt(10));
		item.setCentroID(c.getInt(11));
		item.setEmpresaID(c.getInt(12));
		
		item.setDeposito(c.getString(13));
		item.setCentro(c.getString(14));
		item.setEmpresa(c.getString(15));
		
		item.setSegmentoID(c.getInt(16));
		item.setSubsegmentoID(c.getInt(17));
		item.setSegmento(c.getString(18));
		item.setSubsegmento(c.getString(19));
		
		return item;
	}
	
	/**
	 * Column names of POS_ITEMS. The warehouse and segment names share their text with the STK_
	 * constants, and getItemsQuery uses the two sets interchangeably.
	 */
	public static final String I_POS_ITEMS_ID = "POS_ITEMS_ID";
	public static final String I_PRODUCT_ID = "PRODUCT_ID";
	public static final String I_PRODUCT_CODE = "PRODUCT_CODE";
	public static final String I_PRODUCT_NAME = "PRODUCT_NAME";
	public static final String I_QTD = "QTD";
	public static final String I_DOCLN_ID = "DOCLN_ID";
	public static final String I_DOC_ID = "DOC_ID";
	public static final String I_EXPEDITION_REQUEST_ID = "EXPEDITION_REQUEST_ID";
	public static final String I_QTD_ENVIADA = "QTD_ENVIADA";
	public static final String I_QTD_RECEBIDA = "QTD_RECEBIDA";
	public static final String I_ID_DEPOSITO = "ID_DEPOSITO";
	public static final String I_ID_CENTRO = "ID_CENTRO";
	public static final String I_ID_EMPRESA = "ID_EMPRESA";
	public static final String I_DEPOSITO = "DEPOSITO";
	public static final String I_EMPRESA = "EMPRESA";
	public static final String I_CENTRO = "CENTRO";
	public static final String I_ID_SEGMENTO = "ID_SEGMENTO";
	public static final String I_ID_SUBSEGMENTO = "ID_SUBSEGMENTO";
	public static final String I_SEGMENTO = "SEGMENTO";
	public static final String I_SUBSEGMENTO = "SUBSEGMENTO";

	/**
	 * Local table for items, read by getItemsQuery.
	 */
	public static final String ITEMS_TABLENAME = "POS_ITEMS";
			
	/**
	 * Quantities are doubles defaulting to 0.0, and the id columns default to 0.
	 */
	public static final String CREATE_ITEMS_TABLE = "create table " +
			TransportsDBValues.ITEMS_TABLENAME + " " +
			"(" + TransportsDBValues.I_POS_ITEMS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.I_PRODUCT_ID + " integer default 0, " +
			TransportsDBValues.I_PRODUCT_CODE + " text, " +
			TransportsDBValues.I_PRODUCT_NAME + " text, " +
			TransportsDBValues.I_QTD + " double default 0.0, " +
			TransportsDBValues.I_DOCLN_ID + " integer default 0, " +
			TransportsDBValues.I_DOC_ID + " integer default 0, " +
			TransportsDBValues.I_EXPEDITION_REQUEST_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";

	/**
	 * Builds the serial select, 14 columns in the order getCompleteSerials reads them. serialID
	 * filters on SALESUP_ID; a depositoID above zero adds the ID_DEPOSITO, ID_CENTRO and
	 * ID_EMPRESA trio, and centroID and empresaID are used only in that case. Arguments (0, 5, 2,
	 * 1) give where ID_DEPOSITO = 5 and ID_CENTRO = 2 and ID_EMPRESA = 1; (9, 0, 2, 1) gives only
	 * where SALESUP_ID = 9.
	 */
	public static String getSerialsQuery(int serialID, int depositoID, int centroID, int empresaID) {
		String query = "select " + TransportsDBValues.SER_POS_SERIALS_ID +
					", " + TransportsDBValues.SER_SALESUP_ID + 
					", " + TransportsDBValues.SER_SERIAL + 
					", " + TransportsDBValues.SER_PROD_ID +
					", " + TransportsDBValues.SER_PROD_CODE +
					", " + TransportsDBValues.SER_PROD_NAME +
					", " + TransportsDBValues.SER_PRESENTE + 
					", " + TransportsDBValues.SER_DEFEITO +
					", " + TransportsDBValues.SER_DEVOLUCAO +
					", " + TransportsDBValues.SER_REVERSA + 
					", " + TransportsDBValues.SER_EMTRANSITO + 
					", " + TransportsDBValues.SER_EMTRANSFERENCIA + 
					", " + TransportsDBValues.SER_BLOQUEADO +
					", " + TransportsDBValues.SER_DISPONIVEL + " "
					+ " from " + SERIALS_TABLENAME;
		
		// The and clauses in the next block rely on this where having been added, which holds
		// because both blocks test serialID > 0.
		if (serialID > 0)
			query += " where " + TransportsDBValues.SER_SALESUP_ID + " = " + serialID;
		if (serialID > 0 && depositoID > 0) {
			query += " and " + TransportsDBValues.SER_ID_DEPOSITO + " = " + depositoID;
			query += " and " + TransportsDBValues.SER_ID_CENTRO + " = " + centroID;
			query += " and " + TransportsDBValues.SER_ID_EMPRESA + " = " + empresaID;
		}
		// At most one of the where-opening branches can run, since one needs serialID above zero
		// and the other serialID zero or below; when both ids are zero or below, no filter is
		// added.
		if (serialID <= 0 && depositoID > 0) {
			query += " where " + TransportsDBValues.SER_ID_DEPOSITO + " = " + depositoID;
			query += " and " + TransportsDBValues.SER_ID_CENTRO + " = " + centroID;
			query += " and " + TransportsDBValues.SER_ID_EMPRESA + " = " + empresaID;
		}
		// Ordering begins with DISPONIVEL and the other status flags and ends with SERIAL, so
		// serials group by their flag values first and only then sort by serial text.
		query += " order by " + TransportsDBValues.SER_DISPONIVEL + ", " + 
				TransportsDBValues.SER_DEFEITO + ", " +
				TransportsDBValues.SER_DEVOLUCAO + ", " +
				TransportsDBValues.SER_REVERSA + ", " +
				TransportsDBValues.SER_BLOQUEADO + ", " +
				TransportsDBValues.SER_EMTRANSITO + ", " +
				TransportsDBValues.SER_EMTRANSFERENCIA + ", " + 
				TransportsDBValues.SER_SERIAL;
		return query;
		
	}
	
	/**
	 * Column names of POS_SERIALS; the eight flag columns from PRESENTE to DISPONIVEL are selected
	 * in this order.
	 */
	public static final String SER_POS_SERIALS_ID = "POS_SERIALS_ID";
	public static final String SER_SALESUP_ID = "SALESUP_ID";
	public static final String SER_SERIAL = "SERIAL";
	public static final String SER_PROD_ID = "PROD_ID";
	public static final String SER_PROD_CODE = "PROD_CODE";
	public static final String SER_PROD_NAME = "PROD_NAME";
	public static final String SER_PRESENTE = "PRESENTE";
	public static final String SER_DEFEITO = "DEFEITO";
	public static final String SER_DEVOLUCAO = "DEVOLUCAO";
	public static final String SER_REVERSA = "REVERSA";
	public static final String SER_EMTRANSITO = "EMTRANSITO";
	public static final String SER_EMTRANSFERENCIA = "EMTRANSFERENCIA";
	public static final String SER_BLOQUEADO = "BLOQUEADO";
	public static final String SER_DISPONIVEL = "DISPONIVEL";		
	/**
	 * Used only as filters: getSerialsQuery tests them but does not select them.
	 */
	public static final String SER_ID_EMPRESA = "ID_EMPRESA";
	public static final String SER_ID_CENTRO = "ID_CENTRO";
	public static final String SER_ID_DEPOSITO = "ID_DEPOSITO";
	
	/**
	 * Local table for serials, read by getSerialsQuery.
	 */
	public static final String SERIALS_TABLENAME = "POS_SERIALS";

	public static final String CREATE_SERIALS_TABLE = "create table " +
			TransportsDBValues.SERIALS_TABLENAME + " " +
			"(" + TransportsDBValues.SER_POS_SERIALS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.SER_SALESUP_ID + " integer default 0, " +
			TransportsDBValues.SER_SERIAL + " text, " +
			TransportsDBValues.SER_PROD_ID + " integer default 0, " +
			TransportsDBValues.SER_PROD_CODE + " text default '', " +
			TransportsDBValues.SER_PROD_NAME + " text default '', " +
			"SYNC_OK integer default 1)";

	/**
	 * Maps a getSerialsQuery row. Positions 6 to 13 are eight independent flags, each true only
	 * when the stored value is 1, so one serial can carry several at once.
	 */
	public static Serials getCompleteSerials(Cursor c) {
		Serials serials = new Serials();
		serials.setDbID(c.getInt(0));
		serials.setSalesupID(c.getInt(1));
		serials.setSerial(c.getString(2));
		serials.setProdID(c.getInt(3));
		serials.setProdCode(c.getString(4));
		serials.setProdName(c.getString(5));
		serials.setPresente(c.getInt(6) == 1);
		serials.setDefeito(c.getInt(7) == 1);
		serials.setDevolucao(c.getInt(8) == 1);
		serials.setReversa(c.getInt(9) == 1);
		serials.setTransito(c.getInt(10) == 1);
		serials.setTransferencia(c.getInt(11) == 1);
		serials.setBloqueado(c.getInt(12) == 1);
		serials.setDisponivel(c.getInt(13) == 1);
		return serials;
	}

	// without a technician, BV selects the rows with no technician and the rest selects all others
	public static String getReverseQuery(int tecID, boolean isBV) {
		// Selects six columns in getCompleteReverse order: key, technician code, name and id,
		// NUM_MAT and TOT_QTD. A tecID above zero selects that technician whatever isBV says, so
		// isBV matters only when no technician is given: (5, true) gives TECHNICIAN_ID = 5 and (0,
		// false) gives TECHNICIAN_ID <> 0.
		String query = "select " + TransportsDBValues.R_POS_REVERSE_ID + ", " + 
				TransportsDBValues.R_TECHNICIAN_CODE + ", " +
				TransportsDBValues.R_TECHNICIAN_NAME + ", " +
				TransportsDBValues.R_TECHNICIAN_ID + ", " +
				TransportsDBValues.R_NUM_MAT + ", " +
				TransportsDBValues.R_TOT_QTD + " "
				+ " from " + REVERSE_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.R_TECHNICIAN_ID + " = " +tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.R_TECHNICIAN_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.R_TECHNICIAN_ID + " <> 0 ";
		// Every branch adds a where clause, so this query never returns the whole table; rows with
		// and without a technician need two calls.
		return query;
	}
	
	/**
	 * Maps a getReverseQuery row; NUM_MAT is read as an int and TOT_QTD as a double into the
	 * quantity.
	 */
	public static Reversa getCompleteReverse(Cursor c) {
		Reversa reverse = new Reversa();
		reverse.setDbID(c.getInt(0));
		reverse.setTecCode(c.getString(1));
		reverse.setTecName(c.getString(2));
		reverse.setTecID(c.getInt(3));
		reverse.setNumMat(c.getInt(4));
		reverse.setQtd(c.getDouble(5));
		return reverse;
	}
	
	/**
	 * Column names of POS_REVERSE, selected in this order by getReverseQuery.
	 */
	public static final String R_POS_REVERSE_ID = "POS_REVERSE_ID";
	public static final String R_TECHNICIAN_CODE = "TECHNICIAN_CODE";
	public static final String R_TECHNICIAN_NAME = "TECHNICIAN_NAME";
	public static final String R_TECHNICIAN_ID = "TECHNICIAN_ID";
	public static final String R_NUM_MAT = "NUM_MAT";
	public static final String R_TOT_QTD = "TOT_QTD";
	
	/**
	 * Local table read by getReverseQuery.
	 */
	public static final String REVERSE_TABLENAME = "POS_REVERSE";
	
	/**
	 * TECHNICIAN_ID defaults to 0, the value the isBV branch of getReverseQuery selects.
	 */
	public static final String CREATE_REVERSE_TABLE = "create table " +
			TransportsDBValues.REVERSE_TABLENAME + " " +
			"(" + TransportsDBValues.R_POS_REVERSE_ID + " integer primary key autoincrement, " +
			TransportsDBValues.R_TECHNICIAN_CODE + " text default '', " +
			TransportsDBValues.R_TECHNICIAN_NAME + " text default '', " +
			TransportsDBValues.R_TECHNICIAN_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Uses the filter rule of getReverseQuery on the line table's TEC_ID. A positive tecID selects
	 * that technician's lines; otherwise isBV chooses lines with TEC_ID 0 or lines with any other
	 * TEC_ID. The six columns follow getCompleteReverseLn.
	 */
	public static String getReverseLnQuery(int tecID, boolean isBV) {
		String query = "select " + TransportsDBValues.RLN_POS_REVERSE_LN_ID + ", " + 
				TransportsDBValues.RLN_MATERIAL_ID + ", " +
				TransportsDBValues.RLN_MATERIAL_CODE + ", " +
				TransportsDBValues.RLN_MATERIAL_NAME + ", " +
				TransportsDBValues.RLN_MATERIAL_AMOUNT + ", " +
				TransportsDBValues.RLN_TEC_ID + " "
				+ " from " + REVERSE_LN_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.RLN_TEC_ID + " = " +tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.RLN_TEC_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.RLN_TEC_ID + " <> 0 ";
		return query;
	}
	
	/**
	 * Maps a getReverseLnQuery row. MATERIAL_AMOUNT is declared as text but read with getDouble,
	 * and SQLite's numeric conversion turns stored text such as '2.5' into 2.5.
	 */
	public static ReversaLn getCompleteReverseLn(Cursor c) {
		ReversaLn reverse = new ReversaLn();
		reverse.setDbID(c.getInt(0));
		reverse.setMatID(c.getInt(1));
		reverse.setMatCode(c.getString(2));
		reverse.setMatName(c.getString(3));
		reverse.setQtd(c.getDouble(4));
		reverse.setTecID(c.getInt(5));
		return reverse;
	}
	
	/**
	 * Column names of POS_REVERSE_LN, selected in this order by getReverseLnQuery.
	 */
	public static final String RLN_POS_REVERSE_LN_ID = "POS_REVERSE_LN_ID";
	public static final String RLN_MATERIAL_ID = "MATERIAL_ID";
	public static final String RLN_MATERIAL_CODE = "MATERIAL_CODE";
	public static final String RLN_MATERIAL_NAME = "MATERIAL_NAME";
	public static final String RLN_MATERIAL_AMOUNT = "MATERIAL_AMOUNT";
	public static final String RLN_TEC_ID = "TEC_ID";
	
	/**
	 * Local table read by getReverseLnQuery.
	 */
	public static final String REVERSE_LN_TABLENAME = "POS_REVERSE_LN";
	
	public static final String CREATE_REVERSE_LN_TABLE = "create table " +
			TransportsDBValues.REVERSE_LN_TABLENAME + " " +
			"(" + TransportsDBValues.RLN_POS_REVERSE_LN_ID + " integer primary key autoincrement, " +
			TransportsDBValues.RLN_MATERIAL_ID + " integer default 0, " +
			TransportsDBValues.RLN_MATERIAL_CODE + " text default '', " +
			TransportsDBValues.RLN_MATERIAL_AMOUNT + " text default '', " +
			TransportsDBValues.RLN_MATERIAL_NAME + " text default '', " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Selects from the returns table with the same six-column order as getReverseQuery, so its
	 * rows line up with the positions getCompleteReverse reads; filtering uses the same rule,
	 * tecID first and then isBV.
	 */
	public static String getReturnsQuery(int tecID, boolean isBV) {
		String query = "select " + TransportsDBValues.RET_POS_REVERSE_ID + ", " + 
				TransportsDBValues.RET_TECHNICIAN_CODE + ", " +
				TransportsDBValues.RET_TECHNICIAN_NAME + ", " +
				TransportsDBValues.RET_TECHNICIAN_ID + ", " +
				TransportsDBValues.RET_NUM_MAT + ", " +
				TransportsDBValues.RET_TOT_QTD + " "
				+ " from " + RETURNS_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.RET_TECHNICIAN_ID + " = " + tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.RET_TECHNICIAN_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.RET_TECHNICIAN_ID + " <> 0 ";
		return query;
	}
	
	/**
	 * POS_RETURNS reuses the reverse table's column names, including the key POS_REVERSE_ID.
	 */
	public static final String RET_POS_REVERSE_ID = "POS_REVERSE_ID";
	public static final String RET_TECHNICIAN_CODE = "TECHNICIAN_CODE";
	public static final String RET_TECHNICIAN_NAME = "TECHNICIAN_NAME";
	public static final String RET_TECHNICIAN_ID = "TECHNICIAN_ID";
	public static final String RET_NUM_MAT = "NUM_MAT";
	public static final String RET_TOT_QTD = "TOT_QTD";
	
	/**
	 * Local table read by getReturnsQuery.
	 */
	public static final String RETURNS_TABLENAME = "POS_RETURNS";
	
	/**
	 * The declared column order differs from the select order, which is harmless because the query
	 * names every column. TECHNICIAN_ID defaults to 0, the value the isBV branch selects.
	 */
	public static final String CREATE_RETURNS_TABLE = "create table " +
			TransportsDBValues.RETURNS_TABLENAME + " " +
			"(" + TransportsDBValues.RET_POS_REVERSE_ID + " integer primary key autoincrement, " +
			TransportsDBValues.RET_TECHNICIAN_CODE + " text default '', " +
			TransportsDBValues.RET_TECHNICIAN_NAME + " text default '', " +
			TransportsDBValues.RET_NUM_MAT + " integer default 0, " +
			TransportsDBValues.RET_TOT_QTD + " double default 0.0, " +
			TransportsDBValues.RET_TECHNICIAN_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Line-level query with the same six columns and order as getReverseLnQuery, so the positions
	 * of getCompleteReverseLn fit its rows; TEC_ID is filtered by the usual tecID-then-isBV rule.
	 */
	public static String getReturnsLnQuery(int tecID, boolean isBV) {
		String query = "select " + TransportsDBValues.RETLN_POS_REVERSE_LN_ID + ", " + 
				TransportsDBValues.RETLN_MATERIAL_ID + ", " +
				TransportsDBValues.RETLN_MATERIAL_CODE + ", " +
				TransportsDBValues.RETLN_MATERIAL_NAME + ", " +
				TransportsDBValues.RETLN_MATERIAL_AMOUNT + ", " +
				TransportsDBValues.RETLN_TEC_ID + " "
				+ " from " + RETURNS_LN_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.RETLN_TEC_ID + " = " +tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.RETLN_TEC_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.RETLN_TEC_ID + " <> 0 ";
		return query;
	}
	
	/**
	 * The key name POS_REVERSE_LN_ID is shared with the reverse line table.
	 */
	public static final String RETLN_POS_REVERSE_LN_ID = "POS_REVERSE_LN_ID";
	public static final String RETLN_MATERIAL_ID = "MATERIAL_ID";
	public static final String RETLN_MATERIAL_CODE = "MATERIAL_CODE";
	public static final String RETLN_MATERIAL_NAME = "MATERIAL_NAME";
	public static final String RETLN_MATERIAL_AMOUNT = "MATERIAL_AMOUNT";
	public static final String RETLN_TEC_ID = "TEC_ID";
	
	/**
	 * Local table read by getReturnsLnQuery.
	 */
	public static final String RETURNS_LN_TABLENAME = "POS_RETURNS_LN";
	
	/**
	 * MATERIAL_AMOUNT is text defaulting to '', as in the reverse line table, and TEC_ID defaults
	 * to 0, which the isBV branch selects.
	 */
	public static final String CREATE_RETURNS_LN_TABLE = "create table " +
			TransportsDBValues.RETURNS_LN_TABLENAME + " " +
			"(" + TransportsDBValues.RETLN_POS_REVERSE_LN_ID + " integer primary key autoincrement, " +
			TransportsDBValues.RETLN_MATERIAL_ID + " integer default 0, " +
			TransportsDBValues.RETLN_MATERIAL_CODE + " text default '', " +
			TransportsDBValues.RETLN_MATERIAL_AMOUNT + " text default '', " +
			TransportsDBValues.RETLN_MATERIAL_NAME + " text default '', " +
			TransportsDBValues.RETLN_TEC_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";

	/**
	 * Defect lines with the same layout and TEC_ID rule as the reverse and return line queries; a
	 * zero tecID with isBV false returns the lines of every technician other than 0.
	 */
	public static String getDefectsLnQuery(int tecID, boolean isBV) {
		String query = "select " + TransportsDBValues.DEFLN_POS_DEFECTS_LN_ID + ", " + 
				TransportsDBValues.DEFLN_MATERIAL_ID + ", " +
				TransportsDBValues.DEFLN_MATERIAL_CODE + ", " +
				TransportsDBValues.DEFLN_MATERIAL_NAME + ", " +
				TransportsDBValues.DEFLN_MATERIAL_AMOUNT + ", " +
				TransportsDBValues.DEFLN_TEC_ID + " "
				+ " from " + DEFECTS_LN_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.DEFLN_TEC_ID + " = " +tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.DEFLN_TEC_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.DEFLN_TEC_ID + " <> 0 ";
		return query;
	}
	
	/**
	 * Column names of POS_DEFECTS_LN, in the order getDefectsLnQuery selects them.
	 */
	public static final String DEFLN_POS_DEFECTS_LN_ID = "POS_DEFECTS_LN_ID";
	public static final String DEFLN_MATERIAL_ID = "MATERIAL_ID";
	public static final String DEFLN_MATERIAL_CODE = "MATERIAL_CODE";
	public static final String DEFLN_MATERIAL_NAME = "MATERIAL_NAME";
	public static final String DEFLN_MATERIAL_AMOUNT = "MATERIAL_AMOUNT";
	public static final String DEFLN_TEC_ID = "TEC_ID";
	
	/**
	 * Local table read by getDefectsLnQuery.
	 */
	public static final String DEFECTS_LN_TABLENAME = "POS_DEFECTS_LN";
	
	/**
	 * TEC_ID defaults to 0, so lines inserted without a technician are those the isBV branch
	 * returns.
	 */
	public static final String CREATE_DEFECTS_LN_TABLE = "create table " +
			TransportsDBValues.DEFECTS_LN_TABLENAME + " " +
			"(" + TransportsDBValues.DEFLN_POS_DEFECTS_LN_ID + " integer primary key autoincrement, " +
			TransportsDBValues.DEFLN_MATERIAL_ID + " integer default 0, " +
			TransportsDBValues.DEFLN_MATERIAL_CODE + " text default '', " +
			TransportsDBValues.DEFLN_MATERIAL_AMOUNT + " text default '', " +
			TransportsDBValues.DEFLN_MATERIAL_NAME + " text default '', " +
			TransportsDBValues.DEFLN_TEC_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Defect header query with the six-column layout of getReverseQuery, filtered on TECHNICIAN_ID
	 * by the same tecID-then-isBV rule.
	 */
	public static String getDefectsQuery(int tecID, boolean isBV) {
		String query = "select " + TransportsDBValues.DEF_POS_DEFECTS_ID + ", " + 
				TransportsDBValues.DEF_TECHNICIAN_CODE + ", " +
				TransportsDBValues.DEF_TECHNICIAN_NAME + ", " +
				TransportsDBValues.DEF_TECHNICIAN_ID + ", " +
				TransportsDBValues.DEF_NUM_MAT + ", " +
				TransportsDBValues.DEF_TOT_QTD + " "
				+ " from " + DEFECTS_TABLENAME;
		if (tecID > 0)
			query += " where " + TransportsDBValues.DEF_TECHNICIAN_ID + " = " + tecID;
		else if (isBV)
			query += " where " + TransportsDBValues.DEF_TECHNICIAN_ID + " = 0 ";
		else
			query += " where " + TransportsDBValues.DEF_TECHNICIAN_ID + " <> 0 ";
		return query;
	}
	
	/**
	 * Column names of POS_DEFECTS, in the same roles as the reverse and return tables.
	 */
	public static final String DEF_POS_DEFECTS_ID = "POS_DEFECTS_ID";
	public static final String DEF_TECHNICIAN_CODE = "TECHNICIAN_CODE";
	public static final String DEF_TECHNICIAN_NAME = "TECHNICIAN_NAME";
	public static final String DEF_TECHNICIAN_ID = "TECHNICIAN_ID";
	public static final String DEF_NUM_MAT = "NUM_MAT";
	public static final String DEF_TOT_QTD = "TOT_QTD";
	
	/**
	 * Local table read by getDefectsQuery.
	 */
	public static final String DEFECTS_TABLENAME = "POS_DEFECTS";
	
	/**
	 * NUM_MAT defaults to 0, TOT_QTD to 0.0 and TECHNICIAN_ID to 0.
	 */
	public static final String CREATE_DEFECTS_TABLE = "create table " +
			TransportsDBValues.DEFECTS_TABLENAME + " " +
			"(" + TransportsDBValues.DEF_POS_DEFECTS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.DEF_TECHNICIAN_CODE + " text default '', " +
			TransportsDBValues.DEF_TECHNICIAN_NAME + " text default '', " +
			TransportsDBValues.DEF_NUM_MAT + " integer default 0, " +
			TransportsDBValues.DEF_TOT_QTD + " double default 0.0, " +
			TransportsDBValues.DEF_TECHNICIAN_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	// one row per SALESUP_ID, with the parcel fields joined by commas
	public static String getCarkitsNDQuery() {
		// The key and PARCEL_ID are constant 0 in the output because a grouped row stands for
		// several stored rows. The other plain columns are bare columns in a grouped SQLite query
		// and take their values from one row of the group. Three rows for SALESUP_ID 40 with
		// barcodes X, Y and Z give one output row for 40 whose BARCODE is 'X,Y,Z', in no
		// guaranteed order.
		String query = "select 0 as " + 
					TransportsDBValues.CND_POS_CARKITS_ND_ID + ", " +
					TransportsDBValues.CND_SALESUP_ID + ", " + 
					TransportsDBValues.CND_DOC_ID + ", " +
					TransportsDBValues.CND_CUSTOMER_ID + ", " + 
					TransportsDBValues.CND_CUSTOMER_CODE + ", " +
					TransportsDBValues.CND_CUSTOMER_NAME + ", " + 
					TransportsDBValues.CND_OPERATOR_ID + ", " +
					TransportsDBValues.CND_TEC_ID + ", " + 
					TransportsDBValues.CND_SUPERVISOR_ID + ", " +
					TransportsDBValues.CND_NUM_MAT + ", " + 
					TransportsDBValues.CND_TOT_QTD + ", " +
					"0 as " +
					TransportsDBValues.CND_PARCEL_ID + ", " +
					"GROUP_CONCAT(" + TransportsDBValues.CND_PACKAGING_TYPE + ")" + " as " + TransportsDBValues.CND_PACKAGING_TYPE + ", " + 
					"GROUP_CONCAT(" + TransportsDBValues.CND_MERCHANDISE_TYPE + ")" + " as " + TransportsDBValues.CND_MERCHANDISE_TYPE + ", " +
					"GROUP_CONCAT(" + TransportsDBValues.CND_ORIGIN_DOCUMENT + ")" + " as " + TransportsDBValues.CND_ORIGIN_DOCUMENT + ", " +
					"GROUP_CONCAT(" + TransportsDBValues.CND_DOCUMENT + ")" + " as " + TransportsDBValues.CND_DOCUMENT + ", " +
					"GROUP_CONCAT(" + TransportsDBValues.CND_BARCODE + ")" + " as " + TransportsDBValues.CND_BARCODE + " "
				+ " from " + CARKITS_ND_TABLENAME;
		// Grouping by SALESUP_ID yields one row per id, and ordering by the same column returns
		// those rows in ascending id order.
		query += " group by " + TransportsDBValues.CND_SALESUP_ID;
		query += " order by " + TransportsDBValues.CND_SALESUP_ID;
		return query;
	}
	
	/**
	 * Column names of POS_CARKITS_ND; the five parcel text columns are the ones getCarkitsNDQuery
	 * concatenates.
	 */
	public static final String CND_POS_CARKITS_ND_ID = "POS_CARKITS_ND_ID";
	public static final String CND_SALESUP_ID = "SALESUP_ID";
	public static final String CND_DOC_ID = "DOC_ID";
	public static final String CND_CUSTOMER_ID = "CUSTOMER_ID";
	public static final String CND_CUSTOMER_CODE = "CUSTOMER_CODE";
	public static final String CND_CUSTOMER_NAME = "CUSTOMER_NAME";
	public static final String CND_OPERATOR_ID = "OPERATOR_ID";
	public static final String CND_TEC_ID = "TEC_ID";
	public static final String CND_SUPERVISOR_ID = "SUPERVISOR_ID";
	public static final String CND_NUM_MAT = "NUM_MAT";
	public static final String CND_TOT_QTD = "TOT_QTD";
	public static final String CND_PARCEL_ID = "PARCEL_ID";
	public static final String CND_PACKAGING_TYPE = "PACKAGING_TYPE";
	public static final String CND_MERCHANDISE_TYPE = "MERCHANDISE_TYPE";
	public static final String CND_ORIGIN_DOCUMENT = "ORIGIN_DOCUMENT";
	public static final String CND_DOCUMENT = "DOCUMENT";
	public static final String CND_BARCODE = "BARCODE";

	/**
	 * Local table read by getCarkitsNDQuery, one stored row per parcel.
	 */
	public static final String CARKITS_ND_TABLENAME = "POS_CARKITS_ND";

	/**
	 * All parcel text columns default to '', so GROUP_CONCAT receives empty strings instead of
	 * skipping NULLs, and a blank barcode still contributes a separator: '' and 'Y' concatenate to
	 * ',Y'.
	 */
	public static final String CREATE_CARKITS_ND_TABLE = "create table " +
			TransportsDBValues.CARKITS_ND_TABLENAME + " " +
			"(" + TransportsDBValues.CND_POS_CARKITS_ND_ID + " integer primary key autoincrement, " +
			TransportsDBValues.CND_SALESUP_ID + " integer default 0, " +
			TransportsDBValues.CND_DOC_ID + " integer default 0, " +
			TransportsDBValues.CND_CUSTOMER_ID + " integer default 0, " +
			TransportsDBValues.CND_CUSTOMER_CODE + " text default '', " +
			TransportsDBValues.CND_CUSTOMER_NAME + " text default '', " +
			TransportsDBValues.CND_OPERATOR_ID + " integer default 0, " +
			TransportsDBValues.CND_TEC_ID + " integer default 0, " +
			TransportsDBValues.CND_SUPERVISOR_ID + " integer default 0, " +
			TransportsDBValues.CND_NUM_MAT + " integer default 0, " +
			TransportsDBValues.CND_TOT_QTD + " double default 0.0, " +
			TransportsDBValues.CND_PARCEL_ID + " integer default 0, " +
			TransportsDBValues.CND_PACKAGING_TYPE + " text default '', " +
			TransportsDBValues.CND_MERCHANDISE_TYPE + " text default '', " +
			TransportsDBValues.CND_ORIGIN_DOCUMENT + " text default '', " +
			TransportsDBValues.CND_DOCUMENT + " text default '', " +
			TransportsDBValues.CND_BARCODE + " text default '', " +
			"SYNC_OK integer default 1)";

	/**
	 * Maps a getCarkitsNDQuery row onto PedidosExpedicao. Positions 1 to 8 go to identically named
	 * fields and NUM_MAT at 9 to the item count. The later columns go into fields with other
	 * names: TOT_QTD at 10 into the inventario id, the constant PARCEL_ID at 11 into the op id,
	 * and the five concatenated parcel lists at 12 to 16 into status name, notes, name, date and
	 * code.
	 */
	public static PedidosExpedicao getCompleteCarkitND(Cursor c) {
		PedidosExpedicao ped = new PedidosExpedicao();
		// Position 0 is the constant 0 from the query, so every object built here has dbID 0.
		ped.setDbID(c.getInt(0));
		ped.setSalesupID(c.getInt(1));
		ped.setDocID(c.getInt(2));
		ped.setCustomerID(c.getInt(3));
		ped.setCustomerCode(c.getString(4));
		ped.setCustomerName(c.getString(5));
		ped.setOperatorID(c.getInt(6));
		ped.setTecID(c.getInt(7));
		ped.setSupervisorID(c.getInt(8));
		ped.setNrItems(c.getInt(9));
		// getInt reads the double TOT_QTD without its fractional part, so 3.75 arrives as 3.
		ped.setInventarioID(c.getInt(10));
		ped.setOpID(c.getInt(11));
		ped.setStatusName(c.getString(12));
		ped.setNotes(c.getString(13));
		ped.setName(c.getString(14));
		ped.setDate(c.getString(15));
		ped.setCode(c.getString(16));
		return ped;
	}
	
	/**
	 * Returns every row of POS_CARKITS_ND_LN with no filter, ten columns in getCompleteCarkitNDLn
	 * order, sorted by EXPEDITION_REQUEST_ID so that the lines of one request are adjacent.
	 */
	public static String getCarkitsNDLnQuery() {
		String query = "select " + TransportsDBValues.CNDLN_POS_CARKITS_ND_LN_ID + ", " + 
					TransportsDBValues.CNDLN_PRODUCT_ID + ", " +
					TransportsDBValues.CNDLN_PRODUCT_CODE + ", " +
					TransportsDBValues.CNDLN_PRODUCT_NAME + ", " +
					TransportsDBValues.CNDLN_QTD + ", " +
					TransportsDBValues.CNDLN_DOCLN_ID + ", " +
					TransportsDBValues.CNDLN_DOC_ID + ", " +
					TransportsDBValues.CNDLN_EXPEDITION_REQUEST_ID + ", " +
					TransportsDBValues.CNDLN_QTD_ENVIADA + ", " +
					TransportsDBValues.CNDLN_QTD_RECEBIDA + " "
					+ " from " + CARKITS_ND_LN_TABLENAME;
		query += " order by " + TransportsDBValues.CNDLN_EXPEDITION_REQUEST_ID;
		return query;
	}
	
	/**
	 * Reads the same first ten positions as getCompleteItem, so carkit lines reuse the Items type;
	 * the warehouse and segment fields are not set because this select has no such columns.
	 */
	public static Items getCompleteCarkitNDLn(Cursor c) {
		Items cndln = new Items();
		cndln.setDbID(c.getInt(0));
		cndln.setProductID(c.getInt(1));
		cndln.setProductCode(c.getString(2));
		cndln.setProductName(c.getString(3));
		cndln.setQtd(c.getDouble(4));
		cndln.setDoclnID(c.getInt(5));
		cndln.setDocID(c.getInt(6));
		cndln.setExpeditionRequestID(c.getInt(7));
		cndln.setQtdEnviada(c.getDouble(8));
		cndln.setQtdRecebida(c.getDouble(9));
		return cndln;
	}
	
	/**
	 * Column names of POS_CARKITS_ND_LN; they share their text with the item columns.
	 */
	public static final String CNDLN_POS_CARKITS_ND_LN_ID = "POS_CARKITS_ND_LN_ID";
	public static final String CNDLN_PRODUCT_ID = "PRODUCT_ID";
	public static final String CNDLN_PRODUCT_CODE = "PRODUCT_CODE";
	public static final String CNDLN_PRODUCT_NAME = "PRODUCT_NAME";
	public static final String CNDLN_QTD = "QTD";
	public static final String CNDLN_DOCLN_ID = "DOCLN_ID";
	public static final String CNDLN_DOC_ID = "DOC_ID";
	public static final String CNDLN_EXPEDITION_REQUEST_ID = "EXPEDITION_REQUEST_ID";
	public static final String CNDLN_QTD_ENVIADA = "QTD_ENVIADA";
	public static final String CNDLN_QTD_RECEBIDA = "QTD_RECEBIDA";
	
	/**
	 * Local table read by getCarkitsNDLnQuery.
	 */
	public static final String CARKITS_ND_LN_TABLENAME = "POS_CARKITS_ND_LN";

	/**
	 * QTD, QTD_ENVIADA and QTD_RECEBIDA are doubles defaulting to 0.0.
	 */
	public static final String CREATE_CARKITS_ND_LN_TABLE = "create table " +
			TransportsDBValues.CARKITS_ND_LN_TABLENAME + " " +
			"(" + TransportsDBValues.CNDLN_POS_CARKITS_ND_LN_ID + " integer primary key autoincrement, " +
			TransportsDBValues.CNDLN_PRODUCT_ID + " integer default 0, " +
			TransportsDBValues.CNDLN_PRODUCT_CODE + " text default '', " +
			TransportsDBValues.CNDLN_PRODUCT_NAME + " text default '', " +
			TransportsDBValues.CNDLN_QTD + " double default 0.0, " +
			TransportsDBValues.CNDLN_DOCLN_ID + " integer default 0, " +
			TransportsDBValues.CNDLN_DOC_ID + " integer default 0, " +
			TransportsDBValues.CNDLN_EXPEDITION_REQUEST_ID + " integer default 0, " +
			TransportsDBValues.CNDLN_QTD_ENVIADA + " double default 0.0, " +
			TransportsDBValues.CNDLN_QTD_RECEBIDA + " double default 0.0, " + 
			"SYNC_OK integer default 1)";

	/**
	 * Builds the select of POS_MATERIAL_DEVOLVIDO_BV rows, seven columns, filtered by TIPO and
	 * TEC_ID when they are given and sorted by TIPO then TEC_CODE. A null or empty type turns the
	 * type filter off, and whichever filter comes first supplies the where keyword.
	 */
	public static String getMaterialDevolvidoBVQuery(String type, int tecID) {
		String query = "select " + TransportsDBValues.MDBV_POS_POS_MATERIAL_DEVOLVIDO_BV_ID +
					", " + TransportsDBValues.MDBV_TEC_ID + 
					", " + TransportsDBValues.MDBV_TEC_CODE + 
					", " + TransportsDBValues.MDBV_TEC_NAME +
					", " + TransportsDBValues.MDBV_NUM_LINES + 
					", " + TransportsDBValues.MDBV_TOTAL_AMOUNT +
					", " + TransportsDBValues.MDBV_TIPO + " "
					+ " from " + MATERIAL_DEVOLVIDO_BV_TABLENAME;
		
		// The type is embedded as a quoted literal with each single quote doubled, so the type A'B
		// becomes TRIM('A''B'). Both sides are trimmed, so a stored ' X ' matches the type 'X'.
		if (type != null && type.length() > 0)
			query += " where TRIM(" + TransportsDBValues.MDBV_TIPO + ") = TRIM('" + type.replace("'", "''") + "') ";
		
		// With both filters the clause is where TRIM(TIPO) = TRIM('X') and TEC_ID = 4; with only
		// tecID 4 it is where TEC_ID = 4.
		if (tecID > 0) {
			if (type != null && type.length() > 0)
				query += " and " + TransportsDBValues.MDBV_TEC_ID + " = " + tecID + " ";
			else
				query += " where " + TransportsDBValues.MDBV_TEC_ID + " = " + tecID + " ";
		}
		
		query += " order by " + TransportsDBValues.MDBV_TIPO + ", " + TransportsDBValues.MDBV_TEC_CODE;
		
		return query;
	}
	
	public static final String MDBV_POS_POS_MATERIAL_DEVOLVIDO_BV_ID = "POS_MATERIAL_DEVOLVIDO_BV_ID";
	public static final String MDBV_TEC_ID = "TEC_ID";
	public static final String MDBV_TEC_CODE = "TEC_CODE";
	public static final String MDBV_TEC_NAME = "TEC_NAME";
	public static final String MDBV_NUM_LINES = "NUM_LINES";
	public static final String MDBV_TOTAL_AMOUNT = "TOTAL_AMOUNT";
	public static final String MDBV_TIPO = "TIPO";

	/**
	 * Local table read by getMaterialDevolvidoBVQuery.
	 */
	public static final String MATERIAL_DEVOLVIDO_BV_TABLENAME = "POS_MATERIAL_DEVOLVIDO_BV";

	/**
	 * TIPO defaults to '', and an empty type never produces a filter, so rows inserted without a
	 * type are returned only by calls that apply no type filter.
	 */
	public static final String CREATE_MATERIAL_DEVOLVIDO_BV_TABLE = "create table " +
			TransportsDBValues.MATERIAL_DEVOLVIDO_BV_TABLENAME + " " +
			"(" + TransportsDBValues.MDBV_POS_POS_MATERIAL_DEVOLVIDO_BV_ID + " integer primary key autoincrement, " +
			TransportsDBValues.MDBV_TEC_ID + " integer default 0, " +
			TransportsDBValues.MDBV_TEC_CODE + " text default '', " +
			TransportsDBValues.MDBV_TEC_NAME + " text default '', " +
			TransportsDBValues.MDBV_TOTAL_AMOUNT + " double default 0.0, " +
			TransportsDBValues.MDBV_NUM_LINES + " integer default 0, " +
			TransportsDBValues.MDBV_TIPO + " text default '', " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Line counterpart with nine columns: key, ID_LN, product id, code and name, AMOUNT, SERIAL,
	 * TIPO and TEC_ID. It uses the same filter rules as the summary query and sorts by TIPO,
	 * TEC_ID, then PROD_CODE, which keeps one technician's lines of a type together.
	 */
	public static String getMaterialDevolvidoBVLnQuery(String type, int tecID) {
		String query = "select " + TransportsDBValues.MDBVLN_POS_POS_MATERIAL_DEVOLVIDO_BV_LN_ID +
					", " + TransportsDBValues.MDBVLN_ID_LN + 
					", " + TransportsDBValues.MDBVLN_PROD_ID + 
					", " + TransportsDBValues.MDBVLN_PROD_CODE +
					", " + TransportsDBValues.MDBVLN_PROD_NAME + 
					", " + TransportsDBValues.MDBVLN_AMOUNT +
					", " + TransportsDBValues.MDBVLN_SERIAL +
					", " + TransportsDBValues.MDBVLN_TIPO +
					", " + TransportsDBValues.MDBVLN_TEC_ID + " "
					+ " from " + MATERIAL_DEVOLVIDO_BV_LN_TABLENAME;
		
		if (type != null && type.length() > 0)
			query += " where TRIM(" + TransportsDBValues.MDBVLN_TIPO + ") = TRIM('" + type.replace("'", "''") + "') ";
		
		if (tecID > 0) {
			if (type != null && type.length() > 0)
				query += " and " + TransportsDBValues.MDBVLN_TEC_ID + " = " + tecID;
			else
				query += " where " + TransportsDBValues.MDBVLN_TEC_ID + " = " + tecID;
		}
		
		query += " order by " + TransportsDBValues.MDBVLN_TIPO + ", " + TransportsDBValues.MDBVLN_TEC_ID + ", " + TransportsDBValues.MDBVLN_PROD_CODE;
		
		return query;
	}
	
	public static final String MDBVLN_POS_POS_MATERIAL_DEVOLVIDO_BV_LN_ID = "POS_MATERIAL_DEVOLVIDO_BV_LN_ID";
	public static final String MDBVLN_ID_LN = "ID_LN";
	public static final String MDBVLN_PROD_ID = "PROD_ID";
	public static final String MDBVLN_PROD_CODE = "PROD_CODE";
	public static final String MDBVLN_PROD_NAME = "PROD_NAME";
	public static final String MDBVLN_AMOUNT = "AMOUNT";
	public static final String MDBVLN_SERIAL = "SERIAL";
	public static final String MDBVLN_TIPO = "TIPO";
	public static final String MDBVLN_TEC_ID = "TEC_ID";

	/**
	 * Local table read by getMaterialDevolvidoBVLnQuery.
	 */
	public static final String MATERIAL_DEVOLVIDO_BV_LN_TABLENAME = "POS_MATERIAL_DEVOLVIDO_BV_LN";

	/**
	 * AMOUNT is a double here, unlike the text MATERIAL_AMOUNT of the reverse, return and defect
	 * line tables.
	 */
	public static final String CREATE_MATERIAL_DEVOLVIDO_BV_LN_TABLE = "create table " +
			TransportsDBValues.MATERIAL_DEVOLVIDO_BV_LN_TABLENAME + " " +
			"(" + TransportsDBValues.MDBVLN_POS_POS_MATERIAL_DEVOLVIDO_BV_LN_ID + " integer primary key autoincrement, " +
			TransportsDBValues.MDBVLN_PROD_ID + " integer default 0, " +
			TransportsDBValues.MDBVLN_PROD_CODE + " text default '', " +
			TransportsDBValues.MDBVLN_PROD_NAME + " text default '', " +
			TransportsDBValues.MDBVLN_AMOUNT + " double default 0.0, " +
			TransportsDBValues.MDBVLN_ID_LN + " integer default 0, " +
			TransportsDBValues.MDBVLN_SERIAL + " text default '', " + 
			TransportsDBValues.MDBVLN_TIPO + " text default '', " +
			TransportsDBValues.MDBVLN_TEC_ID + " integer default 0, " +
			"SYNC_OK integer default 1)";
	
	/**
	 * Builds the stock select, 21 columns in the order getCompleteConferenteStock reads them. A
	 * productID above zero keeps the rows of that MATERIAL_ID; otherwise every stock row is
	 * returned, unsorted.
	 */
	public static String getStockConferenteQuery(int productID) {
		String query = "select " + STK_POS_STOCKS_ID +
					", " + STK_MATERIAL_ID + 
					", " + STK_CODE_MATERIAL + 
					", " + STK_MATERIAL + 
					", " + STK_AENTREGAR + 
					", " + STK_DIVERGENCIAS + 
					", " + STK_REVERSA +
					", " + STK_DEFEITOS +
					", " + STK_DEVOLUCOES +
					", " + STK_UN + 
					
					", " + STK_ID_DEPOSITO + 
					", " + STK_ID_CENTRO +
					", " + STK_ID_EMPRESA + 
					", " + STK_DEPOSITO +
					", " + STK_CENTRO +
					", " + STK_EMPRESA +
					", " + STK_EMTRANSITO +
					", " + STK_SEGMENTO + 
					", " + STK_SUBSEGMENTO + 
					", " + STK_ID_SEGMENTO + 
					", " + STK_ID_SUBSEGMENTO + " " +
					
					" from " + STOCKS_TABLENAME;
		
		if (productID > 0)
			query += " where " + TransportsDBValues.STK_MATERIAL_ID + " = " + productID;
		
		return query;
	}
	
	/**
	 * Maps a getStockConferenteQuery row. From position 16 on its order differs from
	 * getCompleteItem: EMTRANSITO comes first, then the segment names at 17 and 18 and the segment
	 * ids at 19 and 20, so the two mappers cannot be swapped.
	 */
	public static Stocks getCompleteConferenteStock(Cursor c) {
		Stocks stocks = new Stocks();
		stocks.setDbID(c.getInt(0));
		stocks.setMaterialID(c.getInt(1));
		stocks.setMaterialCode(c.getString(2));
		stocks.setMaterialName(c.getString(3));
		stocks.setAentregar(c.getDouble(4));
		stocks.setDivergencias(c.getDouble(5));
		stocks.setReversa(c.getDouble(6));
		stocks.setDefeitos(c.getDouble(7));
		stocks.setDevolucoes(c.getDouble(8));
		stocks.setUn(c.getString(9));
		stocks.setDepositoID(c.getInt(10));
		stocks.setCentroID(c.getInt(11));
		stocks.setEmpresaID(c.getInt(12));
		stocks.setDeposito(c.getString(13));
		stocks.setCentro(c.getString(14));
		stocks.setEmpresa(c.getString(15));
		stocks.setEmtransito(c.getDouble(16));
		stocks.setSegmento(c.getString(17));
		stocks.setSubSegmento(c.getString(18));
		stocks.setSegmentoID(c.getInt(19));
		stocks.setSubsegmentoID(c.getInt(20));
		return stocks;
	}
	
	/**
	 * Stock column names. The warehouse and segment names are also used by getItemsQuery to select
	 * the item columns of the same name.
	 */
	public static final String STK_POS_STOCKS_ID = "POS_STOCKS_ID";
	public static final String STK_MATERIAL_ID = "MATERIAL_ID";
	public static final String STK_CODE_MATERIAL = "CODE_MATERIAL";
	public static final String STK_MATERIAL = "MATERIAL";
	public static final String STK_AENTREGAR = "AENTREGAR";
	public static final String STK_DIVERGENCIAS = "DIVERGENCIAS";
	public static final String STK_REVERSA = "REVERSA";
	public static final String STK_DEFEITOS = "DEFEITOS";
	public static final String STK_DEVOLUCOES = "DEVOLUCOES";
	public static final String STK_UN = "UN";
	public static final String STK_EMTRANSITO = "EMTRANSITO";
	
	public static final String STK_DEPOSITO = "DEPOSITO";
	public static final String STK_CENTRO = "CENTRO";
	public static final String STK_EMPRESA = "EMPRESA";

	public static final String STK_ID_DEPOSITO = "ID_DEPOSITO";
	public static final String STK_ID_CENTRO = "ID_CENTRO";
	public static final String STK_ID_EMPRESA = "ID_EMPRESA";
	
	public static final String STK_ID_SEGMENTO = "ID_SEGMENTO";
	public static final String STK_ID_SUBSEGMENTO = "ID_SUBSEGMENTO";
	public static final String STK_SEGMENTO = "SEGMENTO";
	public static final String STK_SUBSEGMENTO = "SUBSEGMENTO";
	
	/**
	 * Local table read by getStockConferenteQuery.
	 */
	public static final String STOCKS_TABLENAME = "POS_STOCKS";
	
	/**
	 * The amount columns are doubles defaulting to 0.0, and UN defaults to ''.
	 */
	public static final String CREATE_STOCKS_TABLE = "create table " +
			TransportsDBValues.STOCKS_TABLENAME + " " +
			"(" + TransportsDBValues.STK_POS_STOCKS_ID + " integer primary key autoincrement, " +
			TransportsDBValues.STK_MATERIAL_ID + " integer default 0, " + 
			TransportsDBValues.STK_CODE_MATERIAL + " text default '', " + 
			TransportsDBValues.STK_MATERIAL + " text default '', " +
			TransportsDBValues.STK_AENTREGAR + " double default 0.0, " + 
			TransportsDBValues.STK_DIVERGENCIAS + " double default 0.0, " +
			TransportsDBValues.STK_REVERSA + " double default 0.0, " + 
			TransportsDBValues.STK_DEFEITOS + " double default 0.0, " +
			TransportsDBValues.STK_DEVOLUCOES + " double default 0.0, " +
			TransportsDBValues.STK_UN + " text default '', " + 
			"SYNC_OK integer default 1)";
	
	/**
	 * Builds the technician list of the entrega conferente tables, six columns in
	 * getCompleteEntregaConferenteTecnicos order, limited to one TEC_ID when tecID is above zero
	 * and sorted by TEC_CODE.
	 */
	public static String getTecMaterialEntregarConferenteQuery(int tecID) {
		String query = "select " + TransportsDBValues.ECT_POS_ENTREGA_CONFERENTE_TECNICOS_ID + ", " +
					TransportsDBValues.ECT_TEC_ID + ", " +
					TransportsDBValues.ECT_TEC_CODE + ", " +
					TransportsDBValues.ECT_TEC + ", " +
					TransportsDBValues.ECT_ID_ARMORIGEM + ", " +
					TransportsDBValues.ECT_ID_ARMDESTINO + " "
					+ " from " + ENTREGA_CONFERENTE_TECNICOS_TABLENAME ;
		
		if (tecID > 0)
			query += " where " + TransportsDBValues.ECT_TEC_ID + " = " + tecID;
		
		query += " order by " + TransportsDBValues.ECT_TEC_CODE;
		return query;
	}
	
	/**
	 * Builds the material select, 13 columns in getCompleteEntregaConferenteMateriais order,
	 * sorted by TIPO then PROD_CODE. type must not be null, since equalsIgnoreCase is called on
	 * it; only the empty string turns the type filter off. Unlike the devolvido queries, the type
	 * is compared exactly, without trimming.
	 */
	public static String getMaterialsEntregaConferente(int tecID, String type) {
		String query = "select " + TransportsDBValues.ECM_POS_ENTREGA_CONFERENTE_MATERIAL_ID + ", " +
				TransportsDBValues.ECM_PROD_ID + ", " +
				TransportsDBValues.ECM_PROD_CODE + ", " +
				TransportsDBValues.ECM_PROD + ", " +
				TransportsDBValues.ECM_QTD + ", " +
				TransportsDBValues.ECM_TIPO + ", " +
				TransportsDBValues.ECM_SERIAL_ID + ", " +
				TransportsDBValues.ECM_SERIAL + ", " +
				TransportsDBValues.ECM_OP_ID + ", " +
				TransportsDBValues.ECM_TEC_ID + ", " +
				TransportsDBValues.ECM_TEC_CODE + ", " +
				TransportsDBValues.ECM_TEC + ", " +
				TransportsDBValues.ECM_UN + " "
				+ " from " + ENTREGA_CONFERENTE_MATERIAL_TABLENAME ;
	
		if (!type.equalsIgnoreCase("")) {
			// Type 'D' with tecID 3 gives where TIPO = 'D' and TEC_ID = 3; type '' with tecID 3
			// gives where TEC_ID = 3; both empty return every row. A type made only of spaces is
			// not empty, so it filters on those spaces.
			query += " where " + TransportsDBValues.ECM_TIPO + " = '" + type.replace("'", "''") + "' ";
			if (tecID > 0)
				query += " and " + TransportsDBValues.ECM_TEC_ID + " = " + tecID;
		} else {
			if (tecID > 0)
			query += " where " + TransportsDBValues.ECM_TEC_ID + " = " + tecID;
		}
		
		query += " order by " + TransportsDBValues.ECM_TIPO +
				", " + TransportsDBValues.ECM_PROD_CODE; 
		return query;	
	}
	
	/**
	 * Maps a getMaterialsEntregaConferente row: the quantity is a double, SERIAL_ID an int, the
	 * technician columns sit at 9 to 11, and UN comes last at 12.
	 */
	public static EntregaConferenteMateriais getCompleteEntregaConferenteMateriais(Cursor c) {
		EntregaConferenteMateriais materiais = new EntregaConferenteMateriais();
		materiais.setDbID(c.getInt(0));
		materiais.setProdID(c.getInt(1));
		materiais.setProdCode(c.getString(2));
		materiais.setProd(c.getString(3));
		materiais.setQtd(c.getDouble(4));
		materiais.setTipo(c.getString(5));
		materiais.setSerialID(c.getInt(6));
		materiais.setSerial(c.getString(7));
		materiais.setOpID(c.getInt(8));
		materiais.setTecID(c.getInt(9));
		materiais.setTecCode(c.getString(10));
		materiais.setTec(c.getString(11));
		materiais.setUn(c.getString(12));
		return materiais;
	}
	
	/**
	 * Maps a getTecMaterialEntregarConferenteQuery row, with ID_ARMORIGEM and ID_ARMDESTINO at
	 * positions 4 and 5.
	 */
	public static EntregaConferenteTecnicos getCompleteEntregaConferenteTecnicos(Cursor c) {
		EntregaConferenteTecnicos tecnicos = new EntregaConferenteTecnicos();
		tecnicos.setDbID(c.getInt(0));
		tecnicos.setTecID(c.getInt(1));
		tecnicos.setTecCode(c.getString(2));
		tecnicos.setTec(c.getString(3));
		tecnicos.setIdArmOrigem(c.getInt(4));
		tecnicos.setIdArmDestino(c.getInt(5));
		return tecnicos;
	}

	/**
	 * Returns the single column TIPO of the material table, deduplicated, with the same null
	 * precondition and filter rules as getMaterialsEntregaConferente. With a non-empty type the
	 * result has at most one row, holding that type itself.
	 */
	public static String getDistinctTypeByTecIDEntregaConferente(int tecID, String type) {
		String query = "select distinct " + TransportsDBValues.ECM_TIPO + " "
				+ " from " + ENTREGA_CONFERENTE_MATERIAL_TABLENAME ;
		
		if (!type.equalsIgnoreCase("")) {
			query += " where " + TransportsDBValues.ECM_TIPO + " = '" + type.replace("'", "''") + "' ";
			if (tecID > 0)
				query += " and " + TransportsDBValues.ECM_TEC_ID + " = " + tecID;
		} else {
			if (tecID > 0)
			query += " where " + TransportsDBValues.ECM_TEC_ID + " = " + tecID;
		}
		
		return query;	
	}
	
	/**
	 * Counts the distinct TEC_CODE values among the material rows of one TIPO and returns one row
	 * holding one number; an empty TEC_CODE counts as one code. String.valueOf turns a null tipo
	 * into the text null, so the filter then becomes TIPO = 'null' instead of throwing.
	 */
	public static String getDistinctTecMaterialEntregarConferenteQuery(String tipo) {
		String query = "select count(distinct " + TransportsDBValues.ECM_TEC_CODE + ") "
					+ " from " + ENTREGA_CONFERENTE_MATERIAL_TABLENAME ;
		query += " where " + TransportsDBValues.ECM_TIPO + " = '" + String.valueOf(tipo).replace("'", "''") + "' ";
		return query;
	}
	
	/**
	 * Column names of POS_ENTREGA_CONFERENTE_MATERIAL, selected in a different order from the one
	 * declared in the create statement.
	 */
	public static final String ECM_POS_ENTREGA_CONFERENTE_MATERIAL_ID = "POS_ENTREGA_CONFERENTE_MATERIAL_ID";
	public static final String ECM_PROD_ID = "PROD_ID";
	public static final String ECM_PROD_CODE = "PROD_CODE";
	public static final String ECM_PROD = "PROD";
	public static final String ECM_QTD = "QTD";
	public static final String ECM_TIPO = "TIPO";
	public static final String ECM_SERIAL_ID = "SERIAL_ID"; 
	public static final String ECM_SERIAL = "SERIAL";
	public static final String ECM_OP_ID = "OP_ID";
	public static final String ECM_TEC_ID = "TEC_ID";
	public static final String ECM_TEC_CODE = "TEC_CODE";
	public static final String ECM_TEC = "TEC";
	public static final String ECM_UN = "UN";
	
	/**
	 * Local table read by the three material queries and the distinct-count query.
	 */
	public static final String ENTREGA_CONFERENTE_MATERIAL_TABLENAME = "POS_ENTREGA_CONFERENTE_MATERIAL";
	
	/**
	 * TIPO defaults to '', and each row carries its technician's id, code and name beside the
	 * product, so one technician appears on many rows; the distinct-count query therefore counts
	 * TEC_CODE values rather than rows.
	 */
	public static final String CREATE_ENTREGA_CONFERENTE_MATERIAL_TABLE = "create table " +
		TransportsDBValues.ENTREGA_CONFERENTE_MATERIAL_TABLENAME + " " +
		"(" + TransportsDBValues.ECM_POS_ENTREGA_CONFERENTE_MATERIAL_ID + " integer primary key autoincrement, " +
		TransportsDBValues.ECM_OP_ID + " integer default 0, " + 
		TransportsDBValues.ECM_TEC_ID + " integer default 0, " +
		TransportsDBValues.ECM_TEC_CODE + " text default '', " +
		TransportsDBValues.ECM_TEC + " text default '', " +
		TransportsDBValues.ECM_PROD_ID + " integer default 0, " + 
		TransportsDBValues.ECM_PROD_CODE + " text default '', " +
		TransportsDBValues.ECM_PROD + " text default '', " +
		TransportsDBValues.ECM_QTD + " double default 0.0, " +
		TransportsDBValues.ECM_TIPO + " text default '', " +
		TransportsDBValues.ECM_SERIAL_ID + " integer default 0, " +
		TransportsDBValues.ECM_SERIAL + " text default '', " +
		TransportsDBValues.ECM_UN + " text default '', " +
		"SYNC_OK integer default 1)";
	
	/**
	 * Column names of POS_ENTREGA_CONFERENTE_TECNICOS, one row per technician entry.
	 */
	public static final String ECT_POS_ENTREGA_CONFERENTE_TECNICOS_ID = "POS_ENTREGA_CONFERENTE_TECNICOS_ID";
	public static final String ECT_TEC_ID = "TEC_ID";
	public static final String ECT_TEC_CODE = "TEC_CODE";
	public static final String ECT_TEC = "TEC";
	public static final String ECT_ID_ARMORIGEM = "ID_ARMORIGEM";
	public static final String ECT_ID_ARMDESTINO = "ID_ARMDESTINO";
	
	public static final String ENTREGA_CONFERENTE_TECNICOS_TABLENAME = "POS_ENTREGA_CONFERENTE_TECNICOS";
	
	/**
	 * TEC_ID, ID_ARMORIGEM and ID_ARMDESTINO default to 0, and the code and name columns default
	 * to ''.
	 */
	public static final String CREATE_ENTREGA_CONFERENTE_TECNICOS_TABLE = "create table " +
		TransportsDBValues.ENTREGA_CONFERENTE_TECNICOS_TABLENAME + " " +
		"(" + TransportsDBValues.ECT_POS_ENTREGA_CONFERENTE_TECNICOS_ID + " integer primary key autoincrement, " +
		TransportsDBValues.ECT_TEC_ID + " integer default 0, " + 
		TransportsDBValues.ECT_TEC_CODE + " text default '', " +
		TransportsDBValues.ECT_TEC + " text default '', " +
		TransportsDBValues.ECT_ID_ARMORIGEM + " integer default 0, " +
		TransportsDBValues.ECT_ID_ARMDESTINO + " integer default 0, " +
		"SYNC_OK integer default 1)";
}
