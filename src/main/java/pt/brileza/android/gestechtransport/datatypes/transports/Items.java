/*
 * Holds one row of twenty values: ten int IDs, three double quantities and seven strings, set all
 * at once by the constructor or one at a time by setters. Several IDs travel with a matching name
 * string (depositoID with deposito, centroID with centro, empresaID with empresa, segmentoID with
 * segmento, subsegmentoID with subsegmento), but nothing checks that the two halves of a pair
 * agree. The class is not Serializable, so an Items instance cannot be written by Java
 * serialization.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

public class Items {

	private int dbID, productID;
	private String productCode, productName;
	/**
	 * qtd is a double, so fractional amounts are kept, but sums can carry floating-point rounding;
	 * for example, adding 0.1 and 0.2 gives 0.30000000000000004, not 0.3.
	 */
	private double qtd;
	private int doclnID, docID, expeditionRequestID;
	/**
	 * qtdEnviada and qtdRecebida are stored independently of qtd and of each other, and no code
	 * here keeps them equal to qtd or bounded by it.
	 */
	private double qtdEnviada, qtdRecebida;
	private int depositoID, centroID, empresaID;
	private String deposito, centro, empresa;
	private int segmentoID, subsegmentoID;
	private String segmento, subsegmento;

	/**
	 * Leaves every int and double at 0 and every string at null until the setters fill them.
	 */
	public Items() {

	}

	/**
	 * Order matters here. After dbID, productID and the two product strings come qtd, then
	 * doclnID, docID and expeditionRequestID, then the other two quantities, then three ints
	 * before their three name strings, then two more ints before their two strings. If a call
	 * swaps two arguments of the same type, it compiles and stores each value in the wrong field.
	 */
	public Items(int dbID, int productID, String productCode, String productName, double qtd, int doclnID, int docID,
			int expeditionRequestID, double qtdEnviada, double qtdRecebida, int depositoID, int centroID, int empresaID,
			String deposito, String centro, String empresa, int segmentoID, int subsegmentoID, String segmento,
			String subsegmento) {
		this.dbID = dbID;
		this.productID = productID;
		this.productCode = productCode;
		this.productName = productName;
		this.qtd = qtd;
		this.doclnID = doclnID;
		this.docID = docID;
		this.expeditionRequestID = expeditionRequestID;
		this.qtdEnviada = qtdEnviada;
		this.qtdRecebida = qtdRecebida;
		this.depositoID = depositoID;
		this.centroID = centroID;
		this.empresaID = empresaID;
		this.deposito = deposito;
		this.centro = centro;
		this.empresa = empresa;
		this.segmentoID = segmentoID;
		this.subsegmentoID = subsegmentoID;
		this.segmento = segmento;
		this.subsegmento = subsegmento;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public int getDoclnID() {
		return doclnID;
	}

	public void setDoclnID(int doclnID) {
		this.doclnID = doclnID;
	}

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public int getExpeditionRequestID() {
		return expeditionRequestID;
	}

	public void setExpeditionRequestID(int expeditionRequestID) {
		this.expeditionRequestID = expeditionRequestID;
	}

	public double getQtdEnviada() {
		return qtdEnviada;
	}

	public void setQtdEnviada(double qtdEnviada) {
		this.qtdEnviada = qtdEnviada;
	}

	public double getQtdRecebida() {
		return qtdRecebida;
	}

	public void setQtdRecebida(double qtdRecebida) {
		this.qtdRecebida = qtdRecebida;
	}

	public int getDepositoID() {
		return depositoID;
	}

	public void setDepositoID(int depositoID) {
		this.depositoID = depositoID;
	}

	public int getCentroID() {
		return centroID;
	}

	public void setCentroID(int centroID) {
		this.centroID = centroID;
	}

	public int getEmpresaID() {
		return empresaID;
	}

	public void setEmpresaID(int empresaID) {
		this.empresaID = empresaID;
	}

	public String getDeposito() {
		return deposito;
	}

	public void setDeposito(String deposito) {
		this.deposito = deposito;
	}

	public String getCentro() {
		return centro;
	}

	public void setCentro(String centro) {
		this.centro = centro;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public int getSegmentoID() {
		return segmentoID;
	}

	public void setSegmentoID(int segmentoID) {
		this.segmentoID = segmentoID;
	}

	public int getSubsegmentoID() {
		return subsegmentoID;
	}

	public void setSubsegmentoID(int subsegmentoID) {
		this.subsegmentoID = subsegmentoID;
	}

	public String getSegmento() {
		return segmento;
	}

	public void setSegmento(String segmento) {
		this.segmento = segmento;
	}

	public String getSubsegmento() {
		return subsegmento;
	}

	public void setSubsegmento(String subsegmento) {
		this.subsegmento = subsegmento;
	}

}
