/*
 * Maps each one-character step symbol to a constant that carries either four direction flags
 * (left, down, up, right) or a beat modifier value. fromSymbol finds a constant by its symbol, and
 * toString gives the symbol back, so Chart can decode and re-encode step strings. getBeatSpan,
 * isNote, isModifier and isGroupMarker classify a decoded symbol for whatever code walks the step
 * sequence.
 */
package app.chart;

public enum NoteType {

	NO_NOTE("0"),
	NO_NOTE_5("5"),
	/**
	 * Flags are given in the order left, down, up, right, so "7" sets left and up, and "3" sets
	 * down and right.
	 */
	TAP_NOTE_UL("7",true,false,true,false),
	TAP_NOTE_U("8",false,false,true,false),
	TAP_NOTE_UR("9",false,false,true,true),
	TAP_NOTE_L("4",true,false,false,false),
	TAP_NOTE_R("6",false,false,false,true),
	TAP_NOTE_LD("1",true,true,false,false),
	TAP_NOTE_D("2",false,true,false,false),
	TAP_NOTE_RD("3",false,true,false,true),
	/**
	 * Jump symbols set two flags at once: "a" sets down and up, and "b" sets left and right.
	 */
	TAP_NOTE_UD("a",false,true,true,false),
	TAP_NOTE_LR("b",true,false,false,true),
	
	/**
	 * These use the symbol-only constructor, so all four direction flags stay false, as they do
	 * for "m".
	 */
	TAP_NOTE_7("c"), 
	TAP_NOTE_9("d"), 
	
	TAP_NOTE_7L("e",true,false,false,false),
	TAP_NOTE_7D("f",false,true,false,false),
	TAP_NOTE_7U("g",false,false,true,false),
	TAP_NOTE_7R("h",false,false,false,true),
	TAP_NOTE_9L("i",true,false,false,false),
	TAP_NOTE_9D("j",false,true,false,false),
	TAP_NOTE_9U("k",false,false,true,false), 
	TAP_NOTE_9R("l",false,false,false,true),
	
	TAP_NOTE_79("m"),
	
	
	GROUP_START("<"),
	GROUP_END(">"),
	
	/**
	 * Each START constant carries its subdivision and each END constant carries 8. With
	 * getBeatSpan, "(" gives 16/4 = 4, "`" gives 192/4 = 48, and every end marker gives 8/4 = 2,
	 * the same as the default.
	 */
	BEAT_MODIFIER_16_START("(",16),
	BEAT_MODIFIER_16_END(")",8),
	BEAT_MODIFIER_24_START("[",24),
	BEAT_MODIFIER_24_END("]",8),
	BEAT_MODIFIER_64_START("{",64),
	BEAT_MODIFIER_64_END("}",8),
	BEAT_MODIFIER_192_START("`",192),
	BEAT_MODIFIER_192_END("'",8),
	
	MODIFIER_HOLD("!");
	
	private String symbol;
	private Integer beatModifier = null;
	/**
	 * Each constant gets its own four-slot array, indexed 0 left, 1 down, 2 up, 3 right.
	 * getDirections returns the array itself, so writes through it change this constant's flags.
	 */
	private boolean[] directions = new boolean[4];

	private NoteType(String symbol, int beatModifier) {
		this(symbol);
		this.beatModifier = Integer.valueOf(beatModifier);
	}

	private NoteType(String symbol, boolean directionLeft, boolean directionDown, boolean directionUp, boolean directionRight) {
		this(symbol);
		this.directions[0] = directionLeft;
		this.directions[1] = directionDown;
		this.directions[2] = directionUp;
		this.directions[3] = directionRight;
	}

	private NoteType(String symbol) {
		this.symbol = symbol;
	}

	public static NoteType fromSymbol(String symbol) {
		for(NoteType n: values()) {
			// The first constant in declaration order whose symbol matches, ignoring case, wins. A
			// null argument matches nothing, because equalsIgnoreCase(null) is false, so the
			// method returns null.
			if(n.getSymbol().equalsIgnoreCase(symbol)) {
				return n;
			}
		}
		return null;
	}

	private String getSymbol() {
		return this.symbol;
	}
	
	public boolean[] getDirections() {
		return directions;
	}

	/**
	 * Returns a quarter of the beat modifier, or 2 when the note type has none.
	 */
	public int getBeatSpan() {
		// Integer division by 4, for example 24/4 = 6 for "[". Symbols without a modifier return
		// 2.
		return beatModifier == null ? 2 : beatModifier/4;
	}

	/**
	 * Returns true if this notetype is a note (not a modifier, a hold, etc)
	 */
	public boolean isNote() {
		// Excludes the two empty-step symbols, the hold marker, both group markers and every
		// beat-modifier start and end. Symbols "c", "d" and "m" therefore count as notes even
		// though they set no direction.
		return this != NoteType.NO_NOTE 
				&& this != NoteType.NO_NOTE_5 
				&& this != NoteType.MODIFIER_HOLD 
				&& !isGroupMarker()
				&& !isModifier();
	}

	/**
	 * Returns true if the note is a beat modifier.
	 */
	public boolean isModifier() {
		return beatModifier != null;
	}
	
	/**
	 * Returns true if the notetype starts or ends a note group.
	 */
	public boolean isGroupMarker() {
		return this == GROUP_START || this == GROUP_END;
	}
	
	@Override
	public String toString() {
		return String.valueOf(this.symbol);
	}
}
