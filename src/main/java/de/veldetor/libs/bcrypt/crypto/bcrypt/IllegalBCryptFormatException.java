/*
 * Checked exception for a malformed BCrypt hash string; getMessage adds a fixed sample of the
 * expected hash format to the given message.
 */
package de.veldetor.libs.bcrypt.crypto.bcrypt;

public class IllegalBCryptFormatException extends Exception {

	public IllegalBCryptFormatException(String message) {
		 super(message);
	}
	
	@Override
	public String getMessage() {
		return super.getMessage() + " - example of expected hash format: '$2a$06$If6bvum7DFjUnE9p2uDeDu0YHzrHM6tf.iqN8.yx.jNN1ILEf7h0i'"
				+ " which includes 16 bytes salt and 23 bytes hash value encoded in a base64 flavor";
	}
}
