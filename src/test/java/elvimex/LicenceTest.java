package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import registration.MD5;

/**
 * The digest that registration numbers are checked against, and the full feature set that only
 * a registration gives.
 */
class LicenceTest {

	@Test
	void md5OfKnownText() {
		MD5 md5 = new MD5();
		byte[] bytes = "xabcx".getBytes();
		md5.process(bytes, 1, 3);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, md5.digest())));
	}

	@Test
	void fullFollowsRegistration() {
		Features.set_full(true);
		assertFalse(Registration.isValid("Some One", "1234-5678-9012-3456-42"));
		Registration.setRegistration();
		assertFalse(Features.is_full());
	}
}
