package shimmer;

/**
 * A message passed to a MessageListener. It carries nothing yet.
 */
public class Message {
}
