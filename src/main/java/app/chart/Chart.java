/*
 * Parses one colon-separated chart entry (difficulty name, meter, step string) and writes the same
 * layout back out in toString. The step string is decoded one character at a time into NoteType
 * values, but only on a full load and only for the requested difficulty. In every other case notes
 * stays null.
 */
package app.chart;


import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Chart {
	
	private ChartMode difficulty;
	private int meter;
	private NoteType[] notes;

	public Chart(String chartString, boolean isFullLoad, ChartMode chartDiff) {
		
		Scanner scanner = new Scanner(chartString);
		try {
			scanner.useDelimiter(":");
			difficulty = ChartMode.fromString(scanner.next().trim(), ChartMode.Format.DWI);
			try {
				// A meter that is not a number is ignored, so meter stays 0.
				meter = Integer.parseInt(scanner.next().trim());
			} catch (NumberFormatException e) {}
			
			//Only read the notes on a full load and for the wanted difficulty
			if (!isFullLoad || (chartDiff != null && chartDiff != difficulty)) {
				return;
			}
			
			// The step string is the third colon-separated token. If it is absent, Scanner.next
			// throws NoSuchElementException.
			chartString = scanner.next().trim();
			List<NoteType> notesList = new ArrayList<NoteType>();
			for (int i=0; i<chartString.length(); i++) {
				// Each character is looked up on its own and case-insensitively. Characters with
				// no matching symbol, such as spaces or line breaks, are dropped, so "2 8" yields
				// TAP_NOTE_D then TAP_NOTE_U.
				NoteType note = NoteType.fromSymbol(String.valueOf(chartString.charAt(i)));
				if (note != null)
					notesList.add(note);
			}
			this.notes = notesList.toArray(new NoteType[notesList.size()]);
			
		} finally {
			scanner.close();
		}
	}


	public ChartMode getDifficulty() {
		return difficulty;
	}


	public int getMeter() {
		return meter;
	}


	public NoteType[] getNotes() {
		return notes;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(difficulty.getName());
		sb.append(":");
		sb.append(meter);
		sb.append(":");
		// Header-only charts have no notes and write none.
		if (notes != null)
			for (NoteType note : notes)
				sb.append(note);
		sb.append(";");
		return sb.toString();
	}
}
