package net.alromex.util;

/**
 * Unsynchronized xorshift generator for quick, non-cryptographic random numbers.
 */
public class FastRandom {
    private long state = System.nanoTime() | 1;

    /** Any int value, negative ones included. */
    public int nextInt() {
        state ^= state << 13;
        state ^= state >>> 7;
        state ^= state << 17;
        return (int) (state >>> 32);
    }
}
