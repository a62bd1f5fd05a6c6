/*
 * Parses five comma-separated radar numbers (stream, voltage, air, freeze, chaos) and formats them
 * back. Each field is parsed on its own, so a missing or malformed entry leaves only that field at
 * 0. For example, "0.5,x" gives stream 0.5 and all others 0.
 */
package app.simfile;

public class RadarValues
{
	private float stream = 0f;
	private float voltage = 0f;
	private float air = 0f;
	private float freeze = 0f;
	private float chaos = 0f;
	
	public RadarValues(String radarString, boolean clamp)
	{
		if(radarString == null) return;
		
		String[] values = radarString.split(",");
		try{
			setStream(Float.valueOf(values[0]));
		} catch(Exception e){
			//ignore
		}
		try{
			setVoltage(Float.valueOf(values[1]));
		} catch(Exception e){
			//ignore
		}
		try{
			setAir(Float.valueOf(values[2]));
		} catch(Exception e){
			//ignore
		}
		try{
			setFreeze(Float.valueOf(values[3]));
		} catch(Exception e){
			//ignore
		}
		try{
			setChaos(Float.valueOf(values[4]));
		} catch(Exception e){
			//ignore
		}
		
		if(clamp){
			clamp();
		}
	}
	
	
	
	public float getChaos() {
		return chaos;
	}



	public float getAir() {
		return air;
	}



	public float getFreeze() {
		return freeze;
	}



	public float getVoltage() {
		return voltage;
	}



	public float getStream() {
		return stream;
	}



	public void setChaos(float chaos) {
		this.chaos = chaos;
	}



	public void setAir(float air) {
		this.air = air;
	}



	public void setFreeze(float freeze) {
		this.freeze = freeze;
	}



	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}



	public void setStream(float stream) {
		this.stream = stream;
	}



	/**
	 * Values outside 0 to 1 are reset to 0, not to the nearest bound, so 1.5 becomes 0.
	 */
	public void clamp()
	{
		if(getStream() > 1 || getStream() < 0) setStream(0f);
		if(getVoltage() > 1 || getVoltage() < 0) setVoltage(0f);
		if(getAir() > 1 || getAir() < 0) setAir(0f);
		if(getFreeze() > 1 || getFreeze() < 0) setFreeze(0f);
		if(getChaos() > 1 || getChaos() < 0) setChaos(0f);
	}
	
	/**
	 * This calls clamp first, so printing changes the stored values. Each field gets three
	 * decimals, and a comma decimal separator from the default locale is swapped for a dot.
	 */
	@Override
	public String toString()
	{
		clamp();
		return String.format("%.3f", stream).replace(",", ".") + "," + 
			String.format("%.3f", voltage).replace(",", ".") + "," + 
			String.format("%.3f", air).replace(",", ".") + "," + 
			String.format("%.3f", freeze).replace(",", ".") + "," + 
			String.format("%.3f", chaos).replace(",", ".");
	}



}
