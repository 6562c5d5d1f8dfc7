package pt.brileza.android.gestechtransport.datatypes.transports;

/**
 * Unlike ReversaLn and Stops this class does not implement Serializable, so it cannot go through
 * Java serialization as it stands. The no-arg constructor leaves every flag false and the strings
 * null.
 */
public class Serials {
	
	private int dbID;
	private int salesupID;
	private String serial;
	private int prodID;
	private String prodCode;
	private String prodName;
	private boolean presente;
	private int centroID;
	private int depositoID;
	private int empresaID;
	private boolean disponivel;
	private boolean defeito;
	private boolean devolucao;
	private boolean reversa;
	private boolean transito;
	private boolean bloqueado;
	private boolean transferencia;
	
	
	public Serials() {
		super();
	}


	/**
	 * Seven booleans follow one another in this signature, so passing them in the wrong order
	 * still compiles. The flags run in field order, with presente sitting apart after prodName.
	 */
	public Serials(int dbID, int salesupID, String serial, int prodID,
			String prodCode, String prodName, boolean presente, int centroID,
			int depositoID, int empresaID, boolean disponivel, boolean defeito, boolean devolucao, 
			boolean reversa, boolean transito, boolean bloqueado, boolean transferencia) {
		super();
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.serial = serial;
		this.prodID = prodID;
		this.prodCode = prodCode;
		this.prodName = prodName;
		this.presente = presente;
		this.centroID = centroID;
		this.depositoID = depositoID;
		this.empresaID = empresaID;
		this.disponivel = disponivel;
		this.defeito = defeito;
		this.devolucao = devolucao;
		this.reversa = reversa;
		this.transito = transito;
		this.bloqueado = bloqueado;
		this.transferencia = transferencia;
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
	 * @return the salesupID
	 */
	public int getSalesupID() {
		return salesupID;
	}


	/**
	 * @param salesupID the salesupID to set
	 */
	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}


	/**
	 * @return the serial
	 */
	public String getSerial() {
		return serial;
	}


	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		// Accepts null and empty strings unchanged. Nothing here ties serial to prodID or
		// prodCode.
		this.serial = serial;
	}


	/**
	 * @return the prodID
	 */
	public int getProdID() {
		return prodID;
	}


	/**
	 * @param prodID the prodID to set
	 */
	public void setProdID(int prodID) {
		this.prodID = prodID;
	}


	/**
	 * @return the prodCode
	 */
	public String getProdCode() {
		return prodCode;
	}


	/**
	 * @param prodCode the prodCode to set
	 */
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}


	/**
	 * @return the prodName
	 */
	public String getProdName() {
		return prodName;
	}


	/**
	 * @param prodName the prodName to set
	 */
	public void setProdName(String prodName) {
		this.prodName = prodName;
	}


	/**
	 * @return the presente
	 */
	public boolean getPresente() {
		// Reads the same field as isPresente, so both always return the same value. There is one
		// setter, setPresente, behind both, and a change to one getter should be matched in the
		// other.
		return this.presente;
	}


	/**
	 * @param presente the presente to set
	 */
	public void setPresente(boolean presente) {
		this.presente = presente;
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
	 * @return the presente
	 */
	public boolean isPresente() {
		return presente;
	}


	/**
	 * @return the defeito
	 */
	public boolean isDefeito() {
		return defeito;
	}


	/**
	 * @param defeito the defeito to set
	 */
	public void setDefeito(boolean defeito) {
		this.defeito = defeito;
	}


	/**
	 * @return the devolucao
	 */
	public boolean isDevolucao() {
		return devolucao;
	}


	/**
	 * @param devolucao the devolucao to set
	 */
	public void setDevolucao(boolean devolucao) {
		this.devolucao = devolucao;
	}


	/**
	 * @return the reversa
	 */
	public boolean isReversa() {
		return reversa;
	}


	/**
	 * @param reversa the reversa to set
	 */
	public void setReversa(boolean reversa) {
		this.reversa = reversa;
	}


	/**
	 * @return the transito
	 */
	public boolean isTransito() {
		return transito;
	}


	/**
	 * @param transito the transito to set
	 */
	public void setTransito(boolean transito) {
		this.transito = transito;
	}


	/**
	 * @return the bloqueado
	 */
	public boolean isBloqueado() {
		return bloqueado;
	}


	/**
	 * @param bloqueado the bloqueado to set
	 */
	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}


	/**
	 * @return the transferencia
	 */
	public boolean isTransferencia() {
		return transferencia;
	}


	/**
	 * @param transferencia the transferencia to set
	 */
	public void setTransferencia(boolean transferencia) {
		this.transferencia = transferencia;
	}
	
	/**
	 * @return the disponivel
	 */
	public boolean isDisponivel() {
		// Each flag is stored on its own. Nothing here keeps disponivel, bloqueado, defeito or
		// transito from being true at the same time.
		return disponivel;
	}


	/**
	 * @param disponivel the disponivel to set
	 */
	public void setDisponivel(boolean disponivel) {
		this.disponivel = disponivel;
	}
	
	

}
