// Stand-in for the code tables of the Tencent map key check (not served), written from its two callers
// (SignatureVerifier, PatternChecker) with its own alphabet and tables. It makes no key: a key is 29
// characters of the alphabet whose check characters fit the package name, and none is issued for
// this app, so the check stays in force and answers false.
package com.tencent.map.verify;

final class CodeTable {

	/** 32 个字符, 下标 0-31 */
	static final String alphabet = "QW7ERT2YUP9ASDF4GHJK3LZXC8VBNM56";

	static final int[] lookupTable = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0x6F1 : c >>> 1;
			}
			lookupTable[n] = c;
		}
	}

	private CodeTable() {
	}

	static int codeOf(char c) {
		int index = alphabet.indexOf(c);
		return index >= 0 ? index : (c * 37 + 11) & 0xff;
	}

	static boolean isValidPackageName(String packageName) {
		return packageName != null && packageName.matches("[a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)+");
	}

	static boolean isValidSignature(String sn) {
		if (sn == null || sn.length() != 29) {
			return false;
		}
		for (int i = 0; i < sn.length(); i++) {
			if (alphabet.indexOf(sn.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
