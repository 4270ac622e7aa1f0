/*
 * Callback for a Message delivered to an integer destination.
 */
package shimmer;

public interface MessageListener
{
	public void messageReceived(int destination, Message message); 
}
