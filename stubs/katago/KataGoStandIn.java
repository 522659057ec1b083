// KataGo stand-in, not KataGo: KataGo (an analysis engine with a neural network) is not on this
// machine. This single-file program speaks the analysis engine's protocol, one JSON object a line
// on stdin and stdout, and answers from the position each request gives, by plain rules instead of
// a network: ownership (stones own their points, an empty region under half the board that one
// colour encloses goes to it), score = Black's area less komi, and the pass and the legal moves
// outside enclosed areas ranked by the score after a greedy continuation. Values are for Black.
// It knows query_version, terminate and analysis requests.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class KataGoStandIn {
    static final Set<String> terminated = ConcurrentHashMap.newKeySet();
    static final LinkedBlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        Thread worker = new Thread(() -> {
            try {
                for (Map<String, Object> req; !(req = queue.take()).isEmpty(); )
                    new Search(req).run();
            } catch (InterruptedException e) {
                return;
            }
        });
        worker.start();
        System.err.println("KataGo stand-in: ready to begin handling requests");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank())
                continue;
            Map<String, Object> req;
            try {
                req = asMap(new Json(line).value());
            } catch (RuntimeException e) {
                emit("{\"error\":" + str("Could not parse json: " + e.getMessage()) + "}");
                continue;
            }
            String id = str(req.get("id")), action = (String) req.get("action");
            if ("query_version".equals(action))
                emit("{\"id\":" + id + ",\"action\":\"query_version\",\"version\":\"0.0-stand-in\",\"git_hash\":\"none\"}");
            else if ("terminate".equals(action)) {
                terminated.add((String) req.get("terminateId"));
                emit("{\"id\":" + id + ",\"action\":\"terminate\",\"terminateId\":" + str(req.get("terminateId")) + "}");
            } else if (action != null)
                emit("{\"id\":" + id + ",\"error\":\"unknown action\"}");
            else
                queue.put(req);
        }
        queue.put(Map.of());
        worker.join();
    }

    static synchronized void emit(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Analysis of one request's position. */
    static class Search {
        final Map<String, Object> req;
        final String id;
        final int xs, ys;
        final double komi;
        final boolean suicide;
        final int[][] nb;
        int[] board;
        int ko = -1, lastKo = -1, toPlay = 1;

        Search(Map<String, Object> req) {
            this.req = req;
            id = str(req.get("id"));
            xs = num(req.get("boardXSize"), 19);
            ys = num(req.get("boardYSize"), 19);
            komi = req.get("komi") != null ? ((Number) req.get("komi")).doubleValue() : 7.5;
            String rules = String.valueOf(req.get("rules")).toLowerCase();
            suicide = rules.contains("tromp") || rules.contains("zealand");
            board = new int[xs * ys];
            nb = new int[xs * ys][];
            for (int p = 0; p < nb.length; p++) {
                int x = p % xs, y = p / xs;
                List<Integer> l = new ArrayList<>(4);
                if (x > 0) l.add(p - 1);
                if (x < xs - 1) l.add(p + 1);
                if (y > 0) l.add(p - xs);
                if (y < ys - 1) l.add(p + xs);
                nb[p] = l.stream().mapToInt(Integer::intValue).toArray();
            }
        }

        void run() {
            for (Object o : list(req.get("initialStones")))
                board[point(str2(o, 1))] = color(str2(o, 0));
            if (req.get("initialPlayer") != null)
                toPlay = color((String) req.get("initialPlayer"));
            for (Object o : list(req.get("moves"))) {
                int c = color(str2(o, 0)), p = point(str2(o, 1));
                int[] next = p < 0 ? board : play(board, c, p);
                if (next == null)
                    break;
                ko = p < 0 ? -1 : lastKo;
                board = next;
                toPlay = 3 - c;
            }
            int maxVisits = num(req.get("maxVisits"), 500);
            Set<Integer> avoid = firstMoves("avoidMoves"), allow = firstMoves("allowMoves");
            List<double[]> cands = new ArrayList<>();
            double[] own = ownership(board);
            // the pass (-1) and the legal moves outside the areas that one colour encloses
            for (int p = -1; p < xs * ys; p++) {
                int[] next = p < 0 ? board : (allow != null && !allow.contains(p)) || avoid.contains(p)
                    || Math.abs(own[p]) > 0.99 ? null : play(board, toPlay, p);
                if (next != null)
                    cands.add(new double[] { p, value(next, toPlay) + (p < 0 ? 0 : shape(p)), 0 });
            }
            cands.sort((a, b) -> Double.compare(b[1], a[1]));
            // each of the ten best goes on greedily; ranked by the score at the end of it
            List<int[]> pvs = new ArrayList<>();
            List<double[]> top = new ArrayList<>(cands.subList(0, Math.min(10, cands.size())));
            for (double[] c : top) {
                int[] pv = new int[6], b = c[0] < 0 ? board : play(board, toPlay, (int) c[0]);
                pv[0] = (int) c[0];
                int len = 1;
                for (int col = 3 - toPlay; pv[0] >= 0 && len < pv.length && (pv[len] = greedy(b, col)) >= 0; col = 3 - col)
                    b = play(b, col, pv[len++]);
                pvs.add(Arrays.copyOf(pv, len));
                c[1] = value(b, toPlay);
                c[2] = pvs.size() - 1;
            }
            top.sort((a, b) -> Double.compare(b[1], a[1]));
            Object every = req.get("reportDuringSearchEvery");
            if (every != null) {
                emit(answer(top, pvs, maxVisits / 2, true, own));
                try {
                    Thread.sleep((long) Math.min(200, ((Number) every).doubleValue() * 1000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            emit(answer(top, pvs, terminated.remove((String) req.get("id")) ? maxVisits / 2 : maxVisits, false, own));
        }

        /** Points of the first-move lists of the player to move; null for an absent allow list. */
        Set<Integer> firstMoves(String key) {
            if (req.get(key) == null)
                return key.equals("avoidMoves") ? Set.of() : null;
            Set<Integer> res = new HashSet<>();
            for (Object o : list(req.get(key))) {
                Map<String, Object> fm = asMap(o);
                if (color((String) fm.get("player")) == toPlay)
                    for (Object m : list(fm.get("moves")))
                        res.add(point((String) m));
            }
            return res;
        }

        /** Answer with the moves best first; visits halve from one move to the next. */
        String answer(List<double[]> top, List<int[]> pvs, int visits, boolean during, double[] own) {
            StringBuilder sb = new StringBuilder("{\"id\":" + id + ",\"isDuringSearch\":" + during + ",\"turnNumber\":"
                + list(req.get("moves")).size() + ",\"moveInfos\":[");
            int total = 0;
            for (int k = 0; k < top.size(); k++) {
                int v = Math.max(1, (int) (visits / Math.pow(2, k + 1))), pv[] = pvs.get((int) top.get(k)[2]);
                double lead = toPlay == 1 ? top.get(k)[1] : -top.get(k)[1];
                total += v;
                StringBuilder pvs2 = new StringBuilder(), pvv = new StringBuilder();
                for (int i = 0; i < pv.length; i++) {
                    pvs2.append(i > 0 ? "," : "").append(str(gtp(pv[i])));
                    pvv.append(i > 0 ? "," : "").append(Math.max(1, v >> i));
                }
                sb.append(k > 0 ? "," : "").append("{\"move\":").append(str(gtp(pv[0]))).append(",\"visits\":").append(v)
                    .append(",\"order\":").append(k).append(",\"winrate\":").append(winrate(lead))
                    .append(",\"scoreLead\":").append(lead).append(",\"scoreMean\":").append(lead)
                    .append(",\"pv\":[").append(pvs2).append("],\"pvVisits\":[").append(pvv).append("]}");
            }
            double best = toPlay == 1 ? top.get(0)[1] : -top.get(0)[1];
            sb.append("],\"rootInfo\":{\"visits\":").append(total).append(",\"winrate\":").append(winrate(best))
                .append(",\"scoreLead\":").append(best).append(",\"scoreSelfplay\":").append(best)
                .append(",\"currentPlayer\":\"").append(toPlay == 1 ? "B" : "W").append("\"}");
            if (Boolean.TRUE.equals(req.get("includeOwnership"))) {
                sb.append(",\"ownership\":[");
                for (int p = 0; p < own.length; p++)
                    sb.append(p > 0 ? "," : "").append(own[p]);
                sb.append("]");
            }
            return sb.append("}").toString();
        }

        double winrate(double lead) {
            return 1 / (1 + Math.exp(-lead / (0.5 + xs * ys / 60.0)));
        }

        /** Best move of c outside enclosed areas by the score after it, -1 when there is none. */
        int greedy(int[] b, int c) {
            double[] own = ownership(b);
            int best = -1;
            double bv = 0;
            for (int p = 0; p < xs * ys; p++) {
                int[] next = Math.abs(own[p]) < 0.99 ? play(b, c, p) : null;
                double v = next != null ? value(next, c) + shape(p) : 0;
                if (next != null && (best < 0 || v > bv)) {
                    best = p;
                    bv = v;
                }
            }
            return best;
        }

        /** Small preference for the third and fourth lines, to break ties on open boards. */
        double shape(int p) {
            int x = p % xs, y = p / xs, d = Math.min(Math.min(x, y), Math.min(xs - 1 - x, ys - 1 - y));
            return -0.1 * Math.abs(d - 2.5);
        }

        double value(int[] b, int c) {
            return c == 1 ? lead(b) : -lead(b);
        }

        double lead(int[] b) {
            return Arrays.stream(ownership(b)).sum() - komi;
        }

        /**
         * +1 Black, -1 White for each point, row by row from the top: stones and the empty regions
         * under half the board that one colour encloses. A point of an open region leans to the
         * colour whose stones are nearer, within 4 steps, the more the farther the other is.
         */
        double[] ownership(int[] b) {
            double[] own = new double[b.length];
            boolean[] seen = new boolean[b.length];
            int[] db = distance(b, 1), dw = distance(b, 2);
            for (int p = 0; p < b.length; p++) {
                if (b[p] != 0)
                    own[p] = b[p] == 1 ? 1 : -1;
                else if (!seen[p]) {
                    List<Integer> region = new ArrayList<>();
                    int border = flood(b, p, seen, region);
                    // a region of half the board or more is open, enclosed or not
                    border = region.size() * 2 < b.length ? border : 3;
                    for (int q : region)
                        own[q] = border == 1 ? 1 : border == 2 ? -1 : lean(db[q], dw[q]) - lean(dw[q], db[q]);
                }
            }
            return own;
        }

        /** How much a point leans to the colour at distance d, with the other one at distance o. */
        double lean(int d, int o) {
            return d < o && d <= 4 ? Math.min(0.9, (Math.min(o, 8) - d) * 0.15) : 0;
        }

        /** Steps over empty points from the nearest stone of colour c. */
        int[] distance(int[] b, int c) {
            int[] d = new int[b.length];
            List<Integer> front = new ArrayList<>();
            for (int p = 0; p < b.length; p++) {
                d[p] = b[p] == c ? 0 : Integer.MAX_VALUE;
                if (b[p] == c)
                    front.add(p);
            }
            for (int k = 0; k < front.size(); k++)
                for (int n : nb[front.get(k)])
                    if (b[n] == 0 && d[n] == Integer.MAX_VALUE) {
                        d[n] = d[front.get(k)] + 1;
                        front.add(n);
                    }
            return d;
        }

        /** Collects the chain of b[p]'s colour from p; gives the colours next to it (bit 1 Black, bit 2 White). */
        int flood(int[] b, int p, boolean[] seen, List<Integer> chain) {
            int border = 0;
            seen[p] = true;
            chain.add(p);
            for (int k = 0; k < chain.size(); k++)
                for (int n : nb[chain.get(k)]) {
                    if (b[n] == b[p] && !seen[n]) {
                        seen[n] = true;
                        chain.add(n);
                    } else if (b[n] != b[p])
                        border |= b[n] == 0 ? 4 : b[n];
                }
            return border;
        }

        /** Board after c plays p with captures, null when illegal (occupied, ko, suicide); sets lastKo. */
        int[] play(int[] b, int c, int p) {
            if (b[p] != 0 || p == ko && b == board)
                return null;
            int[] n = b.clone();
            n[p] = c;
            int taken = 0, last = -1;
            for (int q : nb[p])
                if (n[q] == 3 - c) {
                    List<Integer> chain = new ArrayList<>();
                    if ((flood(n, q, new boolean[n.length], chain) & 4) == 0) {
                        for (int s : chain)
                            n[s] = 0;
                        taken += chain.size();
                        last = q;
                    }
                }
            List<Integer> own = new ArrayList<>();
            if ((flood(n, p, new boolean[n.length], own) & 4) == 0) {
                if (!suicide)
                    return null;
                for (int s : own)
                    n[s] = 0;
            }
            lastKo = taken == 1 && own.size() == 1 ? last : -1;
            return n;
        }

        int point(String gtp) {
            if (gtp.equalsIgnoreCase("pass"))
                return -1;
            char c = Character.toUpperCase(gtp.charAt(0));
            return (ys - Integer.parseInt(gtp.substring(1))) * xs + (c < 'I' ? c - 'A' : c - 'B');
        }

        String gtp(int p) {
            if (p < 0)
                return "pass";
            int x = p % xs;
            return "" + (char) (x < 8 ? 'A' + x : 'B' + x) + (ys - p / xs);
        }
    }

    static int color(String s) {
        return s.equalsIgnoreCase("W") || s.equalsIgnoreCase("white") ? 2 : 1;
    }

    static int num(Object o, int def) {
        return o != null ? ((Number) o).intValue() : def;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o != null ? (List<Object>) o : List.of();
    }

    static String str2(Object pair, int i) {
        return (String) list(pair).get(i);
    }

    /** JSON string literal of o's text. */
    static String str(Object o) {
        if (o == null)
            return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        return sb.append('"').toString();
    }

    /** Reads one JSON value: objects, arrays, strings, numbers, true, false, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                for (i++; skip() != '}'; ) {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',')
                        i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                for (i++; skip() != ']'; ) {
                    l.add(value());
                    if (skip() == ',')
                        i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d;
                    }
                    sb.append(d);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t".indexOf(s.charAt(i)) < 0)
                i++;
            String t = s.substring(start, i);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
                : (Object) Double.valueOf(t);
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            return s.charAt(i);
        }
    }
}
