/*
 * Holds an ASN.1 sequence whose elements are all UTF8 strings. It checks the elements once when
 * constructed and then returns the same sequence for encoding and indexed access.
 */
package security.pki;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;

import java.util.Enumeration;

/**
 * <pre>
 * PKIFreeText ::= SEQUENCE OF UTF8String
 * </pre>
 */
public class PkiFreeText extends ASN1Object {
    /**
     * Every element is checked to be an ASN1UTF8String before the sequence is stored here.
     */
    ASN1Sequence strings;

    public PkiFreeText(ASN1Sequence seq) {
        // All elements are checked before anything is stored, so one non-UTF8 element makes
        // construction fail. An empty sequence passes, and size then returns 0.
        for (Enumeration e = seq.getObjects(); e.hasMoreElements(); ) {
            Object o = e.nextElement();

            if (!(o instanceof ASN1UTF8String)) {
                throw new IllegalArgumentException(
                        "attempt to insert non UTF8 STRING into PKIFreeText");
            }
        }

        strings = seq;
    }

    /**
     * An existing instance is returned as it is; a sequence is validated by the constructor.
     */
    public static PkiFreeText getInstance(Object o) {
        if (o instanceof PkiFreeText) {
            return (PkiFreeText) o;
        }

        if (o instanceof ASN1Sequence) {
            return new PkiFreeText((ASN1Sequence) o);
        }

        // A null argument fails both instanceof checks and reaches o.getClass(), which throws
        // NullPointerException.
        throw new IllegalArgumentException("Unknown object in factory: " + o.getClass().getName());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Returns the stored sequence itself, so re-encoding reproduces the input elements in
        // order.
        return this.strings;
    }

    public ASN1UTF8String getStringAt(int i) {
        // The cast cannot fail, because the constructor admits only UTF8 string elements.
        return (ASN1UTF8String) strings.getObjectAt(i);
    }

    public int size() {
        return strings.size();
    }
}
