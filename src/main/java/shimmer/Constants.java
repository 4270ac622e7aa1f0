/*
 * Holds the shared log tag used for debugging output.
 */
package shimmer;

public class Constants {
	// Debugging
	public static final String TAG = "ShimmerConnect";	
}
