/*
 * Maps the one-character note codes of chart text to note kinds and back, with toString returning
 * the code itself.
 */
package app.simfile;

public enum NoteType 
{
    NO_NOTE("0"),
    TAP_NOTE("1"),
    TAP_HOLD_START("2"),
    TAP_HOLD_END("3"),
    ROLL_BEGIN("4"),
    MINE_SHOCK("M"),
    LIFT("L"),
    FAKE("F"),
    TAP_NOTE_SOUND(""),
    TAP_NOTE_BONUS("B");
    
    
    private String code;
    private NoteType(String code)
    {
        this.code = code;
    }
    
    /**
     * Matching ignores case, so "m" gives MINE_SHOCK. TAP_NOTE_SOUND is never matched, and null or
     * an unknown code gives null, which the chart parser uses to spot separators and padding.
     */
    public static NoteType fromString(String code)
    {
        if(code == null)
        {
            return null;
        }
        for(NoteType type : NoteType.values())
        {
            if(type != NoteType.TAP_NOTE_SOUND)
            {
                if(code.equalsIgnoreCase(type.getCode()))
                {
                    return type;
                }
            }
        }
        return null;
    }

    private String getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
