package pt.brileza.android.gestechtransport.datatypes.transports;

import java.io.Serializable;

public class Stops implements Serializable {
	
	private int dbID;
	private int salesupID;
	private int ordem;
	private int localizacaoID;
	private String localizacao;
	private int transportRequestID;
	private String address;
	private String postalCode;
	private String city;
	private String nif;
	/**
	 * Coordinates are held as strings and are neither parsed nor range-checked here.
	 */
	private String gpsLat;
	private String gpsLog;
	private String phone;
	private String email;
	private String notes;
	private boolean exitStop;
	private boolean entryStop;
	private int nrItems;
	/**
	 * The explicit 0 equals the default int value. Unlike nrItems, this count is not taken by the
	 * constructor.
	 */
	private int nrItems_03 = 0;
	private int conferenteID;
	private boolean startConferente;
	private boolean finishConferente;
	
	/**
	 * Java deserialization does not run these initialisers, because Object is the first
	 * non-serializable superclass. A field missing from a stream written under the same UID comes
	 * back false, null or 0, so backgroundColorRGB can then be null rather than "#FFFFFF".
	 */
	private boolean chegouParagem = false;
	/**
	 * The default uses the "#RRGGBB" form. The setter does not check the format, so any string, or
	 * null, can be stored.
	 */
	private String backgroundColorRGB = "#FFFFFF";
	private int nrItemsTotal;
	
	/**
	 * Kept fixed so streams written before a field is added still read back; removing a field or
	 * changing its type breaks them.
	 */
	private static final long serialVersionUID = -7432374854787110783L;

	
	
		
	public Stops() {
		super();
	}
	
			
	
	/**
	 * Twenty-one positional parameters with runs of ints, Strings and booleans, so swapped
	 * arguments compile. nrItems_03, chegouParagem, backgroundColorRGB and nrItemsTotal are not
	 * taken here and keep their initial values.
	 */
	public Stops(int dbID, int salesupID, int ordem, int localizacaoID,
			String localizacao, int transportRequestID, String address,
			String postalCode, String city, String nif, String gpsLat,
			String gpsLog, String phone, String email, String notes,
			boolean exitStop, boolean entryStop, int nrItems, int conferenteID,
			boolean startConferente, boolean finishConferente) {
		super();
		this.salesupID = salesupID;
		this.dbID = dbID;
		this.ordem = ordem;
		this.localizacaoID = localizacaoID;
		this.localizacao = localizacao;
		this.transportRequestID = transportRequestID;
		this.address = address;
		this.postalCode = postalCode;
		this.city = city;
		this.nif = nif;
		this.gpsLat = gpsLat;
		this.gpsLog = gpsLog;
		this.phone = phone;
		this.email = email;
		this.notes = notes;
		this.exitStop = exitStop;
		this.entryStop = entryStop;
		this.nrItems = nrItems;
		this.conferenteID = conferenteID;
		this.startConferente = startConferente;
		this.finishConferente = finishConferente;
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
	 * @return the ordem
	 */
	public int getOrdem() {
		return ordem;
	}


	/**
	 * @param ordem the ordem to set
	 */
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	
	/**
	 * @return the localizacaoID
	 */
	public int getLocalizacaoID() {
		return localizacaoID;
	}


	/**
	 * @param localizacaoID the localizacaoID to set
	 */
	public void setLocalizacaoID(int localizacaoID) {
		this.localizacaoID = localizacaoID;
	}


	/**
	 * @return the localizacao
	 */
	public String getLocalizacao() {
		return localizacao;
	}


	/**
	 * @param localizacao the localizacao to set
	 */
	public void setLocalizacao(String localizacao) {
		this.localizacao = localizacao;
	}


	/**
	 * @return the transportRequestID
	 */
	public int getTransportRequestID() {
		return transportRequestID;
	}


	/**
	 * @param transportRequestID the transportRequestID to set
	 */
	public void setTransportRequestID(int transportRequestID) {
		this.transportRequestID = transportRequestID;
	}


	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}


	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}


	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}


	/**
	 * @param postalCode the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}


	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}


	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	
	/**
	 * @return the nif
	 */
	public String getNif() {
		return nif;
	}


	/**
	 * @param nif the nif to set
	 */
	public void setNif(String nif) {
		this.nif = nif;
	}
	
	
	/**
	 * @return the gpsLat
	 */
	public String getGpsLat() {
		return gpsLat;
	}


	/**
	 * @param gpsLat the gpsLat to set
	 */
	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}
	
	
	/**
	 * @return the gpsLog
	 */
	public String getGpsLog() {
		return gpsLog;
	}


	/**
	 * @param gpsLog the gpsLog to set
	 */
	public void setGpsLog(String gpsLog) {
		this.gpsLog = gpsLog;
	}
	
	
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}


	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}


	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	
	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}


	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	
	/**
	 * @return the exitStop
	 */
	public boolean getExitStop() {
		// Named getExitStop rather than isExitStop, like the other boolean getters here except
		// isChegouParagem.
		return exitStop;
	}


	/**
	 * @param exitStop the exitStop to set
	 */
	public void setExitStop(boolean exitStop) {
		this.exitStop = exitStop;
	}
	
	
	/**
	 * @return the entryStop
	 */
	public boolean getEntryStop() {
		return entryStop;
	}


	/**
	 * @param entryStop the entryStop to set
	 */
	public void setEntryStop(boolean entryStop) {
		this.entryStop = entryStop;
	}
	
	
	/**
	 * @return the nrItems
	 */
	public int getNrItems() {
		return nrItems;
	}


	/**
	 * @param nrItems the nrItems to set
	 */
	public void setNrItems(int nrItems) {
		this.nrItems = nrItems;
	}
	
	
	/**
	 * @return the nrItems_03
	 */
	public int getNrItems_03() {
		return nrItems_03;
	}


	/**
	 * @param nrItems_03 the nrItems_03 to set
	 */
	public void setNrItems_03(int nrItems_03) {
		this.nrItems_03 = nrItems_03;
	}
	
	
	/**
	 * @return the conferenteID
	 */
	public int getConferenteID() {
		return conferenteID;
	}


	/**
	 * @param conferenteID the conferenteID to set
	 */
	public void setConferenteID(int conferenteID) {
		this.conferenteID = conferenteID;
	}
	
	
	/**
	 * @return the startConferente
	 */
	public boolean getStartConferente() {
		return startConferente;
	}


	/**
	 * @param startConferente the startConferente to set
	 */
	public void setStartConferente(boolean startConferente) {
		this.startConferente = startConferente;
	}
	
	
	/**
	 * @return the finishConferente
	 */
	public boolean getFinishConferente() {
		return finishConferente;
	}


	/**
	 * @param finishConferente the finishConferente to set
	 */
	public void setFinishConferente(boolean finishConferente) {
		this.finishConferente = finishConferente;
	}
	
	
	public void setChegouParagem(boolean chegouParagem) {
		this.chegouParagem = chegouParagem;
	}
	
	
	public boolean isChegouParagem() {
		return chegouParagem;
	}
	
	
	public void setBackgroundColorRGB(String backgroundColorRGB) {
		this.backgroundColorRGB = backgroundColorRGB;
	}
	
	
	public String getBackgroundColorRGB() {
		return backgroundColorRGB;
	}
	
	
	/**
	 * Stored as given. Nothing here ties nrItemsTotal to nrItems or nrItems_03.
	 */
	public void setNrItemsTotal(int nrItemsTotal) {
		this.nrItemsTotal = nrItemsTotal;
	}
	
	
	public int getNrItemsTotal() {
		return nrItemsTotal;
	}


}
