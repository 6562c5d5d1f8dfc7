/*
 * Holds six private values as a Serializable record with getters and setters only. No constructor
 * is declared, so Java supplies the no-argument one: every instance starts with ints and qtd at 0
 * and both strings null, and is filled through setters. numMat and qtd are kept independently,
 * with no relation enforced between them.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

public class Reversa implements Serializable {
	private static final long serialVersionUID = 6015986640527734823L;
	private int dbID;
	private int tecID;
	private String tecCode;
	private String tecName;
	private int numMat;
	private double qtd;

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

	public String getTecName() {
		return tecName;
	}

	public void setTecName(String tecName) {
		this.tecName = tecName;
	}

	public int getNumMat() {
		return numMat;
	}

	public void setNumMat(int numMat) {
		this.numMat = numMat;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

}
