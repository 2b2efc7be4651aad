/*
 * Serializable holder for a parking place's name, lot text and Cepas flag, which default to empty
 * strings and false.
 */
package sg.gov.lanvanix.mytransport.bean;

import java.io.Serializable;

public class parkingInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String Parking_name = "";
	private String Parking_lot = "";
	private boolean Cepas = false;
	
	/**
	 * The primitive flag is boxed on return. setCepas unboxes its argument, so passing null throws
	 * NullPointerException.
	 */
	public Boolean getCepas() {
		return Cepas;
	}
	public String getParking_lot() {
		return Parking_lot;
	}
	public String getParking_name() {
		return Parking_name;
	}
	
	public void setCepas(Boolean cepas) {
		Cepas = cepas;
	}
	public void setParking_lot(String parkingLot) {
		Parking_lot = parkingLot;
	}
	public void setParking_name(String parkingName) {
		Parking_name = parkingName;
	}
	
	
}
