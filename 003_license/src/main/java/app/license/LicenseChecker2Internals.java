// Kept out of the build: LicenseChecker2's static initialiser looked up its nonce generator through a
// hidden string that is stripped here (decodeString of an empty array throws, so the class could not
// load). LicenseChecker2 takes the process nonce from license.LicenseReceiver.nonce instead.
        try {
            // The seed is one nextLong from a SecureRandom instance built by reflection through
            // its no-argument constructor.
            LicenseChecker2.randomSeed = ((SecureRandom) Class.forName(LicenseChecker2.decodeString(new char[] {

            }).intern()).
                    getDeclaredConstructor().
                    newInstance()).
                        nextLong();
        } catch (Throwable e) {
            // Rethrows the cause, so a constructor failure wrapped in InvocationTargetException
            // surfaces as itself.
            throw rethrow(e.getCause());
        }
