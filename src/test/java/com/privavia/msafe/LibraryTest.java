/*
 * Tests of library code bundled with the app, each on real input and with no state shared between
 * them. They cover a lazy value that retries after its initializer throws and a failure result
 * that rethrows its own exception. Map helpers are checked with zero, one and two entries, and a
 * PKI status structure with a DER round trip. A CBC block cipher over AES is checked against the
 * JDK's cipher. The last test shows that the factory-built executor runs two tasks at the same
 * time.
 */
package com.privavia.msafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import crypto.modes.CbcBlockCipher;
import d3.MapsKt;
import executor.AsyncTaskExecutor;
import executor.HoneycombAsyncTaskExecutorFactory;
import security.pki.PkiFailureInfo;
import security.pki.PkiStatusInfo;
import util.functional.Pair;
import util.functional.ResultKt;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21 to 25: the library parts, on real input. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void lazyComputesOnceAndTriesAgainAfterAThrow() throws Exception {
        List<String> calls = new ArrayList<>();
        // Throws on its first call and returns null on its second; calls counts every invocation.
        Function0<String> initializer = () -> {
            calls.add("call");
            if (calls.size() == 1) {
                throw new IllegalStateException("first try fails");
            }
            return null; // null is a value like any other
        };
        // LazyKt is package-private, so its public lazy() is reached by reflection.
        Method lazy = Class.forName("util.functional.LazyKt").getMethod("lazy", Function0.class);
        lazy.setAccessible(true);
        Lazy<?> value = (Lazy<?>) lazy.invoke(null, initializer);
        // A throwing initializer leaves the value uninitialized, so the next getValue calls it
        // again.
        assertThrows(IllegalStateException.class, value::getValue);
        assertFalse(value.isInitialized());
        assertNull(value.getValue());
        // The null from the second call is cached: this third read does not call the initializer,
        // and calls stays at 2.
        assertNull(value.getValue());
        assertTrue(value.isInitialized());
        assertEquals(2, calls.size());
    }

    @Test
    public void throwOnFailureRethrowsTheFailuresOwnException() {
        IOException cause = new IOException("disk gone");
        // createFailure wraps the exception, and throwOnFailure throws that same instance, not a
        // wrapper.
        Object failure = ResultKt.createFailure(cause);
        assertSame(cause, assertThrows(IOException.class, () -> ResultKt.throwOnFailure(failure)));
        // Anything that is not a failure, a plain value or null, passes without throwing.
        ResultKt.throwOnFailure("a value");
        ResultKt.throwOnFailure(null);
    }

    @Test
    public void mapHelpersOnNoneOneAndTwoEntries() {
        Pair<String, Integer> a = new Pair<>("a", 1);
        Pair<String, Integer> b = new Pair<>("b", 2);
        Map<String, Integer> none = MapsKt.toMap(List.<Pair<String, Integer>>of());
        // An empty input gives the shared emptyMap instance, not a new map.
        assertSame(MapsKt.emptyMap(), none);
        // plus returns a new map and leaves its argument unchanged, as the check below on one
        // confirms.
        Map<String, Integer> one = MapsKt.plus(none, a);
        assertEquals(Map.of("a", 1), one);
        assertEquals(Map.of("a", 1), MapsKt.toMap(List.of(a)));
        Map<String, Integer> two = MapsKt.plus(one, b);
        assertEquals(List.of("a", "b"), new ArrayList<>(two.keySet()));
        assertEquals(Map.of("a", 1), one);
        // A later pair overwrites an earlier one with the same key; order is kept.
        assertEquals(Map.of("a", 3, "b", 2), MapsKt.toMap(List.of(a, b, new Pair<>("a", 3))));
        // An Iterable of unknown size is compacted after filling.
        Iterable<Pair<String, Integer>> unsized = () -> List.of(b).iterator();
        assertEquals(Map.of("b", 2), MapsKt.toMap(unsized));
        // optimizeReadOnlyMap turns an empty map into the emptyMap singleton and a one-entry
        // mutable map into a different but equal map; the two-entry map is returned as it is.
        assertSame(MapsKt.emptyMap(), MapsKt.optimizeReadOnlyMap(new LinkedHashMap<>()));
        LinkedHashMap<String, Integer> mutableOne = new LinkedHashMap<>(Map.of("a", 1));
        Map<String, Integer> compact = MapsKt.optimizeReadOnlyMap(mutableOne);
        assertNotSame(mutableOne, compact);
        assertEquals(mutableOne, compact);
        assertSame(two, MapsKt.optimizeReadOnlyMap(two));
        assertEquals(2, (int) MapsKt.requireValue(two, "b"));
        // A missing key throws NoSuchElementException instead of returning null.
        assertThrows(NoSuchElementException.class, () -> MapsKt.requireValue(two, "c"));
    }

    @Test
    public void pkiStatusInfoParsesAndEncodesBackAndRefusesNonUtf8Text() throws Exception {
        // One byte with seven unused bits, so the failure info has a single significant bit.
        DERBitString failInfo = new DERBitString(new byte[] {(byte) 0x80}, 7);
        ASN1Encodable[][] shapes = {
                {new ASN1Integer(2), new DERSequence(new DERUTF8String("bad request")), failInfo},
                {new ASN1Integer(2), failInfo},
        };
        for (ASN1Encodable[] shape : shapes) {
            // Status 2 with and without the optional status text, each parsed back from DER.
            byte[] der = new DERSequence(shape).getEncoded();
            PkiStatusInfo info = PkiStatusInfo.getInstance(ASN1Primitive.fromByteArray(der));
            assertEquals(2, info.getStatus().intValue());
            assertArrayEquals(failInfo.getEncoded(), new PkiFailureInfo(info.getFailInfo()).getEncoded());
            // Re-encoding gives byte-identical DER, so the optional text is written only when
            // present.
            assertArrayEquals(der, info.getEncoded());
        }
        assertEquals("bad request", PkiStatusInfo.getInstance(new DERSequence(shapes[0]))
                .getStatusString().getStringAt(0).getString());
        // Status text given as a PrintableString instead of a UTF8String is rejected with
        // IllegalArgumentException.
        DERSequence printable = new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(2), new DERSequence(new DERPrintableString("bad request"))});
        assertThrows(IllegalArgumentException.class,
                () -> PkiStatusInfo.getInstance(ASN1Primitive.fromByteArray(printable.getEncoded())));
    }

    @Test
    public void cbcOverAesMatchesTheJdkAndDecryptsBack() throws Exception {
        // A 16-byte key selects AES-128, the IV matches the 16-byte block, and the 32-byte text is
        // exactly two blocks, so NoPadding needs no padding.
        byte[] key = "0123456789abcdef".getBytes("US-ASCII");
        byte[] iv = "fedcba9876543210".getBytes("US-ASCII");
        byte[] plain = "two blocks of AES plain text....".getBytes("US-ASCII");
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        CbcBlockCipher cbc = new CbcBlockCipher(new AESEngine());
        ParametersWithIV params = new ParametersWithIV(new KeyParameter(key), iv);
        cbc.init(true, params);
        byte[] data = new byte[32];
        // One 16-byte block per call; the cipher keeps the chaining value between calls, so blocks
        // must go in order.
        cbc.processBlock(plain, 0, data, 0);
        cbc.processBlock(plain, 16, data, 16);
        assertArrayEquals(jdk.doFinal(plain), data);
        // Re-initializing resets the chain to the IV, and the two blocks decrypt in place.
        cbc.init(false, params);
        cbc.processBlock(data, 0, data, 0);
        cbc.processBlock(data, 16, data, 16);
        assertArrayEquals(plain, data);
        // An 8-byte IV does not match the 16-byte block size and is refused.
        assertThrows(IllegalArgumentException.class,
                () -> cbc.init(true, new ParametersWithIV(new KeyParameter(key), new byte[8])));
    }

    @Test
    public void executorFromTheFactoryRunsTasksSideBySide() throws Exception {
        // waiting blocks on the latch for up to 5 s and returns whether releasing counted it down
        // in time.
        CountDownLatch released = new CountDownLatch(1);
        AsyncTask<Object, Void, Boolean> waiting = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    return released.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        };
        AsyncTask<Object, Void, Void> releasing = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                released.countDown();
                return null;
            }
        };
        // The executor from the factory is used directly, without AsyncTask's default one.
        AsyncTaskExecutor executor = new HoneycombAsyncTaskExecutorFactory().build();
        executor.execute(waiting);
        executor.execute(releasing);
        assertTrue(waiting.get(10, TimeUnit.SECONDS)); // one after another, the first would wait in vain
    }
}
