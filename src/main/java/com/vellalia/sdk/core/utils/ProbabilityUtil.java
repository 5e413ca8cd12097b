/*
 * Draws weighted random indexes. countProbability picks one of six slots out of 1000 by the
 * weights in arrayProbability. countProbability2 picks 0 or 1 at a 15 to 85 ratio. test samples
 * countProbability2 a hundred times and logs the tallies. Each call builds its own Random.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

import java.util.Random;

public class ProbabilityUtil {
	private static final int[] arrayProbability = {10, 10, 480, 10, 10, 480 };
	private static final String[] arrayHouseWork = {"扫地", "洗衣服", "休息", "做饭", "洗碗", "休息"};

	public static int countProbability() {
		int nBound = 1000;
		Random random = new Random();
		// The draw is 1..1000 and the cumulative bounds 10, 20, 500, 510 and 520 split it, so 505
		// lands in slot 3 and anything above 520 gives 5.
		int randomNum = random.nextInt(nBound) + 1;

		int result = -1;
		if (randomNum <= arrayProbability[0]) {
			result = 0;
		} else if (randomNum <= arrayProbability[0] + arrayProbability[1]) {
			result = 1;
		} else if (randomNum <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2]) {
			result = 2;
		} else if (randomNum <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2] + arrayProbability[3]) {
			result = 3;
		} else if (randomNum <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2] + arrayProbability[3] + arrayProbability[4]) {
			result = 4;
		} else {
			result = 5;
		}

		// Logs the slot as a 1-based number together with the raw draw.
		Log.v("system.out", (result + 1) + "-" + randomNum);
		return result;
	}

	private static final int[] arrayProbability2 = {15, 85};
	public static int countProbability2() {
		int nBound = 100;
		Random random = new Random();
		// The draw is 1..100, and values up to 15 give 0, so about 15 percent of calls return 0.
		int randomNum = random.nextInt(nBound) + 1;

		int result = -1;
		if (randomNum <= arrayProbability2[0]) {
			result = 0;
		} else {
			result = 1;
		}

		return result;
	}

	public static void test() {
		int[] counts = new int[2];
		counts[0] = 0;
		counts[1] = 0;

		int count = 100;

		int result = 0;
		for (int i = 0; i < count; i++) {
			result = countProbability2();
			// Only 0 and 1 can come back, so the two counters account for every draw.
			switch (result) {
				case 0 :
					counts[0]++;
					break;
				case 1 :
					counts[1]++;
					break;
			}
		}

		Log.v("system.out", counts[0] + "\t" + counts[1]);
	}
}
