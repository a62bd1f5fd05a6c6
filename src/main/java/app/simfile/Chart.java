/*
 * Parses one chart block of a simfile from a BufferedReader into steps type, description,
 * difficulty, meter, radar values and optionally note data, and writes it back in the same text
 * form through toString. The constructor buffers header lines and splits them on colons. It then
 * either stops, or turns each note row into a Measure and starts a new Segment at each comma.
 */
package app.simfile;

import app.chart.ChartMode;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Chart 
{
    private boolean valid = false;
    private List<Segment> segments = new ArrayList<Segment>();
    private StepsType stepsType;
    private String description;
    private ChartMode difficulty;
    private int meter;
    private RadarValues radarValues;

    public Chart(){
    }

    /**
     * The reader must sit just after the opening tag line, which is passed in as line. A null
     * wantedDifficulty accepts any difficulty, but wantedStepsType must equal the parsed type for
     * notes to be read.
     */
    public Chart(BufferedReader reader, String line, boolean readSegments, ChartMode wantedDifficulty, StepsType wantedStepsType)
    {
        //make sure constructors init all the things
        this();

        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(line);
            sb.append("\n");

            // Counted only in header-only mode, where buffering stops after four colons (steps
            // type, description, difficulty, meter). With readSegments, every line up to the
            // terminator is buffered.
            int colonsTilNow = 0;

            while((line = reader.readLine()) != null)
            {
                //Skip blank lines that are always allowed anywhere.
                if(line.trim().length() == 0) continue;
                if(line.trim().startsWith("//")) continue;

                //Stop at the next tag and rewind the reader to the last marked line.
                if(reader.markSupported())
                {
                    if(line.contains(",")){
                        reader.mark(100);
                    }
                    if(line.trim().startsWith("#")) {
                        reader.reset();
                        break;
                    }
                }


                if(colonsTilNow < 4){
                    sb.append(line);
                    sb.append("\n");
                }
                // Colons are counted as the length lost by removing them, so "Hard:" adds 1. Later
                // lines are still read, so the reader ends past this chart.
                if(!readSegments && colonsTilNow < 4) colonsTilNow += line.length() - line.replaceAll(":", "").length();

                // A semicolon ends the chart block, which also keeps header-only mode from reading
                // into the next chart.
                if(line.contains(";")) break;
            }


            Scanner chartScanner = new Scanner(sb.toString());
            chartScanner.useDelimiter(":");

            chartScanner.next();
            this.stepsType 								= StepsType.fromString(chartScanner.next().trim());

            this.description							= chartScanner.next().trim();

            String difficultyString 					= chartScanner.next().trim();
            this.difficulty 							= ChartMode.fromString(difficultyString, ChartMode.Format.SM);

            String meterString 							= chartScanner.next().trim();
            // A non-numeric meter becomes 0 rather than failing the parse.
            try{
                this.meter 									= Integer.valueOf(meterString);
            } catch(NumberFormatException nfe){
                this.meter = 0;
            }


            radarValues = new RadarValues(chartScanner.next().trim(), true);

            // Header-only mode, or any difficulty or steps-type mismatch, returns here with no
            // segments and valid still false.
            if(!readSegments || (wantedDifficulty != null && (wantedDifficulty != difficulty)) || stepsType != wantedStepsType){
                //we have parsed enough info for the header.
                chartScanner.close();
                return;
            }
            else{
                //read all the measures and beats...
                Scanner fileScanner = new Scanner(chartScanner.next());
                chartScanner.close();

                boolean started = false;
                Segment seg = new Segment();
                while (fileScanner.hasNextLine()) {
                    String measureLine = fileScanner.nextLine().trim();
                    // A leading comma closes the current segment only once a row has been read, so
                    // no empty segment is added. The rest of the line after the comma is still
                    // parsed as a row.
                    if(measureLine.startsWith(",") && started){
                        segments.add(seg);
                        seg = new Segment();
                        measureLine = measureLine.substring(measureLine.indexOf(",") + 1).trim();
                    }
                    if(measureLine.startsWith("//")) continue;
                    if(measureLine.startsWith(";"))
                    {
                        if(started){
                            segments.add(seg);
                        }
                        break;
                    }
                    started = true;

                    Measure measure = new Measure();
                    int pos = 0;
                    // Each character is looked up on its own. Known note codes are kept, a
                    // semicolon closes the segment, and any other character pads with NO_NOTE
                    // while the row has fewer than four notes. For example, "1 01" gives TAP_NOTE,
                    // NO_NOTE, NO_NOTE, TAP_NOTE.
                    while(pos < measureLine.length())
                    {
                        String noteTypeChar = measureLine.substring(pos,pos+1);
                        pos++;
                        NoteType noteType = NoteType.fromString(noteTypeChar);
                        if(noteType != null)
                        {
                            measure.getNotes().add(noteType);
                        }
                        else if(";".equalsIgnoreCase(noteTypeChar))
                        {
                            segments.add(seg);
                            // This leaves only the character loop; the row loop continues with the
                            // next line.
                            break;
                        }
                        else if(measure.getNotes().size() < 4){
                            measure.getNotes().add(NoteType.NO_NOTE);
                        }
                    }
                    if(measure.getNotes().size() > 0){
                        seg.getMeasures().add(measure);
                    }
                }

                fileScanner.close();

                valid = true;

            }
        }catch (NullPointerException npe){
            throw npe;
        }catch (Throwable t){
            throw sneakyThrow(t);
        }
    }

    public ChartMode getDifficulty()
    {
        return difficulty;
    }

    public int getMeter()
    {
        return meter;
    }

    public List<Segment> getSegments()
    {
        return segments;
    }

    public StepsType getStepsType()
    {
        return stepsType;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Segments are numbered in trailing comments starting at 1 after the header. With three
     * segments, the header ends "// 1", the first two segments end ", // 2" and ", // 3", and the
     * last ends ";". With no segments, no semicolon is written.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("#NOTES:");
        sb.append("\n\t");
        sb.append(this.stepsType);
        sb.append(":");
        sb.append("\n\t");
        sb.append(this.description);
        sb.append(":\n\t");
        sb.append(this.difficulty);
        sb.append(":\n\t");
        sb.append(this.meter);
        sb.append(":\n\t");
        sb.append(this.radarValues);
        sb.append(":");
        if(segments.size() > 0){
            sb.append(" // 1\n");
        }
        else {
            sb.append("\n");
        }
        for(int i=0; i < segments.size(); i++)
        {
            Segment segment = segments.get(i);
            sb.append(segment);
            if(i < segments.size() - 1){
                sb.append(", // ");
                sb.append(i+2);
                sb.append("\n");
            }
            else{
                sb.append(";\n");
            }
        }
        return sb.toString();
    }

    //Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
