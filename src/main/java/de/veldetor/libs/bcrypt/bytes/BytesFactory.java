package de.veldetor.libs.bcrypt.bytes;

import at.favre.lib.bytes.Bytes;

import java.nio.ByteOrder;

/**
 * Creates Bytes views over existing arrays. wrap shares the given array rather than copying it, so
 * later writes to the array show through the Bytes.
 */
public interface BytesFactory {

	/**
	 * Wrap the given byte array such that it can be reused by the created {@link Bytes} instance.
	 * 
	 * @param data
	 *            the data of the returned Bytes will be a reference to this byte array
	 * @param byteOrder
	 *            the byte order of the returned Bytes
	 * 
	 * @return the Bytes wrapping the given byte array
	 */
	Bytes wrap(byte[] data, ByteOrder byteOrder);
}
