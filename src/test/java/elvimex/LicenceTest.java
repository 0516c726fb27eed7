package elvimex;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The full feature set that only a registration gives.
 */
class LicenceTest {

	@Test
	void fullFollowsRegistration() {
		Features.set_full(true);
		assertFalse(Registration.isValid("Some One", "1234-5678-9012-3456-42"));
		Registration.setRegistration();
		assertFalse(Features.is_full());
	}
}
