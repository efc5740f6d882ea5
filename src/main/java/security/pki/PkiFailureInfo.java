package security.pki;

import a4.k0_2;

public class PkiFailureInfo extends k0_2 {

    public PkiFailureInfo(k0_2 info) {
        super(info.m(), info.p());
    }

    @Override
    public String toString() {
        // The result has a 0x prefix and no leading zeros, as Integer.toHexString produces.
        return "PKIFailureInfo: 0x" + Integer.toHexString(q());
    }
}
