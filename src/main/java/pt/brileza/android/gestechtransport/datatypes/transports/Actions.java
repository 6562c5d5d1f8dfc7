/*
 * Holds one record of fifteen private values: two int IDs, eleven strings and two GPS doubles.
 * They are filled either all at once through the full constructor or one at a time through
 * setters, and read back through the matching getters. No method validates, converts or derives
 * anything; each setter stores its argument and each getter returns it as stored. The class does
 * not implement Serializable, so it cannot be written by Java serialization the way most classes
 * beside it can.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

public class Actions {

	private int dbID, salesupID;
	private String stopName, stopAddress1, stopAddress2, packagingType, merchandiseType, originDocument, document,
			barcode, actionName, status, date;
	private double gpsLat, gpsLog;

	/**
	 * The no-argument form leaves both ints and both doubles at 0 and every string at null, so a
	 * caller using it must set, through the setters, whatever it later reads.
	 */
	public Actions() {
	}

	/**
	 * Arguments are positional, with eleven strings between the two ints and the two doubles, so
	 * swapping two string arguments still compiles and stores each value in the wrong field.
	 */
	public Actions(int dbID, int salesupID, String stopName, String stopAddress1, String stopAddress2,
			String packagingType, String merchandiseType, String originDocument, String document, String barcode,
			String actionName, String status, String date, double gpsLat, double gpsLog) {
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.stopName = stopName;
		this.stopAddress1 = stopAddress1;
		this.stopAddress2 = stopAddress2;
		this.packagingType = packagingType;
		this.merchandiseType = merchandiseType;
		this.originDocument = originDocument;
		this.document = document;
		this.barcode = barcode;
		this.actionName = actionName;
		this.status = status;
		// date is kept as plain text with no format check, so any sorting or parsing depends on
		// the exact string the caller supplied.
		this.date = date;
		// gpsLat comes before gpsLog in the argument list, and a reversed pair is stored exactly
		// as given, without detection.
		this.gpsLat = gpsLat;
		this.gpsLog = gpsLog;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getStopAddress1() {
		return stopAddress1;
	}

	public void setStopAddress1(String stopAddress1) {
		this.stopAddress1 = stopAddress1;
	}

	public String getStopAddress2() {
		return stopAddress2;
	}

	public void setStopAddress2(String stopAddress2) {
		this.stopAddress2 = stopAddress2;
	}

	public String getPackagingType() {
		return packagingType;
	}

	public void setPackagingType(String packagingType) {
		this.packagingType = packagingType;
	}

	public String getMerchandiseType() {
		return merchandiseType;
	}

	public void setMerchandiseType(String merchandiseType) {
		this.merchandiseType = merchandiseType;
	}

	public String getOriginDocument() {
		return originDocument;
	}

	public void setOriginDocument(String originDocument) {
		this.originDocument = originDocument;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public double getGpsLog() {
		return gpsLog;
	}

	public void setGpsLog(double gpsLog) {
		this.gpsLog = gpsLog;
	}

}
