/*
 * Decodes a string in three steps: the leading digit gives how many trailing characters to drop,
 * the rest is unscrambled block by block, and the trimmed text is decrypted by jasypt using
 * keyPart repeated twice as the password.
 */
package app.decoding;

public class StringDecoder {
	
	private static String keyPart = "KEY_PART_PLACEHOLDER";
	
	public static String decode(String text) {
		
		if (text == null ||	text.length() == 0)
			return "";
		
		// First character tells how many padding characters to cut off
		int offset = Integer.parseInt(""+text.charAt(0));
		
		String body = unscramble(text.substring(1));
		
		// With a 21-character input whose first character is '3', this keeps the first 21 - 3 - 1
		// = 17 unscrambled characters.
		body = body.substring(0, text.length() - offset - 1);
		
		return decrypt(body);
	}
	
	private static String decrypt(String text) {
		org.jasypt.util.text.BasicTextEncryptor encryptor = new org.jasypt.util.text.BasicTextEncryptor();
		encryptor.setPassword(getKey());
		return encryptor.decrypt(text);
	}
	
	private static String getKey() {
		return keyPart + keyPart;
	}
	
	
	// Swaps the two five-character halves of every ten-character block
	private static String unscramble(String text) {
		StringBuffer result = new StringBuffer();
		int start;
		
		int length = text.length();
		// The input length must be a multiple of ten, or the substring calls throw.
		for (int i=0; i < length; i += 10) {
			start = i + 5;
			result.append(text.substring(start, start + 5));
			result.append(text.substring(i, start));
		}
		
		return result.toString();
	}
}
