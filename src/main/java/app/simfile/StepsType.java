/*
 * Names the game and play style of a chart by its text code, as written in the first header field,
 * and writes that code back through toString.
 */
package app.simfile;

public enum StepsType 
{
    DANCE_SINGLE("dance-single"),
    DANCE_DOUBLE("dance-double"),
    DANCE_COUPLE("dance-couple"),
    DANCE_SOLO("dance-solo"),
    PUMP_SINGLE("pump-single"),
    PUMP_DOUBLE("pump-double"),
    PUMP_COUPLE("pump-couple"),
    EZ2_SINGLE("ez2-single"),
    EZ2_DOUBLE("ez2-double"),
    EZ2_REAL("ez2-real"),
    PARA_SINGLE("para-single");

	private String code;
    private StepsType(String code)
    {
        this.code = code;
    }
    
    /**
     * Compares against every code while ignoring case, so "DANCE-SINGLE" gives DANCE_SINGLE. Null
     * or an unknown code yields null, which Chart then compares to the wanted type.
     */
    public static StepsType fromString(String code)
    {
        if(code == null)
        {
            return null;
        }
        for(StepsType type : StepsType.values())
        {
            if(code.equalsIgnoreCase(type.getCode()))
            {
                return type;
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
