package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

/**
 * Plain holder for one reversa line. The no-arg constructor leaves the strings null and the
 * numbers zero, and no setter checks its input.
 */
public class ReversaLn implements Serializable {
	
	private int dbID;
	private int matID;
	private String matCode;
	private String matName;
	private double qtd;
	private int tecID;
	
	/**
	 * Kept fixed so streams written before a field is added still read back; removing a field or
	 * changing its type breaks them.
	 */
	private static final long serialVersionUID = -4652941770706634308L;
	
	public ReversaLn() {
		super();
	}
	
	public ReversaLn(int dbID, int matID, String matCode, String matName,
			double qtd, int tecID) {
		super();
		this.dbID = dbID;
		this.matID = matID;
		this.matCode = matCode;
		this.matName = matName;
		this.qtd = qtd;
		this.tecID = tecID;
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
	 * @return the matID
	 */
	public int getMatID() {
		return matID;
	}
	/**
	 * @param matID the matID to set
	 */
	public void setMatID(int matID) {
		this.matID = matID;
	}
	/**
	 * @return the matCode
	 */
	public String getMatCode() {
		return matCode;
	}
	/**
	 * @param matCode the matCode to set
	 */
	public void setMatCode(String matCode) {
		this.matCode = matCode;
	}
	/**
	 * @return the matName
	 */
	public String getMatName() {
		return matName;
	}
	/**
	 * @param matName the matName to set
	 */
	public void setMatName(String matName) {
		this.matName = matName;
	}
	/**
	 * @return the qtd
	 */
	public double getQtd() {
		return qtd;
	}
	/**
	 * @param qtd the qtd to set
	 */
	public void setQtd(double qtd) {
		this.qtd = qtd;
	}
	/**
	 * @return the tecID
	 */
	public int getTecID() {
		return tecID;
	}
	/**
	 * @param tecID the tecID to set
	 */
	public void setTecID(int tecID) {
		this.tecID = tecID;
	}
	
	

}
