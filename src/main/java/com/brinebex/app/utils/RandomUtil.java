/*
 * A shared Random draws uniform ints in [min, max); the arguments come max first, then min.
 */
package com.brinebex.app.utils;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * 返回 [min, max) 内的随机数
     */
    public static int getRandomRange(int max, int min) {
        // nextInt throws IllegalArgumentException unless max is greater than min; for example,
        // (10, 3) yields 3 to 9.
        return RANDOM.nextInt(max - min) + min;
    }
}
