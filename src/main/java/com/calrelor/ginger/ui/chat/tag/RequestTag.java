/*
 * Holds a request token built from the wait time plus a random countdown of digits, and a random
 * kind of 1 or 2, both drawn from one shared Random seeded with the clock.
 */
package com.calrelor.ginger.ui.chat.tag;

import java.util.Random;

public class RequestTag {

    public String token;
    public int kind;

    private static Random random = new Random(System.currentTimeMillis());

    public RequestTag(int waitTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(waitTime).append("::");
        // count is 0 to 199; a wait time of 5 with count 3 gives the token "5::321", and count 0
        // gives just "5::".
        int count = random.nextInt(200);
        while (count > 0) {
            sb.append(count--);
        }

        this.token = sb.toString();
        this.kind = random.nextInt(2) + 1; // 1~2
    }
}
