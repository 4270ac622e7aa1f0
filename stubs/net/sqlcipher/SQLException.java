// Stand-in for SQLCipher's SQLException: an unchecked database error with a message.
package net.sqlcipher;

public class SQLException extends RuntimeException {
	public SQLException(String error) {
		super(error);
	}
}
