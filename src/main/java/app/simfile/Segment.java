/*
 * Groups the rows of one comma-separated block of chart notes; toString concatenates each
 * Measure's text, and each of those already ends in a newline.
 */
package app.simfile;

import java.util.ArrayList;
import java.util.List;

public class Segment 
{
    private List<Measure> measures = new ArrayList<Measure>();

    public List<Measure> getMeasures()
    {
        return measures;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i < measures.size(); i++){
            sb.append(measures.get(i));
        }
        return sb.toString();
    }
}
