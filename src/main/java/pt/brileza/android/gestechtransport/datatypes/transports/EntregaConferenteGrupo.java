/*
 * Groups one EntregaConferenteTecnicos, a tipo string and a list of EntregaConferenteMateriais
 * into one Serializable object. The accessors store and return references without copying, so
 * changes made through getMat() show up in this group.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;
import java.util.ArrayList;

public class EntregaConferenteGrupo implements Serializable {

	/**
	 * The same number is used in EntregaConferenteTecnicos and Parcelas; this causes no conflict,
	 * because each class is checked only against its own UID when it is deserialized.
	 */
	private static final long serialVersionUID = -6319864363709424876L;
	private EntregaConferenteTecnicos tec;
	private String tipo;
	private ArrayList<EntregaConferenteMateriais> mat;

	public EntregaConferenteGrupo() {

	}

	public EntregaConferenteGrupo(EntregaConferenteTecnicos tec, String tipo, ArrayList<EntregaConferenteMateriais> mat) {
		this.tec = tec;
		this.tipo = tipo;
		this.mat = mat;
	}

	public EntregaConferenteTecnicos getTec() {
		return tec;
	}

	public void setTec(EntregaConferenteTecnicos tec) {
		this.tec = tec;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public ArrayList<EntregaConferenteMateriais> getMat() {
		return mat;
	}

	public void setMat(ArrayList<EntregaConferenteMateriais> mat) {
		this.mat = mat;
	}

}
