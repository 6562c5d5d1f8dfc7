/*
 * Pairs one PedidosExpedicao with a list of Parcelas so both can travel as a single Serializable
 * object. The list passed in is stored by reference, and the getter hands back that same list, so
 * edits through it change this object.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;
import java.util.ArrayList;

public class Descarga implements Serializable {
	private static final long serialVersionUID = -4097177454955606915L;

	private PedidosExpedicao pe;
	private ArrayList<Parcelas> parcelas;

	public Descarga() {
	}

	public Descarga(PedidosExpedicao pe, ArrayList<Parcelas> parcelas) {
		this.pe = pe;
		this.parcelas = parcelas;
	}

	public PedidosExpedicao getPe() {
		return pe;
	}

	public void setPe(PedidosExpedicao pe) {
		this.pe = pe;
	}

	public ArrayList<Parcelas> getParcelas() {
		return parcelas;
	}

	public void setParcelas(ArrayList<Parcelas> parcelas) {
		this.parcelas = parcelas;
	}

}
