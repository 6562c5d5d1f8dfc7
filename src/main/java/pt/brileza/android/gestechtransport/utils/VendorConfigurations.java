/*
 * Keeps one process-wide object of mutable settings: the login URL and the license holder,
 * operator, warehouse, driver and logistic base details. The single instance is created when the
 * class initializes, and getInstance and getConfigs both return it, so every caller reads and
 * writes the same fields. Accessors store and return values unchanged with no validation; String
 * fields read null and int fields 0 until set. No field is synchronized or volatile, so a value
 * written on one thread is only guaranteed visible on another after some synchronizing step
 * between the two.
 */
package pt.brileza.android.gestechtransport.utils;

public class VendorConfigurations {
	private static final String TAG = "VendorConfigurations";

	/**
	 * Created during class initialization, which the JVM runs once per class loader under its own
	 * lock, so no lazy null check is needed and every caller receives this object.
	 */
	private static VendorConfigurations configs = new VendorConfigurations();

	private String loginUrl;

	private String username;
	private String password;
	private String store;
	
	/** LICENSE configuration */
	
	private String entityName;
	private String licName;
	private String licName2;
	private String licAddress1;
	private String licAddress2;
	private String licAddress3;
	private String licPhone;
	private String licNIF;
	
	/** Operator(ID settings data) */
	
	private int operatorID;
	private String operatorName;
	private String opEmail;
	private String opPhone;
	private String opMobilePhone;
	private String opNotes;
	
	/** Base information */
	private String warehouseCode;
	/**
	 * Defaults to 0, so an unset warehouse reads the same as one set to 0; driverID,
	 * driverLogisticBaseID and logisticBaseID behave the same way.
	 */
	private int warehouseID;
	
	private String driverCode;
	private String driverName;
	private String driverNotes;
	private int driverID;
	/**
	 * Kept apart from logisticBaseID: setting either one leaves the other unchanged, so both must
	 * be set if they are meant to match.
	 */
	private int driverLogisticBaseID;
	
	/** Logistic base Settings */
	private int logisticBaseID;
	private String logisticBaseCode;
	private String logisticBaseName;	
	private String logisticBaseAddress;
	private String logisticBasePostalCode;
	private String logisticBaseCity;
	private String logisticBaseFederalUnity;
	private String logisticBaseNif;
	private String logisticBasePhone1;
	private String logisticBasePhone2;
	private String logisticBaseFax;
	private String logisticBaseEmail;
	private String logisticBaseContact1;
	private String logisticBaseContact2;
	private String logisticBaseObs;
	
	/**
	 * Private, so configs stays the only instance this class creates.
	 */
	private VendorConfigurations()
	{
		/* Nothing to do */
	}
	
	/**
	 * Returns the same object as getConfigs; either method gives access to the shared state.
	 */
	public static VendorConfigurations getInstance()
	{
		return configs;
	}
	
	
	/**
	 * Never returns null, because configs is assigned at class initialization and this class never
	 * reassigns it.
	 */
	public static VendorConfigurations getConfigs() {
		return configs;
	}
	
	
	public String getLoginUrl() {
		return loginUrl;
	}

	/**
	 * Stored as given: null, an empty string, or a URL with or without a trailing slash is kept
	 * unchanged and returned by getLoginUrl.
	 */
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	

	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * The operator fields are independent, so changing the name leaves the e-mail, phones and
	 * notes holding their earlier values; a new operator needs each setter called.
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOpEmail() {
		return opEmail;
	}

	public void setOpEmail(String opEmail) {
		this.opEmail = opEmail;
	}

	public String getOpPhone() {
		return opPhone;
	}

	public void setOpPhone(String opPhone) {
		this.opPhone = opPhone;
	}

	public String getOpMobilePhone() {
		return opMobilePhone;
	}

	public void setOpMobilePhone(String opMobilePhone) {
		this.opMobilePhone = opMobilePhone;
	}
	
	public String getWarehouseCode() {
		return warehouseCode;
	}
	
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public int getWarehouseID() {
		return warehouseID;
	}

	/**
	 * Accepts any int, including negatives, with no range check.
	 */
	public void setWarehouseID(int warehouseID) {
		this.warehouseID = warehouseID;
	}

	/**
	 * The entity's name, as text; it reads null until set.
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * Overwrites any earlier name; passing null makes getEntityName read null again.
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getLicName() {
		return licName;
	}

	public void setLicName(String licName) {
		this.licName = licName;
	}

	public String getLicName2() {
		return licName2;
	}

	public void setLicName2(String licName2) {
		this.licName2 = licName2;
	}

	public String getLicAddress1() {
		return licAddress1;
	}

	/**
	 * The three license address lines are stored separately, and nothing here joins them, so code
	 * that shows a full address has to combine them itself.
	 */
	public void setLicAddress1(String licAddress1) {
		this.licAddress1 = licAddress1;
	}

	public String getLicAddress2() {
		return licAddress2;
	}

	public void setLicAddress2(String licAddress2) {
		this.licAddress2 = licAddress2;
	}

	public String getLicAddress3() {
		return licAddress3;
	}

	public void setLicAddress3(String licAddress3) {
		this.licAddress3 = licAddress3;
	}

	public String getLicPhone() {
		return licPhone;
	}

	public void setLicPhone(String licPhone) {
		this.licPhone = licPhone;
	}

	/**
	 * Kept separate from logisticBaseNif; setting one does not change the other.
	 */
	public String getLicNIF() {
		return licNIF;
	}

	public void setLicNIF(String licNIF) {
		this.licNIF = licNIF;
	}

	public String getOpNotes() {
		return opNotes;
	}

	public void setOpNotes(String opNotes) {
		this.opNotes = opNotes;
	}

	public int getDriverID() {
		return driverID;
	}



	/**
	 * Driver fields, like the operator ones, are set one at a time, and no method here resets them
	 * together.
	 */
	public void setDriverID(int driverID) {
		this.driverID = driverID;
	}



	public String getDriverCode() {
		return driverCode;
	}



	public void setDriverCode(String driverCode) {
		this.driverCode = driverCode;
	}



	public String getDriverName() {
		return driverName;
	}



	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}



	public int getDriverLogisticBaseID() {
		return driverLogisticBaseID;
	}



	public void setDriverLogisticBaseID(int driverLogisticBaseID) {
		this.driverLogisticBaseID = driverLogisticBaseID;
	}



	public String getDriverNotes() {
		return driverNotes;
	}



	public void setDriverNotes(String driverNotes) {
		this.driverNotes = driverNotes;
	}



	/**
	 * Reads 0 until setLogisticBaseID is called.
	 */
	public int getLogisticBaseID() {
		return logisticBaseID;
	}



	public void setLogisticBaseID(int logisticBaseID) {
		this.logisticBaseID = logisticBaseID;
	}



	public String getLogisticBaseCode() {
		return logisticBaseCode;
	}



	public void setLogisticBaseCode(String logisticBaseCode) {
		this.logisticBaseCode = logisticBaseCode;
	}



	public String getLogisticBaseName() {
		return logisticBaseName;
	}



	public void setLogisticBaseName(String logisticBaseName) {
		this.logisticBaseName = logisticBaseName;
	}



	public String getLogisticBaseAddress() {
		return logisticBaseAddress;
	}



	public void setLogisticBaseAddress(String logisticBaseAddress) {
		this.logisticBaseAddress = logisticBaseAddress;
	}



	public String getLogisticBasePostalCode() {
		return logisticBasePostalCode;
	}



	public void setLogisticBasePostalCode(String logisticBasePostalCode) {
		this.logisticBasePostalCode = logisticBasePostalCode;
	}



	public String getLogisticBaseCity() {
		return logisticBaseCity;
	}



	public void setLogisticBaseCity(String logisticBaseCity) {
		this.logisticBaseCity = logisticBaseCity;
	}



	public String getLogisticBaseFederalUnity() {
		return logisticBaseFederalUnity;
	}



	public void setLogisticBaseFederalUnity(String logisticBaseFederalUnity) {
		this.logisticBaseFederalUnity = logisticBaseFederalUnity;
	}



	public String getLogisticBaseNif() {
		return logisticBaseNif;
	}



	public void setLogisticBaseNif(String logisticBaseNif) {
		this.logisticBaseNif = logisticBaseNif;
	}



	public String getLogisticBasePhone1() {
		return logisticBasePhone1;
	}



	/**
	 * Phone1, Phone2 and Fax are independent strings with no format check; any text, including
	 * null, is kept.
	 */
	public void setLogisticBasePhone1(String logisticBasePhone1) {
		this.logisticBasePhone1 = logisticBasePhone1;
	}



	public String getLogisticBasePhone2() {
		return logisticBasePhone2;
	}



	public void setLogisticBasePhone2(String logisticBasePhone2) {
		this.logisticBasePhone2 = logisticBasePhone2;
	}



	public String getLogisticBaseFax() {
		return logisticBaseFax;
	}



	public void setLogisticBaseFax(String logisticBaseFax) {
		this.logisticBaseFax = logisticBaseFax;
	}



	public String getLogisticBaseEmail() {
		return logisticBaseEmail;
	}



	public void setLogisticBaseEmail(String logisticBaseEmail) {
		this.logisticBaseEmail = logisticBaseEmail;
	}



	public String getLogisticBaseContact1() {
		return logisticBaseContact1;
	}



	/**
	 * Contact1 and Contact2 are stored apart; setting one leaves the other as it was.
	 */
	public void setLogisticBaseContact1(String logisticBaseContact1) {
		this.logisticBaseContact1 = logisticBaseContact1;
	}



	public String getLogisticBaseContact2() {
		return logisticBaseContact2;
	}



	public void setLogisticBaseContact2(String logisticBaseContact2) {
		this.logisticBaseContact2 = logisticBaseContact2;
	}



	public String getLogisticBaseObs() {
		return logisticBaseObs;
	}



	/**
	 * Like every setter here, it replaces the field on the single shared instance, so every later
	 * caller of getInstance or getConfigs sees the new value.
	 */
	public void setLogisticBaseObs(String logisticBaseObs) {
		this.logisticBaseObs = logisticBaseObs;
	}

	
}
