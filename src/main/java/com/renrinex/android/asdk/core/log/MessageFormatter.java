/*
 * Expands "{}" placeholders in a pattern with argument values and packs the result, the arguments
 * and any trailing Throwable into a LogTuple. format walks the pattern once and uses up one
 * argument for each unescaped placeholder, calling appendValue to render it. appendValue prints
 * arrays element by element and recurses into object arrays, tracking the arrays on the current
 * path so that it stops at cycles.
 */
package com.renrinex.android.asdk.core.log;

import java.util.HashMap;

public abstract class MessageFormatter {

    public static final LogTuple format(final String messagePattern, final Object[] params) {
        Throwable throwable = null;

        // A Throwable in the last slot becomes the tuple's throwable and is left out of the
        // placeholder arguments; for [5, ex], only 5 fills placeholders.
        if (params == null || params.length == 0) {
            // nothing to do
        } else if (params[params.length-1] instanceof Throwable) {
            throwable = (Throwable) params[params.length-1];
        }

        final Object[] m;

        if (throwable != null) {
            if (params == null || params.length == 0) {
                throw new IllegalStateException("non-sensical empty or null argument array");
            } else {
                m = new Object[params.length - 1];

                if (m.length > 0) {
                    System.arraycopy(params, 0, m, 0, m.length);
                }
            }
        } else {
            m = params;
        }

        // A null pattern yields a null message; a null argument array returns the pattern
        // untouched with args null.
        if (messagePattern == null) {
            return new LogTuple(null, m, throwable);
        }

        if (m == null) {
            return new LogTuple(messagePattern);
        }

        StringBuilder sb = new StringBuilder(messagePattern.length() + 50);
        int l;//begin

        int index;
        // l marks where copying resumes. Extra arguments are ignored once no "{}" remains, and
        // extra placeholders are copied literally after the loop: "a {} {}" with [1] gives "a 1
        // {}".
        for (l = 0, index = 0; index < m.length; ++index) {
            int j = messagePattern.indexOf("{}", l);
            if (j == -1) {
                //没有更多占位符：未替换过则原样返回，否则拼接剩余部分
                if (l == 0) {
                    // If not even the first placeholder exists, the pattern comes back unchanged
                    // and the arguments stay in the tuple.
                    return new LogTuple(messagePattern, m, throwable);
                }

                sb.append(messagePattern, l, messagePattern.length());
                return new LogTuple(sb.toString(), m, throwable);
            }

            //计算 出 在 {} 之前的 \个数
            if (j != 0 && messagePattern.charAt(j-1) == '\\')  {
                //是\，前一个字符是否转义和当前位置
                if(j>=2 && messagePattern.charAt(j-2) == '\\'){
                    //有转义，直接拼接参数并输出
                    sb.append(messagePattern, l, j-1);
                    // A doubled backslash keeps one backslash and still substitutes: the text
                    // a\\{} with [7] gives a\7.
                    appendValue(sb, m[index], new HashMap());
                    j += 2;
                }else{
                    //无转义，{} 按字面输出，参数留给下一个占位符
                    --index;
                    sb.append(messagePattern, l, j-1);
                    sb.append('{');

                    j += 1;
                }
            } else {
                sb.append(messagePattern, l, j);
                // Each top-level argument gets a fresh map, so cycle tracking never carries over
                // from one argument to the next.
                appendValue(sb, m[index], new HashMap());
                j += 2;
            }

            l = j;
        }

        sb.append(messagePattern, l, messagePattern.length());
        LogTuple tuple = new LogTuple(sb.toString(), m, throwable);
        return tuple;
    }

    /**
     * Renders one value: null as "null", a non-array through toString with any thrown error
     * replaced by "[FAILED toString()]", a primitive array as "[1, 2, 3]", and an object array
     * recursively.
     */
    public static void appendValue(StringBuilder sb, Object param, HashMap seenSet) {
        if (param == null) {
            sb.append("null");
        } else if (!param.getClass().isArray()) {
            try {
                sb.append(param.toString());
            } catch (Throwable t) {
                sb.append("[FAILED toString()]");
            }
        } else if (param instanceof boolean[]) {
            boolean[] b = (boolean[]) param;
            sb.append('[');
            int len = b.length;
            for (int n = 0; n < len; n++) {
                sb.append(b[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof byte[]) {
            byte[] w = (byte[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof char[]) {
            char[] k = (char[]) param;
            sb.append('[');
            int len = k.length;
            for (int n = 0; n < len; n++) {
                sb.append(k[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof short[]) {
            short[] w = (short[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof int[]) {
            int[] w = (int[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof long[]) {
            long[] w = (long[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof float[]) {
            float[] w = (float[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (param instanceof double[]) {
            double[] w = (double[]) param;
            sb.append('[');
            int len = w.length;
            for (int n = 0; n < len; n++) {
                sb.append(w[n]);
                if (n != len-1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else {
            // seenSet holds the object arrays being expanded on the current path; arrays do not
            // override equals, so a lookup matches only the same instance. An array met again
            // inside itself prints "...": with a = {1, a}, the output is [1, [...]].
            Object[] vA = (Object[]) param;
            sb.append('[');
            if (!seenSet.containsKey(vA)) {
                seenSet.put(vA, null);
                int len = vA.length;
                for (int i = 0; i < len; i++) {
                    appendValue(sb, vA[i], seenSet);
                    if (i != len-1) {
                        sb.append(", ");
                    }
                }
                // Removing the array after it is expanded lets the same array appear twice side by
                // side and print in full both times; only real nesting is cut short.
                seenSet.remove(vA);
            } else {
                sb.append("...");
            }

            sb.append(']');
        }
    }
}
