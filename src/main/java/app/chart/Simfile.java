/*
 * Reads a simfile as semicolon-terminated tag records and fills song metadata, the BPM and stop
 * lists, and charts grouped by play style. Title, artist, music file, display BPM and BPM are read
 * first. When loadOnlyBasicTags is set, the loop skips every other tag and stops once those values
 * are filled. Only chart tags for the requested play style are parsed; each is handed to Chart
 * with the full-load flag and difficulty filter, and the per-style list is kept sorted by
 * difficulty order. After reading, banner and background names come from the file name when unset,
 * and displayBpm comes from the first BPM entry. findChart then picks a chart at or above a
 * requested difficulty.
 */
package app.chart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.timing.Bpm;
import app.timing.Stop;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class Simfile {
	
	private String title = null;
	private String artist = null;
	/**
	 * Seconds, stored as the negated GAP value; for example "#GAP:250" gives -0.25. It stays null
	 * when the file has no GAP tag.
	 */
	private Float offset = null; 
	private List<Bpm> bpms = new ArrayList<Bpm>();
	private String displayTitle = null;
	private String displayArtist = null;
	private String displayBpm = null;
	private String musicFile = null;
	private List<Stop> stops = new ArrayList<Stop>();
	private String subtitle = null;
	private Float sampleStart = null;
	private Float sampleLength = null;
	private String background = null;
	private String banner = null;
	
	/**
	 * Holds one list per play style. addChart creates each list on first use and re-sorts it by
	 * ascending difficulty order after every insert.
	 */
	private HashMap<PlayStyle, ArrayList<Chart>> charts = new HashMap<PlayStyle, ArrayList<Chart>>();
	
	public List<Bpm> getBpms() {
		return bpms;
	}

	public Simfile(FileHandle sm, boolean loadOnlyBasicTags, boolean fullLoad, ChartMode chartDiff, PlayStyle chartStyle) throws IOException {
		
		String data = null;
		Scanner scanner = null;
		// The stream is opened before the try block, and the finally block closes it together with
		// the scanner.
		InputStream is = sm.read();
		scanner = new Scanner(is,"UTF-8");
		// With ';' as delimiter, each token is one whole tag record, which may span several lines.
		scanner.useDelimiter(";");
		
		try {
			while (scanner.hasNext()) {
				data = scanner.next().trim();
				// Records without '#' are skipped. Text before the first '#' is cut off, so the
				// tag name leads the string.
				if (!data.contains("#")) continue;
				if (data.charAt(0) != '#') {
					data = data.substring(data.indexOf('#'));
				}
				
				//BASIC TAGS, ALWAYS READ
				if (data.toLowerCase().contains("#title:")) {
					this.title = tagValue(data);
				}
				else if (data.toLowerCase().contains("#artist:")) {
					this.artist = tagValue(data);
				}
				else if (data.toLowerCase().contains("#file:")) {
					this.musicFile = tagValue(data);
				}
				else if (data.toLowerCase().contains("#displaybpm:")) {
					this.displayBpm = tagValue(data);
				}
				else if (data.toLowerCase().contains("#bpm:")) {
					// A plain BPM value becomes a single entry at beat 0; for example "#BPM:120"
					// parses as "0=120". It is inserted at the front so it comes before CHANGEBPM
					// entries in the list.
					this.bpms.addAll(0, parseBpms("0=" + tagValue(data)));
				}
				if (loadOnlyBasicTags) {
					if (this.bpms != null && this.title != null && this.artist != null && this.musicFile != null && this.displayBpm != null) {
						break;
					}
					continue;
				}
				
				
				//TAGS ONLY READ WHEN NOT LIMITED TO BASIC TAGS
				if (data.toLowerCase().contains("#displaytitle:")) {
					this.displayTitle = tagValue(data);
				}
				else if (data.toLowerCase().contains("#displayartist:")) {
					this.displayArtist = tagValue(data);
					continue;
				}
				else if (data.toLowerCase().contains("#gap:")) {
					// GAP is in milliseconds and is converted to seconds with its sign flipped.
					this.offset = -Float.valueOf(tagValue(data))/1000f;
					continue;
				}
				else if (data.toLowerCase().contains("#changebpm:")) {
					// CHANGEBPM entries are appended after the initial BPM in file order.
					this.bpms.addAll(parseBpms(tagValue(data)));
					continue;
				}
				else if (data.toLowerCase().contains("#md5:")) {
					//ignore the md5 tag
					continue;
				}
				else if (data.toLowerCase().contains("#freeze:")) {
					this.stops.addAll(parseStops(tagValue(data)));
					continue;
				}
				else if (data.toLowerCase().contains("#samplestart:")) {
					this.sampleStart = parseTime(tagValue(data));
					continue;
				}
				else if (data.toLowerCase().contains("#samplelength:")) {
					this.sampleLength = parseTime(tagValue(data));
					continue;
				}
				else if (chartStyle == PlayStyle.SINGLE && data.toLowerCase().contains("#single:")) {
					addChart(tagValue(data), fullLoad, chartDiff, PlayStyle.SINGLE);
					continue;
				}
				else if (chartStyle == PlayStyle.DOUBLE && data.toLowerCase().contains("#double:")) {
					addChart(tagValue(data), fullLoad, chartDiff, PlayStyle.DOUBLE);
					continue;
				}
				else if (chartStyle == PlayStyle.COUPLE && data.toLowerCase().contains("#couple:")) {
					addChart(tagValue(data), fullLoad, chartDiff, PlayStyle.COUPLE);
					continue;
				}
				else if (chartStyle == PlayStyle.SOLO && data.toLowerCase().contains("#solo:")) {
					addChart(tagValue(data), fullLoad, chartDiff, PlayStyle.SOLO);
					continue;
				}
			}
		} finally {
			scanner.close();
			if (is != null) {
				is.close();
			}
		}
		
		//Use alternate names for images if they weren't declared
		try {
			// For "song.dwi" this gives background "song-bg.png" and banner "song.png". A name
			// with no dot, or whose only dot is at index 0, leaves both unset.
			String fileName = sm.name();
			if (fileName.lastIndexOf(".") > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
				if (this.background == null) {
					this.background = fileName + "-bg.png";
				}
				if (this.banner == null) {
					this.banner = fileName + ".png";
				}
			}
		} catch (Exception e) {}
		
		checkString(title, "");
		checkString(artist, "");
		checkString(displayTitle, "");
		checkString(displayArtist, "");
		checkString(background, "");
		checkString(banner, "");
		checkString(subtitle, "");
		
		checkString(musicFile, null);
		
		checkFloat(offset, 0f);
		checkFloat(sampleStart, 0f);
		checkFloat(sampleLength, 0f);
		
		if (bpms == null) {
			bpms = new ArrayList<Bpm>();
		}
		else {
			try {
				if (displayBpm == null) {
					// Uses the first BPM entry's value as the display text. With an empty list,
					// get(0) throws, the exception is caught, and displayBpm stays null.
					displayBpm = "" + bpms.get(0).getBpm();
				}
	        } catch (Exception e) {}
		}
		if (stops == null) {
			stops = new ArrayList<Stop>();
		}
	}
	
	/**
	 * Splits on ',' then on '='; for example "0=120,64=150" gives two Bpm entries (beat, value).
	 * An entry without exactly one '=', including an empty one, or with a non-numeric part, throws
	 * IllegalArgumentException, which escapes the constructor.
	 */
	private List<Bpm> parseBpms(String bpmsValue) {
		List<Bpm> bpms = new ArrayList<Bpm>();
		String[] sections = bpmsValue.split(",");
		int i=0;
		while (i<sections.length) {
			String[] beatAndValue = sections[i].split("=");
			if (beatAndValue.length != 2) {
				throw new IllegalArgumentException("Invalid BPM entry: " + sections[i] + " !");
			}
			try {
				bpms.add(new Bpm(Float.valueOf(beatAndValue[0]), Float.valueOf(beatAndValue[1])));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid BPM entry (Unable to parse value): " + sections[i] + " !", e);
			}
			i++;
		}
		return bpms;
	}
	
	/**
	 * Empty sections, such as one left by a trailing comma, are skipped. Durations are converted
	 * from milliseconds to seconds, so "32=500" becomes Stop(32, 0.5).
	 */
	private List<Stop> parseStops(String freezes) {
		List<Stop> stops = new ArrayList<Stop>();
		String[] sections = freezes.split(",");
		for (int i=0; i<sections.length; i++) {
			if (sections[i].isEmpty()) continue;
			String[] beatAndValue = sections[i].split("=");
			if (beatAndValue.length != 2) {
				throw new IllegalArgumentException("Invalid Stop entry: " + sections[i] + " !");
			}
			try {
				stops.add(new Stop(Float.valueOf(beatAndValue[0]), Float.valueOf(beatAndValue[1])/1000f));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid Stop entry (Unable to parse value): " + sections[i] + " !", e);
			}
		}
		return stops;
	}
	
	/**
	 * "1:30.5" becomes 30.5 + 60*1 = 90.5 seconds. A value with a dot is read as seconds, and a
	 * plain integer is read as milliseconds, so "12500" gives 12.5. Empty or unparsable input
	 * yields null, and parse failures are logged.
	 */
	private Float parseTime(String time) {
		if (time == null || time.length() == 0)
			return null;
		try {
			if (time.contains(":")) {
				return Float.valueOf(time.substring(time.indexOf(":")+1)) + 60*Float.valueOf(time.substring(0, time.indexOf(":")));
			}
			else if (time.contains(".")) {
				return Float.valueOf(time);
			}
			else {
				return Float.valueOf(time)/1000f;
			}
		} catch (Exception e) {
			Gdx.app.log("BeatManiac","Unable to parse value: " + time + "\n" + e);
			return null;
		}
	}
	
	/**
	 * Returns the trimmed text after the first colon only, so "#SAMPLESTART:1:30" gives "1:30". A
	 * tag without a colon is logged and yields null.
	 */
	private static String tagValue(String tag) {
		int splitIndex = tag.indexOf(":");
		if (splitIndex>=0) {
			return tag.substring(splitIndex+1).trim();
		}
		else {
			Gdx.app.log("BeatManiac","Missing : in tagString: " + tag);
			return null;
		}
	}
	
	private void checkFloat(Float value, float defaultValue) {
	}
	
	private void checkString(String value, String defaultValue) {
	}
	
	protected void addChart(String chartString, boolean isFullLoad, ChartMode chartDiff, PlayStyle chartStyle) {
		
		//Create chart from string
		Chart chart = new Chart(chartString, isFullLoad, chartDiff);
		// Charts whose difficulty came back null are dropped and never stored.
		if (chart.getDifficulty() == null) return;
		ArrayList<Chart> list;
		
		//Add chart to charts by style
		if (charts.containsKey(chartStyle)) {
			list = charts.get(chartStyle);
		} else {
			list = new ArrayList<Chart>();
			charts.put(chartStyle, list);
		}
		list.add(chart);
		Collections.sort(list, new Comparator<Chart>() {
			@Override
			public int compare(Chart o1, Chart o2) {
				try {
		            return o1.getDifficulty().getOrder() - o2.getDifficulty().getOrder();
		        } catch (NullPointerException e) {
		            return 1;
		        }
			}
		});
	}

	public String getArtist() {
		return artist;
	}

	public String getBackground() {
		return background;
	}

	public String getBanner() {
		return banner;
	}
	
	public String getDisplayBpm() {
		return displayBpm;
	}

	public String getMusicFile() {
		return musicFile;
	}

	public float getOffset() {
		// Returns 0 when no GAP tag was read.
		return offset == null ? 0 : offset;
	}

	public Float getSampleLength() {
		return sampleLength;
	}

	public Float getSampleStart() {
		return sampleStart;
	}

	public List<Stop> getStops() {
		return stops;
	}
	
	/**
	 * Walks the ascending list and returns the first chart whose order is at least the requested
	 * one. If none qualifies, the loop ends on the hardest chart: with orders 1, 3, 5, a request
	 * for 4 returns 5, and so does a request for 6. Returns null when the style has no charts.
	 */
	public Chart findChart(PlayStyle playStyle, ChartMode difficulty) {
		if (!charts.containsKey(playStyle)) return null;
		
		ArrayList<Chart> list = charts.get(playStyle);
		if (list.size() == 0) return null;
		Chart chart = list.get(0);
		for (int i=0; i<list.size(); i++) {
			chart = list.get(i);
			if (chart.getDifficulty().getOrder() >= difficulty.getOrder())
				break;
		}
		return chart;
	}
	
	/**
	 * Returns null when no chart of that style was added. Otherwise it returns the stored list
	 * itself.
	 */
	public ArrayList<Chart> getCharts(PlayStyle chartType) {
		if (!charts.containsKey(chartType)) return null;
		return charts.get(chartType);
	}

	public String getTitle() {
		return title;
	}
}
