// Stand-in for the sun BASE64Encoder jar (Decoder.BASE64Encoder, not served): hands on to java.util.Base64,
// wrapping lines at 76 characters as the sun encoder does.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
	}
}
