/*
 * Abstract holder for shared validation parameters, exposing one public string array, _caenList.
 */
package pelralin;

public abstract class Parameters
{
	public String[] _caenList;	
}
