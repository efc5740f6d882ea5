package security.pki;

import a4.d_2;
import a4.e1_2;
import a4.k0_2;
import a4.m0_2;
import a4.q_2;
import a4.v0_2;
import a4.y0_2;

import java.math.BigInteger;

/**
 * <pre>
 * PkiStatusInfo ::= SEQUENCE {
 * status        PkiStatus,
 * statusString  PkiFreeText     OPTIONAL,
 * failInfo      PkiFailureInfo  OPTIONAL  }
 * </pre>
 */

public class PkiStatusInfo extends a4.c_2 {

    v0_2 status;
    PkiFreeText statusString;
    k0_2 failInfo;

    public PkiStatusInfo(q_2 seq) {
        // The status is required and always comes first.
        status = v0_2.m(seq.p(0));

        statusString = null;
        failInfo = null;

        // With three or more elements, positions are fixed: free text at 1 and failure info at 2.
        if (seq.r() > 2) {
            statusString = PkiFreeText.getInstance(seq.p(1));
            failInfo = k0_2.o(seq.p(2));
        } else if (seq.r() > 1) {
            // With exactly two elements, the type of the second one decides which optional field
            // it is.
            m0_2 obj = seq.p(1);

            if (obj instanceof k0_2) {
                failInfo = k0_2.o(obj);
            } else {
                // Anything that is not k0_2 goes to PkiFreeText.getInstance, which throws for
                // other types.
                statusString = PkiFreeText.getInstance(obj);
            }
        }
    }

    public static PkiStatusInfo getInstance(Object o) {
        if (o instanceof PkiStatusInfo) {
            return (PkiStatusInfo) o;
        }

        if (o instanceof q_2) {
            return new PkiStatusInfo((q_2) o);
        }

        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    @Override
    public y0_2 h() {
        // Fields are written in declaration order and nulls are skipped, matching the layout the
        // constructor reads.
        d_2 v = new d_2();

        v.a(status);

        if (statusString != null) {
            v.a(statusString);
        }

        if (failInfo != null) {
            v.a(failInfo);
        }

        return new e1_2(v);
    }

    /**
     * May be null when the failInfo field was absent.
     */
    public k0_2 getFailInfo() {
        return failInfo;
    }

    public BigInteger getStatus() {
        return status.o();
    }

    /**
     * May be null when the statusString field was absent.
     */
    public PkiFreeText getStatusString() {
        return statusString;
    }
}
