/*
 * Holds one transport record as a flat, mutable, serializable value object. Besides its own
 * identifiers, quantities, costs, dates and vehicle details, each instance also carries copies of
 * the related type, status, customer, op, route and transporter data. Values go in either all at
 * once through the all-arguments constructor or one by one through the setters, and come out
 * through the matching getters. Nothing is computed, validated or cross-checked between fields. It
 * implements Serializable with a fixed serialVersionUID, so the field names and types are part of
 * any Java-serialized form of an instance.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

/**
 * Class for managing the transports.
 */
public class Transport implements Serializable {

    /**
     * Class version.
     */
    private static final long serialVersionUID = 6808512152259816798L;

    /**
     * Kept apart from salesupID and transSalesupID, and the class never links the three, so each
     * must be set on its own. An instance built with the no-argument constructor reports 0 here
     * until setDbID is called.
     */
    private int dbID;
    /**
     * Independent of transSalesupID further down. Setting one leaves the other unchanged, so
     * getSalesupID and getTransSalesupID can return different numbers.
     */
    private int salesupID;
    private String transCode;
    private String transName;
    /**
     * Dates and hours in this class are plain strings, so nothing here parses them or checks their
     * format. Any format rule belongs to the code that fills and reads them, and an empty or null
     * value is stored as given.
     */
    private String transDate;
    private String transNotes;
    /**
     * The car and driver text values sit beside transCarID, transCarPlate, transPlate,
     * transDriverName and driverID. This class keeps none of them in step with another, so
     * changing the car here does not touch the car ID or either plate.
     */
    private String transCar;
    private String transDriver;
    /**
     * The trans...ID ints are stored exactly as given. The embedded typeID, transporterID and
     * similar fields further down are separate, so transTypeID and typeID can hold different
     * numbers if a caller sets only one of them.
     */
    private int transRouteID;
    private int transTransporterID;
    private int transTypeID;
    private int transOriginID;
    private int transDestinationID;
    /**
     * Counts are plain ints with no bound enforced. Negative values are accepted, and each
     * defaults to 0 when the no-argument constructor is used.
     */
    private int transRequestsNr;
    /**
     * Weights, volumes, distances and money amounts are doubles, so decimals carry binary
     * rounding: 0.1 plus 0.2 gives 0.30000000000000004. Totals or equality checks built from these
     * getters must allow for that.
     */
    private double transKgs;
    private double transVolume;
    private int transPallets;
    private int transCustomersNr;
    private int transStopsNr;
    /**
     * Stored separately from transDepartureKms and transArrivalKms, and never derived from them.
     * With departure 1200.0 and arrival 1350.5, this field still holds whatever was set, not
     * 150.5.
     */
    private double transDistance;
    private double transMerchandiseValue;
    private double transInsuranceValue;
    private double transOccupancyValue;
    private double transBaseCost;
    private double transExtrasCost;
    private double transTaxesCost;
    /**
     * Not computed from the base, extras and taxes costs in this class. With base 100.0, extras
     * 20.0 and taxes 23.0, this field keeps its own set value rather than 143.0, so any sum must
     * be done and stored by the caller.
     */
    private double transTransportCost;
    private double transEmptyCost;
    /**
     * Exposed through isTransPriority. Like every boolean here, it defaults to false on a fresh
     * no-argument instance.
     */
    private boolean transPriority;
    private String transRequester;
    private double transClaimantArea;
    private double transPreferentialArea;
    private int transReasonID;
    /**
     * transExpectedDate, transExpectedHour and transCutDate are three independent strings. Nothing
     * combines the date and hour or compares them with transDate.
     */
    private String transExpectedDate;
    private String transExpectedHour;
    private String transCutDate;
    /**
     * A separate field from transPlate declared near the end. Both hold a plate string, and
     * neither setter updates the other.
     */
    private String transCarPlate;
    private String transDriverName;
    /**
     * Departure and arrival readings are independent doubles. The class does not require arrival
     * to be at least departure.
     */
    private double transDepartureKms;
    private double transArrivalKms;
    /**
     * Held as an int code rather than a reference or name, so its meaning depends on the code that
     * sets it.
     */
    private int transLogisticsBase;
    private int transCarID;

    /**
     * The type group is copied into the transport record and is not tied to transTypeID. If a
     * caller updates one, it must update the other itself.
     */
    private int typeID;
    private String typeCode;
    private String typeName;
    private String typeNotes;

    /**
     * In the status group, finished and success are independent flags. Any combination can be
     * stored, including success true with finished false.
     */
    private int statusID;
    private String statusCode;
    private String statusName;
    private String statusNotes;
    private boolean finished;
    private boolean success;

    /**
     * The customer group is stored inline, so a change to the same customer elsewhere is not
     * reflected here until these setters are called again.
     */
    private int customerID;
    private String customerCode;
    private String customerName;
    private String customerStore;
    private String customerNotes;

    /**
     * Stored as given, with its code, name and notes alongside, in the same pattern as the type
     * and status groups.
     */
    private int opID;
    private String opCode;
    private String opName;
    private String opNotes;

    /**
     * In the route group, routeArmSalesupID is an int, while routePontoEncontro and routeExitHour
     * are plain strings with no time parsing.
     */
    private String routeName;
    private int routeArmSalesupID;
    private String routeArmCode;
    private String routeArmName;
    private String routePontoEncontro;
    private String routeExitHour;

    /**
     * Separate from transTransporterID above. Both must be set when they are meant to agree.
     */
    private int transporterID;
    private String transporterCode;
    private String transporterName;
    private String transporterPhone;
    private String transporterContact;
    private String transporterMobilePhone;
    private String transporterAddress;
    private String transporterCity;
    private String transporterPostalCode;
    /**
     * Transports salesupID
     */
    private int transSalesupID;

    /**
     * Because serialVersionUID is fixed, Java serialization reading older data that lacks a newly
     * added field leaves that field at its default. Renaming a field, by contrast, drops its old
     * value when older data is read.
     */
    private String transPlate;
    /**
     * Read through getExitWarehouse and getEntryWarehouse rather than is-prefixed accessors,
     * unlike finished, success and transPriority. Code that looks for isExitWarehouse will not
     * find it.
     */
    private boolean exitWarehouse;
    private boolean entryWarehouse;
    /**
     * driverID is an int separate from transDriver and transDriverName, and defaults to 0.
     */
    private int driverID;
    /**
     * conf1ID and conf2ID are plain ints stored exactly as passed, defaulting to 0.
     */
    private int conf1ID;
    private int conf2ID;


    /**
     * Leaves every field at its Java default: 0 for ints, 0.0 for doubles, false for booleans and
     * null for strings. Getters on a fresh instance return those values until the matching setters
     * run, so string getters must be null-checked by callers.
     */
    public Transport() {
        // Calls Object's constructor explicitly. Removing the line changes nothing, because the
        // compiler inserts the same call.
        super();
    }

    /**
     * Constructor with all the parameters.
     */
    public Transport(int dbID, int salesupID, String transCode, String transName, String transDate,
                     String transNotes, String transCar, String transDriver, int transRouteID,
                     int transTransporterID, int transTypeID, int transOriginID,
                     int transDestinationID, int transRequestsNr, double transKgs,
                     double transVolume, int transPallets, int transCustomersNr, int transStopsNr,
                     double transDistance, double transMerchandiseValue, double transInsuranceValue,
                     double transOccupancyValue, double transBaseCost, double transExtrasCost,
                     double transTaxesCost, double transTransportCost, double transEmptyCost,
                     boolean transPriority, String transRequester, double transClaimantArea,
                     double transPreferentialArea, int transReasonID, String transExpectedDate,
                     String transExpectedHour, String transCutDate, String transCarPlate,
                     String transDriverName, double transDepartureKms, double transArrivalKms,
                     int transLogisticsBase, int transCarID, int typeID, String typeCode,
                     String typeName, String typeNotes, int statusID, String statusCode,
                     String statusName, String statusNotes, boolean finished, boolean success,
                     int customerID, String customerCode, String customerName, String customerStore,
                     String customerNotes, int opID, String opCode, String opName, String opNotes,
                     String routeName, int routeArmSalesupID, String routeArmCode,
                     String routeArmName, String routePontoEncontro, String routeExitHour,
                     int transporterID, String transporterCode, String transporterName,
                     String transporterPhone, String transporterContact,
                     String transporterMobilePhone, String transporterAddress,
                     String transporterCity, String transporterPostalCode, int transSalesupID,
                     String transPlate, boolean exitWarehouse, boolean entryWarehouse, int driverID,
                     int conf1ID, int conf2ID) {
        // Assignments follow the parameter order, which follows the field declaration order. Many
        // neighbouring parameters share a type: transRouteID through transRequestsNr are six ints
        // in a row. Swapped arguments therefore still compile and silently land in the wrong
        // fields.
        this.dbID = dbID;
        this.salesupID = salesupID;
        this.transCode = transCode;
        this.transName = transName;
        this.transDate = transDate;
        this.transNotes = transNotes;
        this.transCar = transCar;
        this.transDriver = transDriver;
        this.transRouteID = transRouteID;
        this.transTransporterID = transTransporterID;
        this.transTypeID = transTypeID;
        this.transOriginID = transOriginID;
        this.transDestinationID = transDestinationID;
        this.transRequestsNr = transRequestsNr;
        // Doubles and ints are copied by value. The string parameters are stored as the same
        // references, which is harmless because String is immutable.
        this.transKgs = transKgs;
        this.transVolume = transVolume;
        this.transPallets = transPallets;
        this.transCustomersNr = transCustomersNr;
        this.transStopsNr = transStopsNr;
        this.transDistance = transDistance;
        this.transMerchandiseValue = transMerchandiseValue;
        this.transInsuranceValue = transInsuranceValue;
        this.transOccupancyValue = transOccupancyValue;
        this.transBaseCost = transBaseCost;
        this.transExtrasCost = transExtrasCost;
        this.transTaxesCost = transTaxesCost;
        this.transTransportCost = transTransportCost;
        this.transEmptyCost = transEmptyCost;
        this.transPriority = transPriority;
        this.transRequester = transRequester;
        this.transClaimantArea = transClaimantArea;
        this.transPreferentialArea = transPreferentialArea;
        this.transReasonID = transReasonID;
        this.transExpectedDate = transExpectedDate;
        this.transExpectedHour = transExpectedHour;
        this.transCutDate = transCutDate;
        this.transCarPlate = transCarPlate;
        this.transDriverName = transDriverName;
        this.transDepartureKms = transDepartureKms;
        this.transArrivalKms = transArrivalKms;
        this.transLogisticsBase = transLogisticsBase;
        this.transCarID = transCarID;
        // From here the constructor fills the type, status, customer, op, route and transporter
        // groups. A caller that has only transport data must still pass a value for each, such as
        // 0, false or null.
        this.typeID = typeID;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.typeNotes = typeNotes;
        this.statusID = statusID;
        this.statusCode = statusCode;
        this.statusName = statusName;
        this.statusNotes = statusNotes;
        // Both flags are taken as given, with no check between them or against statusID or
        // statusCode.
        this.finished = finished;
        this.success = success;
        this.customerID = customerID;
        this.customerCode = customerCode;
        this.customerName = customerName;
        this.customerStore = customerStore;
        this.customerNotes = customerNotes;
        this.opID = opID;
        this.opCode = opCode;
        this.opName = opName;
        this.opNotes = opNotes;
        this.routeName = routeName;
        this.routeArmSalesupID = routeArmSalesupID;
        this.routeArmCode = routeArmCode;
        this.routeArmName = routeArmName;
        this.routePontoEncontro = routePontoEncontro;
        this.routeExitHour = routeExitHour;
        this.transporterID = transporterID;
        this.transporterCode = transporterCode;
        this.transporterName = transporterName;
        this.transporterPhone = transporterPhone;
        this.transporterContact = transporterContact;
        this.transporterMobilePhone = transporterMobilePhone;
        this.transporterAddress = transporterAddress;
        this.transporterCity = transporterCity;
        this.transporterPostalCode = transporterPostalCode;
        // The last assignments cover the fields declared after transSalesupID. Adding a field
        // means extending the parameter list and this block, plus a getter and setter if it should
        // be reachable, and updating every caller of this constructor.
        this.transSalesupID = transSalesupID;
        this.transPlate = transPlate;
        this.exitWarehouse = exitWarehouse;
        this.entryWarehouse = entryWarehouse;
        this.driverID = driverID;
        this.conf1ID = conf1ID;
        this.conf2ID = conf2ID;
    }

    /* Getters and Setters */

    public int getDbID() {
        // Getters return the stored value directly, with no lazy loading or fallback. On a
        // no-argument instance this returns 0 until setDbID is called.
        return dbID;
    }

    /**
     * Setters overwrite without validation or notification. The value set here is immediately what
     * the getter returns, and no other field in the instance changes.
     */
    public void setDbID(int dbID) {
        this.dbID = dbID;
    }

    public int getSalesupID() {
        return salesupID;
    }

    public void setSalesupID(int salesupID) {
        this.salesupID = salesupID;
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransNotes() {
        return transNotes;
    }

    public void setTransNotes(String transNotes) {
        this.transNotes = transNotes;
    }

    public String getTransCar() {
        return transCar;
    }

    public void setTransCar(String transCar) {
        this.transCar = transCar;
    }

    public String getTransDriver() {
        return transDriver;
    }

    public void setTransDriver(String transDriver) {
        this.transDriver = transDriver;
    }

    public int getTransRouteID() {
        return transRouteID;
    }

    public void setTransRouteID(int transRouteID) {
        this.transRouteID = transRouteID;
    }

    public int getTransTransporterID() {
        return transTransporterID;
    }

    public void setTransTransporterID(int transTransporterID) {
        this.transTransporterID = transTransporterID;
    }

    public int getTransTypeID() {
        return transTypeID;
    }

    public void setTransTypeID(int transTypeID) {
        this.transTypeID = transTypeID;
    }

    public int getTransOriginID() {
        return transOriginID;
    }

    public void setTransOriginID(int transOriginID) {
        this.transOriginID = transOriginID;
    }

    public int getTransDestinationID() {
        return transDestinationID;
    }

    public void setTransDestinationID(int transDestinationID) {
        this.transDestinationID = transDestinationID;
    }

    public int getTransRequestsNr() {
        return transRequestsNr;
    }

    public void setTransRequestsNr(int transRequestsNr) {
        this.transRequestsNr = transRequestsNr;
    }

    /**
     * The double getters return exactly what was stored, so NaN or negative values set earlier
     * come back unchanged.
     */
    public double getTransKgs() {
        return transKgs;
    }

    public void setTransKgs(double transKgs) {
        this.transKgs = transKgs;
    }

    public double getTransVolume() {
        return transVolume;
    }

    public void setTransVolume(double transVolume) {
        this.transVolume = transVolume;
    }

    public int getTransPallets() {
        return transPallets;
    }

    public void setTransPallets(int transPallets) {
        this.transPallets = transPallets;
    }

    public int getTransCustomersNr() {
        return transCustomersNr;
    }

    public void setTransCustomersNr(int transCustomersNr) {
        this.transCustomersNr = transCustomersNr;
    }

    public int getTransStopsNr() {
        return transStopsNr;
    }

    public void setTransStopsNr(int transStopsNr) {
        this.transStopsNr = transStopsNr;
    }

    public double getTransDistance() {
        return transDistance;
    }

    public void setTransDistance(double transDistance) {
        this.transDistance = transDistance;
    }

    public double getTransMerchandiseValue() {
        return transMerchandiseValue;
    }

    public void setTransMerchandiseValue(double transMerchandiseValue) {
        this.transMerchandiseValue = transMerchandiseValue;
    }

    public double getTransInsuranceValue() {
        return transInsuranceValue;
    }

    public void setTransInsuranceValue(double transInsuranceValue) {
        this.transInsuranceValue = transInsuranceValue;
    }

    public double getTransOccupancyValue() {
        return transOccupancyValue;
    }

    public void setTransOccupancyValue(double transOccupancyValue) {
        this.transOccupancyValue = transOccupancyValue;
    }

    public double getTransBaseCost() {
        return transBaseCost;
    }

    public void setTransBaseCost(double transBaseCost) {
        this.transBaseCost = transBaseCost;
    }

    public double getTransExtrasCost() {
        return transExtrasCost;
    }

    public void setTransExtrasCost(double transExtrasCost) {
        this.transExtrasCost = transExtrasCost;
    }

    public double getTransTaxesCost() {
        return transTaxesCost;
    }

    public void setTransTaxesCost(double transTaxesCost) {
        this.transTaxesCost = transTaxesCost;
    }

    /**
     * Returns the stored transport cost, not a sum of the base, extras and taxes getters.
     */
    public double getTransTransportCost() {
        return transTransportCost;
    }

    public void setTransTransportCost(double transTransportCost) {
        this.transTransportCost = transTransportCost;
    }

    public double getTransEmptyCost() {
        return transEmptyCost;
    }

    public void setTransEmptyCost(double transEmptyCost) {
        this.transEmptyCost = transEmptyCost;
    }

    /**
     * Boolean getters here use the is prefix, except getExitWarehouse and getEntryWarehouse near
     * the end.
     */
    public boolean isTransPriority() {
        return transPriority;
    }

    public void setTransPriority(boolean transPriority) {
        this.transPriority = transPriority;
    }

    public String getTransRequester() {
        return transRequester;
    }

    public void setTransRequester(String transRequester) {
        this.transRequester = transRequester;
    }

    public double getTransClaimantArea() {
        return transClaimantArea;
    }

    public void setTransClaimantArea(double transClaimantArea) {
        this.transClaimantArea = transClaimantArea;
    }

    public double getTransPreferentialArea() {
        return transPreferentialArea;
    }

    public void setTransPreferentialArea(double transPreferentialArea) {
        this.transPreferentialArea = transPreferentialArea;
    }

    public int getTransReasonID() {
        return transReasonID;
    }

    public void setTransReasonID(int transReasonID) {
        this.transReasonID = transReasonID;
    }

    public String getTransExpectedDate() {
        return transExpectedDate;
    }

    public void setTransExpectedDate(String transExpectedDate) {
        this.transExpectedDate = transExpectedDate;
    }

    public String getTransExpectedHour() {
        return transExpectedHour;
    }

    public void setTransExpectedHour(String transExpectedHour) {
        this.transExpectedHour = transExpectedHour;
    }

    public String getTransCutDate() {
        return transCutDate;
    }

    public void setTransCutDate(String transCutDate) {
        this.transCutDate = transCutDate;
    }

    public String getTransCarPlate() {
        return transCarPlate;
    }

    public void setTransCarPlate(String transCarPlate) {
        this.transCarPlate = transCarPlate;
    }

    public String getTransDriverName() {
        return transDriverName;
    }

    public void setTransDriverName(String transDriverName) {
        this.transDriverName = transDriverName;
    }

    public double getTransDepartureKms() {
        return transDepartureKms;
    }

    public void setTransDepartureKms(double transDepartureKms) {
        this.transDepartureKms = transDepartureKms;
    }

    public double getTransArrivalKms() {
        return transArrivalKms;
    }

    public void setTransArrivalKms(double transArrivalKms) {
        this.transArrivalKms = transArrivalKms;
    }

    public int getTransLogisticsBase() {
        return transLogisticsBase;
    }

    public void setTransLogisticsBase(int transLogisticsBase) {
        this.transLogisticsBase = transLogisticsBase;
    }

    public int getTransCarID() {
        return transCarID;
    }

    public void setTransCarID(int transCarID) {
        this.transCarID = transCarID;
    }

    /**
     * Returns the embedded type group's ID, which may differ from getTransTypeID.
     */
    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeNotes() {
        return typeNotes;
    }

    public void setTypeNotes(String typeNotes) {
        this.typeNotes = typeNotes;
    }

    public int getStatusID() {
        return statusID;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusNotes() {
        return statusNotes;
    }

    public void setStatusNotes(String statusNotes) {
        this.statusNotes = statusNotes;
    }

    /**
     * Reads the stored flag only. Nothing here derives it from statusID or statusCode.
     */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerStore() {
        return customerStore;
    }

    public void setCustomerStore(String customerStore) {
        this.customerStore = customerStore;
    }

    public String getCustomerNotes() {
        return customerNotes;
    }

    public void setCustomerNotes(String customerNotes) {
        this.customerNotes = customerNotes;
    }

    public int getOpID() {
        return opID;
    }

    public void setOpID(int opID) {
        this.opID = opID;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpNotes() {
        return opNotes;
    }

    public void setOpNotes(String opNotes) {
        this.opNotes = opNotes;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getRouteArmSalesupID() {
        return routeArmSalesupID;
    }

    public void setRouteArmSalesupID(int routeArmSalesupID) {
        this.routeArmSalesupID = routeArmSalesupID;
    }

    public String getRouteArmCode() {
        return routeArmCode;
    }

    public void setRouteArmCode(String routeArmCode) {
        this.routeArmCode = routeArmCode;
    }

    public String getRouteArmName() {
        return routeArmName;
    }

    public void setRouteArmName(String routeArmName) {
        this.routeArmName = routeArmName;
    }

    public String getRoutePontoEncontro() {
        return routePontoEncontro;
    }

    public void setRoutePontoEncontro(String routePontoEncontro) {
        this.routePontoEncontro = routePontoEncontro;
    }

    public String getRouteExitHour() {
        return routeExitHour;
    }

    public void setRouteExitHour(String routeExitHour) {
        this.routeExitHour = routeExitHour;
    }

    /**
     * Returns the embedded transporter ID, which can differ from getTransTransporterID if only one
     * was set.
     */
    public int getTransporterID() {
        return transporterID;
    }

    public void setTransporterID(int transporterID) {
        this.transporterID = transporterID;
    }

    public String getTransporterCode() {
        return transporterCode;
    }

    public void setTransporterCode(String transporterCode) {
        this.transporterCode = transporterCode;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    public String getTransporterPhone() {
        return transporterPhone;
    }

    public void setTransporterPhone(String transporterPhone) {
        this.transporterPhone = transporterPhone;
    }

    public String getTransporterContact() {
        return transporterContact;
    }

    public void setTransporterContact(String transporterContact) {
        this.transporterContact = transporterContact;
    }

    public String getTransporterMobilePhone() {
        return transporterMobilePhone;
    }

    public void setTransporterMobilePhone(String transporterMobilePhone) {
        this.transporterMobilePhone = transporterMobilePhone;
    }

    public String getTransporterAddress() {
        return transporterAddress;
    }

    public void setTransporterAddress(String transporterAddress) {
        this.transporterAddress = transporterAddress;
    }

    public String getTransporterCity() {
        return transporterCity;
    }

    public void setTransporterCity(String transporterCity) {
        this.transporterCity = transporterCity;
    }

    public String getTransporterPostalCode() {
        return transporterPostalCode;
    }

    public void setTransporterPostalCode(String transporterPostalCode) {
        this.transporterPostalCode = transporterPostalCode;
    }

    /**
     * Returns transSalesupID, not the salesupID returned by getSalesupID. The two are distinct
     * fields.
     */
    public int getTransSalesupID() {
        return transSalesupID;
    }

    public void setTransSalesupID(int transSalesupID) {
        this.transSalesupID = transSalesupID;
    }

    /**
     * Returns transPlate, which is a different field from the one returned by getTransCarPlate.
     */
    public String getTransPlate() {
        return transPlate;
    }

    public void setTransPlate(String transPlate) {
        this.transPlate = transPlate;
    }

    /**
     * Uses the get prefix on a boolean, so callers must use getExitWarehouse. An is-prefixed name
     * does not exist here.
     */
    public boolean getExitWarehouse() {
        return exitWarehouse;
    }

    public void setExitWarehouse(boolean exitWarehouse) {
        this.exitWarehouse = exitWarehouse;
    }

    /**
     * Same get-prefixed boolean pattern as getExitWarehouse. The entry and exit flags are
     * independent, so both may be true or false at once.
     */
    public boolean getEntryWarehouse() {
        return entryWarehouse;
    }

    public void setEntryWarehouse(boolean entryWarehouse) {
        this.entryWarehouse = entryWarehouse;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    /**
     * Returns the int stored for conf1ID, which is 0 on a fresh no-argument instance.
     */
    public int getConf1ID() {
        return conf1ID;
    }

    public void setConf1ID(int conf1ID) {
        this.conf1ID = conf1ID;
    }

    public int getConf2ID() {
        return conf2ID;
    }

    /**
     * Last setter in the class. Like the others, it stores the int as given and touches no other
     * field.
     */
    public void setConf2ID(int conf2ID) {
        this.conf2ID = conf2ID;
    }
}
