/*
 * Returns a random int from start to end inclusive; for example, 3..5 uses nextInt(3) + 3.
 */
package app.bridge.util;

import java.util.Random;

/**
 * 随机数
 */
public final class RandomUtil {

    public static int randomInt(int start, int end) {
        Random rand = new Random();
        return rand.nextInt(end - start + 1) + start;
    }

}
