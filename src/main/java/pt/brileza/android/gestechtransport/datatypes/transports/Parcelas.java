/*
 * Holds one Serializable record of eighteen private values: seven ints and eleven strings. They
 * are set by a seventeen-argument constructor or by setters. Every accessor stores or returns its
 * field unchanged, and nothing is parsed, validated or derived. Descarga keeps a list of these
 * beside one PedidosExpedicao, so serializing a Descarga writes each element of that list too.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

public class Parcelas implements Serializable {

	/**
	 * The same number appears in EntregaConferenteTecnicos and EntregaConferenteGrupo; a UID only
	 * has to match for the same class, so repeating it causes no clash.
	 */
	private static final long serialVersionUID = -6319864363709424876L;
	/**
	 * tecnicoID is not among the constructor's arguments, so it stays 0 after either constructor
	 * until setTecnicoID is called.
	 */
	private int tecnicoID, dbID, expeditionRequestID;
	private String packagingType, merchandiseType, originDocument, document, barcode;
	/**
	 * nrItems is a plain int that nothing here ties to any list or count, so it can hold any value
	 * a caller sets, including a negative one.
	 */
	private int nrItems, salesupID;
	private String customerCode, customerName;
	/**
	 * statusID, statusCode, statusName and statusNotes are four independent fields; setting one
	 * leaves the others unchanged, so code that changes a status must set every part it later
	 * reads.
	 */
	private int statusID;
	private String statusCode, statusName, statusNotes;
	private int docID;
	/**
	 * ordem is a String, so ordering records by it compares text, not numbers: "10" sorts before
	 * "9" because '1' is less than '9'.
	 */
	private String ordem;

	public Parcelas() {

	}

	/**
	 * Argument order differs from field order: dbID comes first and tecnicoID is absent, so a
	 * record built here returns 0 from getTecnicoID().
	 */
	public Parcelas(int dbID, int expeditionRequestID, String packagingType, String merchandiseType,
			String originDocument, String document, String barcode, int nrItems, int salesupID, String customerCode,
			String customerName, int statusID, String statusCode, String statusName, String statusNotes, int docID,
			String ordem) {
		this.dbID = dbID;
		this.expeditionRequestID = expeditionRequestID;
		this.packagingType = packagingType;
		this.merchandiseType = merchandiseType;
		this.originDocument = originDocument;
		this.document = document;
		this.barcode = barcode;
		this.nrItems = nrItems;
		this.salesupID = salesupID;
		this.customerCode = customerCode;
		this.customerName = customerName;
		this.statusID = statusID;
		this.statusCode = statusCode;
		this.statusName = statusName;
		this.statusNotes = statusNotes;
		this.docID = docID;
		this.ordem = ordem;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getExpeditionRequestID() {
		return expeditionRequestID;
	}

	public void setExpeditionRequestID(int expeditionRequestID) {
		this.expeditionRequestID = expeditionRequestID;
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

	public int getNrItems() {
		return nrItems;
	}

	public void setNrItems(int nrItems) {
		this.nrItems = nrItems;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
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

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public String getOrdem() {
		return ordem;
	}

	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public int getTecnicoID() {
		return tecnicoID;
	}

	public void setTecnicoID(int tecnicoID) {
		this.tecnicoID = tecnicoID;
	}
}
