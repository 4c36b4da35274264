/*
 * Builds a HashMap from arguments given as key, value, key, value.
 */
package ui.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 的简便写法
 */
public class MapHelper {

    /**
     * 由键、值交替给出的参数组成 Map（可再 put）
     */
    public static Map<Object, Object> mapOf(Object... keysAndValues) {
        Map<Object, Object> map = new HashMap<>();
        // The i + 1 bound drops an unpaired last key, so mapOf("a", 1, "b") gives {a=1}; a
        // repeated key keeps its later value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
