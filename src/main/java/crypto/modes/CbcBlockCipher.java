package crypto.modes;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple cipher.
 */
public class CbcBlockCipher implements BlockCipher {
    /**
     * The chaining is CBC as implemented below: plaintext is XORed into the vector before
     * encryption.
     */
    private BlockCipher cipher;

    private byte[] iv;

    private byte[] cbcVector;

    private byte[] tempBlock;

    private int blockSize;

    private boolean encrypting;

    public CbcBlockCipher(BlockCipher basicCipher) {
        cipher = basicCipher;
        // All three buffers are sized once from the wrapped cipher's block size.
        blockSize = basicCipher.getBlockSize();

        iv = new byte[blockSize];
        cbcVector = new byte[blockSize];
        tempBlock = new byte[blockSize];
    }

    public void init(
            boolean encrypting,
            CipherParameters params) {
        this.encrypting = encrypting;

        if (params instanceof ParametersWithIV) {
            ParametersWithIV p = (ParametersWithIV) params;
            byte[] iv = p.getIV();
            // The IV must be exactly one block long; shorter or longer IVs are rejected before any
            // state changes.
            if (iv.length != blockSize) {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }
            System.arraycopy(iv, 0, this.iv, 0, iv.length);

            // The reset copies the new IV into the chaining vector before the wrapped cipher is
            // initialized.
            reset();
            cipher.init(encrypting, p.getParameters());
        } else {
            // Without IV parameters, the IV set by an earlier call is kept.
            reset();
            cipher.init(encrypting, params);
        }
    }

    /**
     * return the block size of the underlying cipher.
     *
     * @return the block size of the underlying cipher.
     */
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/CBC";
    }

    /**
     * Process one block of input from the array in and write it to
     * the out array.
     *
     * @param in the array containing the input data.
     * @param inOff offset into the in array the input data starts at.
     * @param out the array the output data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @return the number of bytes processed and produced.
     * @throws DataLengthException if there isn't enough data in in.
     */
    public int processBlock(
            byte[] in,
            int inOff,
            byte[] out,
            int outOff) {
        // Each call handles exactly one block and advances the chaining state.
        return encrypting
                ? encryptBlock(in, inOff, out, outOff)
                : decryptBlock(in, inOff, out, outOff);
    }

    /**
     * reset the chaining vector back to the IV and reset the underlying
     * cipher.
     */
    public void reset() {
        // Resetting restarts the chain from the IV, so the next block is treated as the first.
        System.arraycopy(iv, 0, cbcVector, 0, iv.length);
        Arrays.fill(tempBlock, (byte) 0);

        cipher.reset();
    }

    /**
     * Do the appropriate processing for CBC mode encryption.
     *
     * @param in the array containing the data to be encrypted.
     * @param inOff offset into the in array the data starts at.
     * @param out the array the encrypted data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @exception DataLengthException if there isn't enough data in in.
     */
    private int encryptBlock(
            byte[] in,
            int inOff,
            byte[] out,
            int outOff) {
        // Only the input length is checked here; the output room is left to the wrapped cipher.
        if (inOff + blockSize > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        for (int i = 0; i < blockSize; i++) {
            // The plaintext is XORed into the chaining vector in place, so that vector becomes the
            // cipher input.
            cbcVector[i] ^= in[inOff + i];
        }

        int length = cipher.processBlock(cbcVector, 0, out, outOff);

        // The ciphertext just written becomes the chaining vector for the next block.
        System.arraycopy(out, outOff, cbcVector, 0, cbcVector.length);

        return length;
    }

    /**
     * Do the appropriate processing for CBC mode decryption.
     *
     * @param in the array containing the data to be decrypted.
     * @param inOff offset into the in array the data starts at.
     * @param out the array the decrypted data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @exception DataLengthException if there isn't enough data in in.
     */
    private int decryptBlock(
            byte[] in,
            int inOff,
            byte[] out,
            int outOff) {
        if (inOff + blockSize > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        // The ciphertext is saved before decrypting, because in and out may be the same array.
        System.arraycopy(in, inOff, tempBlock, 0, blockSize);

        int length = cipher.processBlock(in, inOff, out, outOff);

        for (int i = 0; i < blockSize; i++) {
            // XORing with the previous ciphertext, or the IV for the first block, recovers the
            // plaintext.
            out[outOff + i] ^= cbcVector[i];
        }

        byte[] tmp;

        // Swapping the buffers makes the saved ciphertext the next chaining vector, with no copy
        // or allocation.
        tmp = cbcVector;
        cbcVector = tempBlock;
        tempBlock = tmp;

        return length;
    }

}
