/*
 * Holds one text value behind a getter and setter, plus with-methods that return this so calls
 * chain. The hook methods have empty bodies, so withPreHook and withPostHook only call them and
 * never touch the text.
 */
package app.beatmap;

/**
 * A music file on the device offered for pairing with a song; its text is the file's path.
 */
public class MusicFileCandidate 
{
    /**
     * Null until setText or withText is called.
     */
    private String text;

    public MusicFileCandidate()
    {
        super();
    }

    /**
     * Does nothing here and only runs through withPreHook.
     */
    public void onPreSet(String text)
    {    	
    }
    
    /**
     * Calls the hook without changing the text and returns this for chaining.
     */
    public MusicFileCandidate withPreHook(String text2)
    {
    	onPreSet(text2);
    	return this;
    }
    
    public String getText()
    {
        return text;
    }

    /**
     * Goes through setText, so a subclass that overrides setText sees chained calls too.
     */
    public MusicFileCandidate withText(String text2)
    {
    	setText(text2);
    	return this;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public void onPostSet(String text)
    {
    
    }

	/**
	 * Calls the hook without changing the text.
	 */
	public MusicFileCandidate withPostHook(String text2) 
	{
		onPostSet(text2);
		return this;
	}

}
