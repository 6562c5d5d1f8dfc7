/*
 * Holds one delivery's four material-activity flags, plus a warehouse id and name, and reports
 * whether any activity is set. The flags can be read as booleans through the is-methods or as 1/0
 * ints through the get-methods, so the same state can feed code that expects either form.
 */
package pt.brileza.android.gestechtransport.datatypes.utils;

public class DeliveryMaterial {
	
	/**
	 * The four option codes 1 to 4 are plain constants; nothing in this class maps them onto the
	 * flags.
	 */
	public final static int DELIVERY_ITEMS_OPTION = 1;
	public final static int DELIVERY_REVERSA_OPTION = 2;
	public final static int DELIVERY_RETURNS_OPTIONS = 3;
	public final static int DELIVERY_DEFECTIVE_OPTIONS = 4;
	
	private boolean deliveryItems;
	private boolean deliveryReversa;
	private boolean deliveryReturns;
	private boolean deliveryDefective;
	private int armazemID;
	private String armazem;
	
	/**
	 * Leaves every flag false, armazemID 0 and armazem null until the setters run.
	 */
	public DeliveryMaterial(){
		
	}
	
	public DeliveryMaterial(boolean deliveryItems, boolean deliveryReversa,boolean deliveryReturns,
			boolean deliveryDefective,int armazemID,String armazem){
		this.deliveryItems = deliveryItems;
		this.deliveryReversa = deliveryReversa;
		this.deliveryReturns = deliveryReturns;
		this.deliveryDefective = deliveryDefective;
		this.armazemID = armazemID;
		this.armazem = armazem;
	}

	public void setDeliveryItems(boolean deliveryItems){
		this.deliveryItems = deliveryItems;
	}
	
	public void setDeliveryReversa(boolean deliveryReversa){
		this.deliveryReversa = deliveryReversa;
	}
	
	public void setDeliveryReturns(boolean deliveryReturns){
		this.deliveryReturns = deliveryReturns;
	}
	
	public void setDeliveryDefective(boolean deliveryDefective){
		this.deliveryDefective = deliveryDefective;
	}
	
	public void setArmazem(String armazem){
		this.armazem = armazem;
	}
	
	public void setArmazemID(int id){
		this.armazemID = id;
	}
	
	public boolean isDeliveryItems(){
		return this.deliveryItems;
	}
	
	public boolean isDeliveryReversa(){
		return this.deliveryReversa;
	}
	
	public boolean isDeliveryReturns(){
		return this.deliveryReturns;
	}

	public boolean isDeliveryDefective(){
		return this.deliveryDefective;
	}
	
	/**
	 * Converts the flag to 1 when true and 0 when false; the other three int getters follow the
	 * same rule.
	 */
	public int getDeliveryItems(){
		return (deliveryItems) ? 1 : 0;
	}
	
	public int getDeliveryReversa(){
		return (deliveryReversa) ? 1 : 0;
	}
	
	public int getDeliveryReturns(){
		return (deliveryReturns) ? 1 : 0;
	}

	public int getDeliveryDefective(){
		return (deliveryDefective) ? 1 : 0;
	}
	
	public int getArmazemID(){
		return this.armazemID;
	}
	
	public String getArmazem(){
		return this.armazem;
	}
	
	/**
	 * True as soon as one of the four flags is set: with only deliveryReturns true the result is
	 * true, and with all four false it is false.
	 */
	public boolean haveActivity(){
		return (deliveryItems || deliveryDefective || deliveryReturns || deliveryReversa) ?  true : false;
	}
	
}
