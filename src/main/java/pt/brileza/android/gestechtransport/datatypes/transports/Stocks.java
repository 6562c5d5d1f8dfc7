package pt.brileza.android.gestechtransport.datatypes.transports;

/**
 * Not Serializable, unlike ReversaLn and Stops. Quantities are doubles, so fractional amounts are
 * allowed and sums built from them may carry floating-point rounding.
 */
public class Stocks {
	
	/**
	 * segmento and subSegmento start empty rather than null and neither constructor sets them. The
	 * other strings start null under the no-arg constructor.
	 */
	private String segmento = "";
	private String subSegmento = "";
	private int dbID;
	private int materialID;
	private String materialCode;
	private String materialName;
	private double aentregar;
	private double divergencias;
	private double reversa;
	private double defeitos;
	private double devolucoes;
	private String un;
	private int depositoID;
	private int centroID;
	private int empresaID;
	private String deposito;
	private String centro;
	private String empresa;
	private double emtransito;
	private int segmentoID;
	private int subsegmentoID;
	
	
	public Stocks() {
		super();
	}
	
	

	/**
	 * Nineteen positional parameters, seven of them ints and six doubles, so swapped arguments of
	 * the same type compile. segmentoID and subsegmentoID come last, while segmento and
	 * subSegmento are not taken at all and keep their initial values.
	 */
	public Stocks(int dbID, int materialID, String materialCode,
			String materialName, double aentregar, double divergencias,
			double reversa, double defeitos, double devolucoes, String un,
			int depositoID, int centroID, int empresaID, String deposito,
			String centro, String empresa, double emtransito, int segmentoID, int subsegmentoID) {
		super();
		this.dbID = dbID;
		this.materialID = materialID;
		this.materialCode = materialCode;
		this.materialName = materialName;
		this.aentregar = aentregar;
		this.divergencias = divergencias;
		this.reversa = reversa;
		this.defeitos = defeitos;
		this.devolucoes = devolucoes;
		// un is stored as given; the quantity fields carry no unit of their own.
		this.un = un;
		this.depositoID = depositoID;
		this.centroID = centroID;
		this.empresaID = empresaID;
		this.deposito = deposito;
		this.centro = centro;
		this.empresa = empresa;
		this.emtransito = emtransito;
		this.segmentoID = segmentoID;
		this.subsegmentoID = subsegmentoID;
	}



	/**
	 * @return the dbID
	 */
	public int getDbID() {
		return dbID;
	}



	/**
	 * @param dbID the dbID to set
	 */
	public void setDbID(int dbID) {
		this.dbID = dbID;
	}



	/**
	 * @return the materialID
	 */
	public int getMaterialID() {
		return materialID;
	}



	/**
	 * @param materialID the materialID to set
	 */
	public void setMaterialID(int materialID) {
		this.materialID = materialID;
	}



	/**
	 * @return the materialCode
	 */
	public String getMaterialCode() {
		return materialCode;
	}



	/**
	 * @param materialCode the materialCode to set
	 */
	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}



	/**
	 * @return the materialName
	 */
	public String getMaterialName() {
		return materialName;
	}



	/**
	 * @param materialName the materialName to set
	 */
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}



	/**
	 * @return the aentregar
	 */
	public double getAentregar() {
		return aentregar;
	}



	/**
	 * @param aentregar the aentregar to set
	 */
	public void setAentregar(double aentregar) {
		this.aentregar = aentregar;
	}



	/**
	 * @return the divergencias
	 */
	public double getDivergencias() {
		return divergencias;
	}



	/**
	 * @param divergencias the divergencias to set
	 */
	public void setDivergencias(double divergencias) {
		this.divergencias = divergencias;
	}



	/**
	 * @return the reversa
	 */
	public double getReversa() {
		return reversa;
	}



	/**
	 * @param reversa the reversa to set
	 */
	public void setReversa(double reversa) {
		this.reversa = reversa;
	}



	/**
	 * @return the defeitos
	 */
	public double getDefeitos() {
		return defeitos;
	}



	/**
	 * @param defeitos the defeitos to set
	 */
	public void setDefeitos(double defeitos) {
		this.defeitos = defeitos;
	}



	/**
	 * @return the devolucoes
	 */
	public double getDevolucoes() {
		return devolucoes;
	}



	/**
	 * @param devolucoes the devolucoes to set
	 */
	public void setDevolucoes(double devolucoes) {
		this.devolucoes = devolucoes;
	}



	/**
	 * @return the un
	 */
	public String getUn() {
		return un;
	}



	/**
	 * @param un the un to set
	 */
	public void setUn(String un) {
		this.un = un;
	}



	/**
	 * @return the depositoID
	 */
	public int getDepositoID() {
		return depositoID;
	}



	/**
	 * @param depositoID the depositoID to set
	 */
	public void setDepositoID(int depositoID) {
		this.depositoID = depositoID;
	}



	/**
	 * @return the centroID
	 */
	public int getCentroID() {
		return centroID;
	}



	/**
	 * @param centroID the centroID to set
	 */
	public void setCentroID(int centroID) {
		this.centroID = centroID;
	}



	/**
	 * @return the empresaID
	 */
	public int getEmpresaID() {
		return empresaID;
	}



	/**
	 * @param empresaID the empresaID to set
	 */
	public void setEmpresaID(int empresaID) {
		this.empresaID = empresaID;
	}



	/**
	 * @return the deposito
	 */
	public String getDeposito() {
		return deposito;
	}



	/**
	 * @param deposito the deposito to set
	 */
	public void setDeposito(String deposito) {
		this.deposito = deposito;
	}



	/**
	 * @return the centro
	 */
	public String getCentro() {
		return centro;
	}



	/**
	 * @param centro the centro to set
	 */
	public void setCentro(String centro) {
		this.centro = centro;
	}



	/**
	 * @return the empresa
	 */
	public String getEmpresa() {
		return empresa;
	}



	/**
	 * @param empresa the empresa to set
	 */
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	
	
	/**
	 * @return the emtransito
	 */
	public double getEmtransito() {
		return emtransito;
	}



	/**
	 * @param emtransito the emtransito to set
	 */
	public void setEmtransito(double emtransito) {
		// emtransito is held apart from aentregar, reversa and the other quantities. No total is
		// derived here, so any sum is left to the caller.
		this.emtransito = emtransito;
	}



	/**
	 * @return the segmento
	 */
	public String getSegmento() {
		return segmento;
	}



	/**
	 * @param segmento the segmento to set
	 */
	public void setSegmento(String segmento) {
		// Accepts null, which would replace the empty-string starting value of the field.
		this.segmento = segmento;
	}



	/**
	 * @return the subSegmento
	 */
	public String getSubSegmento() {
		return subSegmento;
	}



	/**
	 * @param subSegmento the subSegmento to set
	 */
	public void setSubSegmento(String subSegmento) {
		this.subSegmento = subSegmento;
	}



	/**
	 * @param segmentoID the segmentoID to set
	 */
	public void setSegmentoID(int segmentoID) {
		// segmentoID and segmento are stored separately. Nothing here keeps the name in step with
		// the ID, and the same holds for the subsegment pair.
		this.segmentoID = segmentoID;
	}



	/**
	 * @return the segmentoID
	 */
	public int getSegmentoID() {
		return segmentoID;
	}



	/**
	 * @param subsegmentoID the subsegmentoID to set
	 */
	public void setSubsegmentoID(int subsegmentoID) {
		this.subsegmentoID = subsegmentoID;
	}
	
	
	/**
	 * @return the subsegmentoID
	 */
	public int getSubsegmentoID() {
		return subsegmentoID;
	}

}
