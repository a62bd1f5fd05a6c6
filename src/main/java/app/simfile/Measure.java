/*
 * Holds one row of notes, one NoteType per column, in a list that the parser appends to directly;
 * toString writes the codes back to back followed by a newline, as the row appears in chart text.
 */
package app.simfile;

import java.util.ArrayList;
import java.util.List;

public class Measure 
{
    private String label;
    private List<NoteType> notes = new ArrayList<NoteType>();
    
    public String getLabel()
    {
        return label;
    }

    public List<NoteType> getNotes()
    {
        return notes;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for(NoteType note : notes){
            sb.append(note);
        }
        sb.append("\n");
        return sb.toString();
    }
}
