/*
 * Bundles one Reversa with a list of ReversaLn as a single Serializable object. The list is stored
 * and returned by reference, so edits made through the getter change this group.
 */
package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupReverse implements Serializable {

	private static final long serialVersionUID = -6039105834431911805L;
	private Reversa rev;
	private ArrayList<ReversaLn> lns;

	public GroupReverse() {

	}

	public GroupReverse(Reversa rev, ArrayList<ReversaLn> lns) {
		this.rev = rev;
		this.lns = lns;
	}

	public Reversa getRev() {
		return rev;
	}

	public void setRev(Reversa rev) {
		this.rev = rev;
	}

	public ArrayList<ReversaLn> getLns() {
		return lns;
	}

	public void setLns(ArrayList<ReversaLn> lns) {
		this.lns = lns;
	}

}
