package security.pki;

import a4.m1_2;
import a4.q_2;
import a4.y0_2;

import java.util.Enumeration;

/**
 * <pre>
 * PKIFreeText ::= SEQUENCE OF UTF8String
 * </pre>
 */
public class PkiFreeText extends a4.c_2 {
    q_2 strings;

    public PkiFreeText(q_2 seq) {
        // Every element is checked before seq is stored, so one bad element rejects the whole
        // sequence.
        for (Enumeration e = seq.q(); e.hasMoreElements(); ) {
            Object o = e.nextElement();

            if (!(o instanceof m1_2)) {
                throw new IllegalArgumentException(
                        "attempt to insert non UTF8 STRING into PKIFreeText");
            }
        }

        strings = seq;
    }

    public static PkiFreeText getInstance(Object o) {
        if (o instanceof PkiFreeText) {
            return (PkiFreeText) o;
        }

        // Any other type is rejected. A null argument fails on getClass with a
        // NullPointerException.
        if (o instanceof q_2) {
            return new PkiFreeText((q_2) o);
        }

        throw new IllegalArgumentException("Unknown object in factory: " + o.getClass().getName());
    }

    @Override
    public y0_2 h() {
        // The stored sequence is returned as given, so it encodes exactly as it was parsed.
        return this.strings;
    }

    public m1_2 getStringAt(int i) {
        // The cast cannot fail, because the constructor admits only m1_2 elements.
        return (m1_2) strings.p(i);
    }

    public int size() {
        return strings.r();
    }
}
