/*
 * Parses and re-encodes a status structure made of an integer status, an optional free-text list
 * and an optional failure bit string. The constructor maps sequence positions to fields, using the
 * element's type when only one optional field is present. toASN1Primitive writes back only the
 * fields that are set, in declared order.
 */
package security.pki;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;

/**
 * <pre>
 * PkiStatusInfo ::= SEQUENCE {
 * status        PkiStatus,
 * statusString  PkiFreeText     OPTIONAL,
 * failInfo      PkiFailureInfo  OPTIONAL  }
 * </pre>
 */

public class PkiStatusInfo extends ASN1Object {

    ASN1Integer status;
    PkiFreeText statusString;
    ASN1BitString failInfo;

    public PkiStatusInfo(ASN1Sequence seq) {
        // Element 0 is always read as the status integer.
        status = ASN1Integer.getInstance(seq.getObjectAt(0));

        statusString = null;
        failInfo = null;

        // With three or more elements, position 1 must be free text and position 2 a bit string.
        // Any elements after index 2 are ignored.
        if (seq.size() > 2) {
            statusString = PkiFreeText.getInstance(seq.getObjectAt(1));
            failInfo = DERBitString.getInstance(seq.getObjectAt(2));
        } else if (seq.size() > 1) {
            ASN1Encodable obj = seq.getObjectAt(1);

            if (obj instanceof ASN1BitString) {
                failInfo = DERBitString.getInstance(obj);
            } else {
                // Anything that is not a bit string goes to PkiFreeText.getInstance, which throws for
                // other types.
                statusString = PkiFreeText.getInstance(obj);
            }
        }
    }

    public static PkiStatusInfo getInstance(Object o) {
        if (o instanceof PkiStatusInfo) {
            return (PkiStatusInfo) o;
        }

        if (o instanceof ASN1Sequence) {
            return new PkiStatusInfo((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Null fields are skipped, so a status with only failInfo encodes as two elements. That
        // matches the two-element case the constructor accepts.
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(status);

        if (statusString != null) {
            v.add(statusString);
        }

        if (failInfo != null) {
            v.add(failInfo);
        }

        return new DERSequence(v);
    }

    public ASN1BitString getFailInfo() {
        return failInfo;
    }

    /**
     * Returns the integer as a BigInteger, so no range check or narrowing happens here.
     */
    public BigInteger getStatus() {
        return status.getValue();
    }

    public PkiFreeText getStatusString() {
        return statusString;
    }
}
