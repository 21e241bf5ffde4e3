package util;

import java.util.HashMap;

public final class MapUtil {
    public static void putPair(int firstKey, HashMap map, String firstValue, int secondKey, String secondValue) {
        // When both keys are equal, the second put wins.
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }
}
