/*
 * Stores the byte encodings of two strings, from String.getBytes with the platform default
 * charset, in a caller-supplied map, each keyed by its matching Class object.
 */
package media.cache;

import java.util.HashMap;

public abstract class ByteMaps {
	public static void putBytes(String appId, HashMap additionalData,
            Class appIdType, String appHash, Class appHashType) {
		
		additionalData.put(appIdType, appId.getBytes());
		additionalData.put(appHashType, appHash.getBytes());
	}
}
