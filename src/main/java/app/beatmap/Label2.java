package app.beatmap;

public class Label2 
{
    private String text;

    public Label2()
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
    public Label2 withPreHook(String text2)
    {
    	onPreSet(text2);
    	return this;
    }
    
    public String getText()
    {
        return text;
    }

    public Label2 withText(String text2)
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
	public Label2 withPostHook(String text2) 
	{
		onPostSet(text2);
		return this;
	}

}
