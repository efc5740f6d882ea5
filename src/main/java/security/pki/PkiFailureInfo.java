/*
 * Wraps a decoded bit string as a PKI failure-info value, keeping its bytes and pad-bit count.
 */
package security.pki;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;

public class PkiFailureInfo extends DERBitString {

    public PkiFailureInfo(ASN1BitString info) {
        super(info.getBytes(), info.getPadBits());
    }

    @Override
    public String toString() {
        // Formats the bits as an integer in hexadecimal.
        return "PKIFailureInfo: 0x" + Integer.toHexString(intValue());
    }
}
