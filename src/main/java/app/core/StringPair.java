/*
 * Key and value strings held together, set once by the constructor.
 */
package app.core;

class StringPair
{
	private String key, value;


	StringPair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}


	public String getValue()
	{
		return value;
	}


	public String getKey()
	{
		return key;
	}
}
