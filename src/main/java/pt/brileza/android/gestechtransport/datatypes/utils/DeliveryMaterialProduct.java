/*
 * Carries one material line of a delivery: its code, description, quantity with unit, storage
 * location, segment data and whether serial numbers are tracked. Every value is fixed by the
 * single constructor and only getters follow, so an instance never changes after it is built.
 */
package pt.brileza.android.gestechtransport.datatypes.utils;

public class DeliveryMaterialProduct {
	private String SKU;
	private String designacao;
	/**
	 * Quantity is a float, so fractional amounts such as 2.5 of a unit fit, subject to float
	 * rounding.
	 */
	private float quantidade;
	private String unidade;
	private String deposito;
	private String centro;
	private String empresa;
	private boolean controlaSerial;
	private int idMaterial;
	private String segmento;
	private String subSegmento;
	/**
	 * The deposito, segmento and subSegmento texts each come with a matching numeric id in these
	 * fields; the constructor takes both without checking that they agree.
	 */
	private int idDeposito;
	private int idSegmento;
	private int idSubSegmento;
	
	public DeliveryMaterialProduct(String SKU,String designacao,float quantidade,String unidade,String deposito, String centro,
			String empresa,boolean controlaSerial,
			int idMaterial,String segmento,String subSegmento,int idDeposito,int idSegmento,int idSubSegmento){
		this.SKU = SKU;
		this.designacao = designacao;
		this.quantidade = quantidade;
		this.unidade = unidade;
		this.deposito = deposito;
		this.centro = centro;
		this.empresa = empresa;
		this.controlaSerial = controlaSerial;
		this.idMaterial = idMaterial;
		this.segmento = segmento;
		this.subSegmento = subSegmento;
		this.idDeposito = idDeposito;
		this.idSegmento = idSegmento;
		this.idSubSegmento = idSubSegmento;
	}
	
	public String getSKU() {
		return SKU;
	}

	public String getDesignacao() {
		return designacao;
	}

	public float getQuantidade() {
		return quantidade;
	}

	public String getUnidade() {
		return unidade;
	}
	
	public boolean isControlaSerial(){
		return controlaSerial;
	}
	
	public int getIdMaterial(){
		return idMaterial;
	}

	public String getCentro(){
		return centro;
	}
	
	public String getDeposito(){
		return deposito;
	}
	
	public String getEmpresa(){
		return empresa;
	}
	
	public String getSegmento(){
		return segmento;
	}

	public String getSubSegmento(){
		return subSegmento;
	}
	
	public int getIdDeposito(){
		return idDeposito;
	}
	
	public int getIdSegmento(){
		return idSegmento;
	}
	
	public int getIdSubSegmento(){
		return idSubSegmento;
	}
}
