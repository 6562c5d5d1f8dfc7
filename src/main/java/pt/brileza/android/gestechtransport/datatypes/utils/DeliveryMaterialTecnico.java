/*
 * Groups a person's identification data with the list of material products assigned to them. The
 * list is filled through addProduct and read back by count and by index.
 */
package pt.brileza.android.gestechtransport.datatypes.utils;

import java.util.ArrayList;

public class DeliveryMaterialTecnico {
	private String matricula;
	private String nome;
	private int numero;
	private boolean tecnico;
	/**
	 * Each instance starts with its own empty list, which keeps insertion order and accepts
	 * repeats.
	 */
	private ArrayList<DeliveryMaterialProduct> products = new ArrayList<DeliveryMaterialProduct>();
	private int idPE;
	
	//constructor
	public DeliveryMaterialTecnico(String matricula, String nome,int numero,boolean tecnico,int idPE){
		this.matricula = matricula;
		this.nome = nome;
		this.numero = numero;
		this.tecnico = tecnico;
		this.idPE = idPE;
	}
	
	public String getMatricula(){
		return matricula;
	}
	
	public String getNome(){
		return nome;
	}
	
	public int getNumero(){
		return numero;
	}
	
	public boolean isTecnico(){
		return tecnico;
	}
	
	public int getIdPE(){
		return idPE;
	}
	
	public int getCountProduct(){
		return products.size();
	}
	
	public void addProduct(DeliveryMaterialProduct product){
		products.add(product);
	}
	
	/**
	 * The index must be in the range 0 to getCountProduct()-1; outside that range ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public DeliveryMaterialProduct getProduct(int index){
		return products.get(index);
	}
}
