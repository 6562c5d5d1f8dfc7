/*
 * Holds one Serializable record of thirty private values: sixteen ints, twelve strings and two
 * booleans. It is built either empty or through a twenty-nine-argument constructor, then read and
 * changed through getters, setters and the is-prefixed boolean accessors. No method computes,
 * parses or validates anything; each value is stored and returned as given. Descarga keeps one of
 * these next to its Parcelas list, so serializing a Descarga writes this object as well.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

public class PedidosExpedicao implements Serializable {
	/**
	 * Descarga uses the same number; because UIDs are compared per class, the two do not clash.
	 * Changing this value makes streams written with the old one fail to deserialize into this
	 * class.
	 */
	private static final long serialVersionUID = -4097177454955606915L;

	private int dbID, salesupID, typeID, statusID, customerID, opID, transporterID, routeID, transportID;
	/**
	 * date, previewDate and previewHour are free text, so any format depends on the caller, and
	 * comparing them as strings orders them correctly only if every writer uses one fixed layout.
	 */
	private String code, name, date, notes, customerCode, customerName, previewDate, previewHour;
	private int docID;

	/**
	 * procID is not a constructor argument; it is 0 after construction and changes only through
	 * setProcID.
	 */
	private int nrItems, inventarioID, operatorID, tecID, procID;
	private String statusCode, statusName;
	/**
	 * entregue is stored independently of statusID, statusCode and statusName, and nothing here
	 * keeps them consistent when one of them changes.
	 */
	private boolean entregue;
	private int supervisorID;
	private String supervisorCode, supervisorName;
	/**
	 * The supervisor flag is independent of supervisorID, supervisorCode and supervisorName; for
	 * example, it can be true while supervisorID is 0, because nothing links them.
	 */
	private boolean supervisor;

	/**
	 * Leaves every int at 0, both booleans false and every string null, so the setters must fill
	 * whatever is later read.
	 */
	public PedidosExpedicao() {

	}

	/**
	 * Argument order differs from field order. typeID and statusID are declared beside dbID but
	 * passed after notes, and fifteen int arguments can be shifted by one without a compile error.
	 * procID is the only field left out.
	 */
	public PedidosExpedicao(int dbID, int salesupID, String code, String name, String date, String notes, int typeID,
			int statusID, int customerID, String customerCode, String customerName, int opID, int transporterID,
			int routeID, int transportID, String previewDate, String previewHour, int docID, int nrItems,
			int inventarioID, int operatorID, int tecID, String statusCode, String statusName, boolean entregue,
			int supervisorID, String supervisorCode, String supervisorName, boolean supervisor) {
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.date = date;
		this.notes = notes;
		this.typeID = typeID;
		this.statusID = statusID;
		this.customerID = customerID;
		this.customerCode = customerCode;
		this.customerName = customerName;
		this.opID = opID;
		this.transporterID = transporterID;
		this.routeID = routeID;
		this.transportID = transportID;
		this.previewDate = previewDate;
		this.previewHour = previewHour;
		this.docID = docID;
		this.nrItems = nrItems;
		this.inventarioID = inventarioID;
		this.operatorID = operatorID;
		this.tecID = tecID;
		this.statusCode = statusCode;
		this.statusName = statusName;
		this.entregue = entregue;
		this.supervisorID = supervisorID;
		this.supervisorCode = supervisorCode;
		this.supervisorName = supervisorName;
		this.supervisor = supervisor;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getStatusID() {
		return statusID;
	}

	public void setStatusID(int statusID) {
		this.statusID = statusID;
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public int getOpID() {
		return opID;
	}

	public void setOpID(int opID) {
		this.opID = opID;
	}

	public int getTransporterID() {
		return transporterID;
	}

	public void setTransporterID(int transporterID) {
		this.transporterID = transporterID;
	}

	public int getRouteID() {
		return routeID;
	}

	public void setRouteID(int routeID) {
		this.routeID = routeID;
	}

	public int getTransportID() {
		return transportID;
	}

	public void setTransportID(int transportID) {
		this.transportID = transportID;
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

	public String getPreviewDate() {
		return previewDate;
	}

	public void setPreviewDate(String previewDate) {
		this.previewDate = previewDate;
	}

	public String getPreviewHour() {
		return previewHour;
	}

	public void setPreviewHour(String previewHour) {
		this.previewHour = previewHour;
	}

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public int getNrItems() {
		return nrItems;
	}

	public void setNrItems(int nrItems) {
		this.nrItems = nrItems;
	}

	public int getInventarioID() {
		return inventarioID;
	}

	public void setInventarioID(int inventarioID) {
		this.inventarioID = inventarioID;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public int getTecID() {
		return tecID;
	}

	public void setTecID(int tecID) {
		this.tecID = tecID;
	}

	public int getProcID() {
		return procID;
	}

	public void setProcID(int procID) {
		this.procID = procID;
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

	/**
	 * The boolean accessors use the is prefix instead of get, so JavaBeans-style tools see
	 * properties named entregue and supervisor.
	 */
	public boolean isEntregue() {
		return entregue;
	}

	public void setEntregue(boolean entregue) {
		this.entregue = entregue;
	}

	public int getSupervisorID() {
		return supervisorID;
	}

	public void setSupervisorID(int supervisorID) {
		this.supervisorID = supervisorID;
	}

	public String getSupervisorCode() {
		return supervisorCode;
	}

	public void setSupervisorCode(String supervisorCode) {
		this.supervisorCode = supervisorCode;
	}

	public String getSupervisorName() {
		return supervisorName;
	}

	public void setSupervisorName(String supervisorName) {
		this.supervisorName = supervisorName;
	}

	public boolean isSupervisor() {
		return supervisor;
	}

	public void setSupervisor(boolean supervisor) {
		this.supervisor = supervisor;
	}

}
