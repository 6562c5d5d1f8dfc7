/*
 * Plain serializable data holder for one material line: each field has a getter and a setter that
 * read or replace it as given, with no checks, defaults or derived values, so the values are only
 * as consistent as the code that fills them. Because it implements Serializable, an instance can
 * be written whole to a stream or an Intent extra.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

/**
 * One line of material that a technician hands to the checker: the product, its quantity and unit,
 * and the serial that the checker marks as read.
 */
public class EntregaConferenteMateriais implements Serializable {

	/**
	 * Kept at 1 so that copies serialized by an earlier build still read back while the fields
	 * stay compatible; raise it when a field change must make old copies fail.
	 */
	private static final long serialVersionUID = 1L;
	private int dbID;
	private int prodID;
	private String prodCode;
	private String prod;
	/**
	 * A double, so fractional quantities survive; the unit text is kept apart in un, and nothing
	 * here converts between units.
	 */
	private double qtd;
	private String tipo;
	private int serialID;
	private String serial;
	private int opID;
	private int tecID;
	private String tecCode;
	private String tec;
	private String un;
	private boolean serialChecked;

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getProdID() {
		return prodID;
	}

	public void setProdID(int prodID) {
		this.prodID = prodID;
	}

	public String getProdCode() {
		return prodCode;
	}

	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}

	public String getProd() {
		return prod;
	}

	public void setProd(String prod) {
		this.prod = prod;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getSerialID() {
		return serialID;
	}

	public void setSerialID(int serialID) {
		this.serialID = serialID;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getOpID() {
		return opID;
	}

	public void setOpID(int opID) {
		this.opID = opID;
	}

	public int getTecID() {
		return tecID;
	}

	public void setTecID(int tecID) {
		this.tecID = tecID;
	}

	public String getTecCode() {
		return tecCode;
	}

	public void setTecCode(String tecCode) {
		this.tecCode = tecCode;
	}

	public String getTec() {
		return tec;
	}

	public void setTec(String tec) {
		this.tec = tec;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public boolean isSerialChecked() {
		return serialChecked;
	}

	public void setSerialChecked(boolean serialChecked) {
		this.serialChecked = serialChecked;
	}
}
