/*
 * Validates a serial against a package name in three stages. CodeTable checks the format first,
 * PatternChecker then checks fixed character positions, and a checksum over the serial's first 27
 * characters must match its characters 27 and 28.
 */
package com.tencent.map.verify;

public final class SignatureVerifier {

    private static SignatureVerifier instance = null;

    private SignatureVerifier() {
    }

    /**
     * @Description:获取校验对象
     * @return SignatureVerifier
     */
    public static synchronized SignatureVerifier getInstance() {
        // Because getInstance is synchronized, this lazy creation happens once even with
        // concurrent first calls.
        if (instance == null) {
            instance = new SignatureVerifier();
        }
        return instance;
    }

    /**
     * @Description:校验签名信息是否合法
     * @param packageName，包名
     * @param sn,签名信息
     * @return boolean
     */
    public final boolean verify(String packageName, String sn) {
    	
        // The format checks run first, so the charAt calls below rely on the serial having passed
        // isValidSignature.
        if (!CodeTable.isValidPackageName(packageName) || !CodeTable.isValidSignature(sn)) {
            return false;
        }

        PatternChecker patternchecker = new PatternChecker(this);
        if (!patternchecker.checkPattern(packageName, sn)) {
            return false;
        }

        // table-driven checksum over the first 27 characters
        int sum = 0;
        for (int i = 0; i < 27; i++) {
            int c = CodeTable.codeOf(sn.charAt(i));
            sum = CodeTable.lookupTable[(sum ^ c) & 0xff] ^ sum >> 8 & 0xff;
        }

        // The low 5 bits choose character 27 and the next 5 bits character 28, the same split
        // PatternChecker uses for positions 0 and 1.
        int s1 = sum & 31;
        int s2 = sum >> 5 & 31;
        int checkCode1 = CodeTable.alphabet.charAt(s1);
        int checkCode2 = CodeTable.alphabet.charAt(s2);

        return sn.charAt(27) == checkCode1 && sn.charAt(28) == checkCode2;
    }
}
