/*
 * Declares a class with no members, so it holds no state or behaviour.
 */
package app.zalrebex.util;

public class ShareU {
	
}
