/*
 * Holds four int IDs and two strings as a Serializable record. It is filled by a six-argument
 * constructor or by setters and read by getters, and no value is checked or derived.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

public class EntregaConferenteTecnicos implements Serializable {

	private static final long serialVersionUID = -6319864363709424876L;
	private int dbID, tecID;
	private String tecCode, tec;
	/**
	 * idArmOrigem and idArmDestino are separate plain ints, and nothing here requires them to
	 * differ or to be non-zero.
	 */
	private int idArmOrigem, idArmDestino;

	public EntregaConferenteTecnicos() {

	}

	public EntregaConferenteTecnicos(int dbID, int tecID, String tecCode, String tec, int idArmOrigem,
			int idArmDestino) {
		this.dbID = dbID;
		this.tecID = tecID;
		this.tecCode = tecCode;
		this.tec = tec;
		this.idArmOrigem = idArmOrigem;
		this.idArmDestino = idArmDestino;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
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

	public int getIdArmOrigem() {
		return idArmOrigem;
	}

	public void setIdArmOrigem(int idArmOrigem) {
		this.idArmOrigem = idArmOrigem;
	}

	public int getIdArmDestino() {
		return idArmDestino;
	}

	public void setIdArmDestino(int idArmDestino) {
		this.idArmDestino = idArmDestino;
	}

	/**
	 * Exposes the stream version constant as a static call. Changing the constant makes streams
	 * written with the old value fail to deserialize into this class.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
