/*
 * Keeps a time String and a name String; getDate returns autoTime and getName autoName, while the
 * setters use the Auto prefix.
 */
package app.zalrebex.bean;

public class TestDate {
	private String autoTime;
	private String autoName;

	public String getDate() {
		return autoTime;
	}
	public String getName() {
		return autoName;
	}
	public  void  setAutoTime(String   newautoTime)
	{
		this.autoTime= newautoTime;
	}
	public  void  setAutoName(String   newautoName)
	{
		this.autoName= newautoName;
	}

	public TestDate(String  autoTime, String  autoName) {
		this.autoTime = autoTime;
		this.autoName=autoName;
	}
}
