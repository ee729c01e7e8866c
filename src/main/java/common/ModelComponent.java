package common;

/** An interface describing the methods which are implemented by components which represent
 * models in qgui.
 */
public interface ModelComponent
{
	/**
	 * Set all values to invalid values.
	 */
	public void clear();
}
