/*
 * Part of the local server that stands in for the outside services (see LocalServer): writes its
 * answers as JSON from maps, lists, strings, numbers and booleans.
 */
package localserver;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            sb.append(BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            string(sb, v.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
