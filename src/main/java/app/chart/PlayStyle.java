/*
 * Lists the play styles Simfile uses to group charts, each printing as its label.
 */
package app.chart;

public enum PlayStyle {

	SINGLE("SINGLE"), 
	DOUBLE("DOUBLE"),
	COUPLE("COUPLE"),
	SOLO("SOLO");
	
	private String label;

	private PlayStyle(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
