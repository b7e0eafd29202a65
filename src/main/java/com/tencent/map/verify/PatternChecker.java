/*
 * Checks nine characters of a serial string against values derived from a package name: seven come
 * from an arithmetic hash of the name and two from a table-driven checksum. Each derived value is
 * masked to 0..31 and used as an index into CodeTable.alphabet, and the first mismatch returns
 * false.
 */
package com.tencent.map.verify;

class PatternChecker {

    final SignatureVerifier verifier;

    PatternChecker(SignatureVerifier signatureverifier) {
        verifier = signatureverifier;
    }

    public boolean checkPattern(String packageName, String sn) {

        int len = packageName.length();
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += CodeTable.codeOf(packageName.charAt(i));
        }

        // + binds tighter than ^, so this is (len * 129) XOR sum; for len 10 that is 1290 ^ sum.
        sum = (len << 7) + len ^ sum;

        int pos;

        // & 31 keeps pos in 0..31 even for a negative intermediate; for example, sum 100 gives
        // (910 / 3 + 36) & 31 = 339 & 31 = 19.
        pos = ((sum * 9 + 10) / 3 + 36) & 31;
        if (sn.charAt(4) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = ((sum * 5 + 11) / 5) & 31;
        if (sn.charAt(7) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = (((sum + 10) / 3) << 3) & 31;
        if (sn.charAt(12) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = (((sum * 3) + 19) / 9) & 31;
        if (sn.charAt(14) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = (((sum * 3) + 39) / 8) & 31;
        if (sn.charAt(19) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = (((sum / 23) + 67) / 7) & 31;
        if (sn.charAt(21) != CodeTable.alphabet.charAt(pos))
            return false;

        pos = ((((sum + 23) / 6) + 3) * 7) & 31;
        if (sn.charAt(26) != CodeTable.alphabet.charAt(pos))
            return false;

        // table-driven checksum over the package name
        int crc = 0;
        for (int i = 0; i < packageName.length(); i++) {
            int c = CodeTable.codeOf(packageName.charAt(i));
            // Precedence makes the tail ((crc >> 8) & 0xff), so each step XORs a table entry with
            // the previous high byte.
            crc = CodeTable.lookupTable[(crc ^ c) & 0xff] ^ crc >> 8 & 0xff;
        }

        // Position 0 takes the low 5 bits and position 1 bits 5 to 9; crc 675 selects indices 3
        // and 21.
        if (sn.charAt(0) != CodeTable.alphabet.charAt(crc & 31))
            return false;

        return sn.charAt(1) == CodeTable.alphabet.charAt(crc >> 5 & 31);
    }
}
