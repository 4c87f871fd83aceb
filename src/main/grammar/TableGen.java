/*
 * Table generator for the project's lexers and LALR(1) parsers. It is not part of the product:
 * run it with plain java on this source file from the repository root, naming the grammar files:
 *
 *   java src/main/grammar/TableGen.java src/main/grammar/vpevaluator.grammar src/main/grammar/terminalscript.grammar
 *
 * A grammar file has one declaration a line ('#' starts a comment line):
 *   output lexer PATH           the generated lexer table class (extends com.dramerel.vparse.SSLexTable)
 *   output parser-java PATH     the generated parse table class (extends candle.fw.util.CSSYaccTable)
 *   output parser-ser PATH      the parse table bytes, written as one serialized byte[]
 *   token NUMBER NAME [TEXT]    a token; TEXT is the name tokenToString gives it
 *   left|right|nonassoc NAME... one precedence level, lowest first; a NAME that is no token
 *                               only serves %prec
 *   lex SUB /REGEX/[i] NAME|skip [-> SUB2]
 *                               a lexer rule of subtable SUB (the first one named is the start),
 *                               'i' ignores letter case; after the match the lexer goes on in SUB2
 *   N LABEL: LHS -> SYMBOLS... [%prec NAME]
 *                               production N (numbered 1, 2, ... in order); the first one's left
 *                               side is the start symbol
 * Regular expressions know "literal", [class], [^class], ., ( ), |, *, + and ?, and the escapes
 * \n \r \t and \c for any other character c.
 *
 * The parse table layout (4-byte little-endian words) is the one candle.fw.util.CSSYaccTable
 * reads: a header (type 1, production count, row count, row offset, production offset), then each
 * production (left side, length), then each row (state, entry count, default action) followed by
 * its entries (symbol, action). An action is value * 4 + kind (0 shift or goto, 1 reduce,
 * 2 accept); -1 is none. Symbol 0 is the end of the input; nonterminals follow the highest token.
 */

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class TableGen {
    static final int EOF = 0;

    // ---- the grammar ----
    final Map<String, Integer> symbols = new LinkedHashMap<>();
    final Map<Integer, String> names = new TreeMap<>();
    final Map<Integer, String> texts = new LinkedHashMap<>();
    final Map<Integer, Integer> level = new HashMap<>();
    final Map<Integer, Character> assoc = new HashMap<>();
    final List<String[]> prodLines = new ArrayList<>();
    final List<int[]> prods = new ArrayList<>();
    final List<Integer> prodPrec = new ArrayList<>();
    int maxToken = 0;
    String lexerOut, parserJavaOut, parserSerOut;
    final String source;

    // ---- the lexer rules ----
    final List<String> subtables = new ArrayList<>();
    final List<int[]> rules = new ArrayList<>(); // subtable, nfa start, token, next subtable

    public static void main(String[] args) throws Exception {
        for (String file : args)
            new TableGen(file).run();
    }

    TableGen(String file) throws Exception {
        source = file;
        symbols.put("$end", EOF);
        names.put(EOF, "$end");
        texts.put(EOF, "end of input");
        int precLevel = 0;
        for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] w = line.split("\\s+");
            switch (w[0]) {
            case "output":
                if (w[1].equals("lexer"))
                    lexerOut = w[2];
                else if (w[1].equals("parser-java"))
                    parserJavaOut = w[2];
                else
                    parserSerOut = w[2];
                break;
            case "token":
                int n = Integer.parseInt(w[1]);
                symbols.put(w[2], n);
                names.put(n, w[2]);
                texts.put(n, w.length > 3 ? line.substring(line.indexOf(w[3], line.indexOf(w[2]) + w[2].length())) : w[2]);
                maxToken = Math.max(maxToken, n);
                break;
            case "left":
            case "right":
            case "nonassoc":
                precLevel++;
                for (int i = 1; i < w.length; i++) {
                    symbols.putIfAbsent(w[i], -100 - precLevel); // a name used only with %prec
                    level.put(sym(w[i]), precLevel);
                    assoc.put(sym(w[i]), w[0].charAt(0));
                }
                break;
            case "lex":
                lexRule(line);
                break;
            default:
                prodLines.add(w);
            }
        }
        // nonterminals are numbered after the tokens, the augmented start symbol first
        int next = maxToken + 1;
        symbols.put("$accept", next);
        names.put(next++, "$accept");
        for (String[] w : prodLines) {
            if (!symbols.containsKey(w[2])) {
                symbols.put(w[2], next);
                names.put(next++, w[2]);
            }
        }
        prods.add(new int[] {symbols.get("$accept"), sym(prodLines.get(0)[2])});
        prodPrec.add(-1);
        for (String[] w : prodLines) {
            if (Integer.parseInt(w[0]) != prods.size() || !w[3].equals("->"))
                throw new IllegalArgumentException("production out of order or malformed: " + String.join(" ", w));
            List<Integer> p = new ArrayList<>();
            p.add(sym(w[2]));
            int prec = -1;
            for (int i = 4; i < w.length; i++) {
                if (w[i].equals("%prec")) {
                    prec = level.get(sym(w[++i]));
                }
                else {
                    p.add(sym(w[i]));
                    if (isToken(sym(w[i])) && level.containsKey(sym(w[i])))
                        prec = level.get(sym(w[i]));
                }
            }
            prods.add(p.stream().mapToInt(Integer::intValue).toArray());
            prodPrec.add(prec);
        }
    }

    int sym(String name) {
        Integer n = symbols.get(name);
        if (n == null)
            throw new IllegalArgumentException(source + ": unknown symbol " + name);
        return n;
    }

    boolean isToken(int s) {
        return s <= maxToken;
    }

    void run() throws Exception {
        if (lexerOut != null)
            writeLexer();
        byte[] table = parseTable();
        if (parserSerOut != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(table);
            }
            Files.write(Path.of(parserSerOut), bytes.toByteArray());
        }
        if (parserJavaOut != null) {
            int[] words = new int[table.length / 4];
            for (int i = 0; i < words.length; i++)
                words[i] = (table[4 * i] & 0xFF) | (table[4 * i + 1] & 0xFF) << 8 | (table[4 * i + 2] & 0xFF) << 16 | table[4 * i + 3] << 24;
            writeClass(parserJavaOut, "candle.fw.util.CSSYaccTable", "parse table", words,
                    "    public @NAME@() {\n        super(bytes(DATA));\n    }\n\n"
                    + "    private static byte[] bytes(String data) {\n"
                    + "        String[] words = data.trim().split(\" +\");\n"
                    + "        byte[] bytes = new byte[4 * words.length];\n"
                    + "        for (int i = 0; i < words.length; i++) {\n"
                    + "            int w = Integer.parseInt(words[i]);\n"
                    + "            for (int b = 0; b < 4; b++)\n"
                    + "                bytes[4 * i + b] = (byte) (w >> 8 * b);\n"
                    + "        }\n"
                    + "        return bytes;\n    }\n");
        }
    }

    // =====================================================================
    // LALR(1) parse table
    // =====================================================================

    final Map<Integer, List<Integer>> byLhs = new HashMap<>();
    final Map<Integer, BitSet> first = new HashMap<>();
    final Set<Integer> nullable = new HashSet<>();

    BitSet firstOf(int[] rhs, int from, BitSet follow) {
        BitSet f = new BitSet();
        for (int i = from; i < rhs.length; i++) {
            if (isToken(rhs[i])) {
                f.set(rhs[i]);
                return f;
            }
            f.or(first.get(rhs[i]));
            if (!nullable.contains(rhs[i]))
                return f;
        }
        f.or(follow);
        return f;
    }

    /** The closure of a kernel: each item (production << 8 | dot) with its lookaheads. */
    Map<Integer, BitSet> closure(int[] core, BitSet[] la) {
        Map<Integer, BitSet> items = new LinkedHashMap<>();
        Deque<Integer> work = new ArrayDeque<>();
        for (int i = 0; i < core.length; i++) {
            items.put(core[i], (BitSet) la[i].clone());
            work.add(core[i]);
        }
        while (!work.isEmpty()) {
            int item = work.poll();
            int[] p = prods.get(item >> 8);
            int dot = (item & 255) + 1;
            if (dot >= p.length || isToken(p[dot]))
                continue;
            BitSet f = firstOf(p, dot + 1, items.get(item));
            for (int q : byLhs.get(p[dot])) {
                BitSet cur = items.get(q << 8);
                if (cur == null) {
                    items.put(q << 8, (BitSet) f.clone());
                    work.add(q << 8);
                }
                else if (!containsAll(cur, f)) {
                    cur.or(f);
                    work.add(q << 8);
                }
            }
        }
        return items;
    }

    static boolean containsAll(BitSet a, BitSet b) {
        BitSet c = (BitSet) b.clone();
        c.andNot(a);
        return c.isEmpty();
    }

    byte[] parseTable() {
        for (int i = 0; i < prods.size(); i++)
            byLhs.computeIfAbsent(prods.get(i)[0], k -> new ArrayList<>()).add(i);
        for (int nt : byLhs.keySet())
            first.put(nt, new BitSet());
        for (boolean changed = true; changed;) {
            changed = false;
            for (int[] p : prods) {
                BitSet f = firstOf(p, 1, new BitSet());
                if (!containsAll(first.get(p[0]), f)) {
                    first.get(p[0]).or(f);
                    changed = true;
                }
                boolean empty = true;
                for (int i = 1; i < p.length; i++)
                    empty &= !isToken(p[i]) && nullable.contains(p[i]);
                if (empty && nullable.add(p[0]))
                    changed = true;
            }
        }

        // the LR(0) states, their lookaheads merged by core until nothing changes
        List<int[]> cores = new ArrayList<>();
        List<BitSet[]> las = new ArrayList<>();
        List<Map<Integer, Integer>> trans = new ArrayList<>();
        Map<String, Integer> index = new HashMap<>();
        BitSet end = new BitSet();
        end.set(EOF);
        cores.add(new int[] {0});
        las.add(new BitSet[] {end});
        trans.add(new TreeMap<>());
        index.put(Arrays.toString(cores.get(0)), 0);
        Deque<Integer> work = new ArrayDeque<>(List.of(0));
        while (!work.isEmpty()) {
            int s = work.poll();
            Map<Integer, TreeMap<Integer, BitSet>> next = new TreeMap<>();
            for (Map.Entry<Integer, BitSet> e : closure(cores.get(s), las.get(s)).entrySet()) {
                int[] p = prods.get(e.getKey() >> 8);
                int dot = (e.getKey() & 255) + 1;
                if (dot < p.length)
                    next.computeIfAbsent(p[dot], k -> new TreeMap<>())
                            .computeIfAbsent(e.getKey() + 1, k -> new BitSet()).or(e.getValue());
            }
            for (Map.Entry<Integer, TreeMap<Integer, BitSet>> e : next.entrySet()) {
                int[] core = e.getValue().keySet().stream().mapToInt(Integer::intValue).toArray();
                BitSet[] la = e.getValue().values().toArray(new BitSet[0]);
                Integer t = index.get(Arrays.toString(core));
                if (t == null) {
                    t = cores.size();
                    index.put(Arrays.toString(core), t);
                    cores.add(core);
                    las.add(la);
                    trans.add(new TreeMap<>());
                    work.add(t);
                }
                else {
                    boolean changed = false;
                    for (int i = 0; i < la.length; i++) {
                        if (!containsAll(las.get(t)[i], la[i])) {
                            las.get(t)[i].or(la[i]);
                            changed = true;
                        }
                    }
                    if (changed && !work.contains(t))
                        work.add(t);
                }
                trans.get(s).put(e.getKey(), t);
            }
        }

        // the actions of each state
        List<int[]> rows = new ArrayList<>();
        int conflicts = 0;
        for (int s = 0; s < cores.size(); s++) {
            TreeMap<Integer, Integer> act = new TreeMap<>();
            Set<Integer> errors = new HashSet<>();
            for (Map.Entry<Integer, Integer> e : trans.get(s).entrySet())
                act.put(e.getKey(), e.getValue() * 4);
            for (Map.Entry<Integer, BitSet> e : closure(cores.get(s), las.get(s)).entrySet()) {
                int p = e.getKey() >> 8;
                if ((e.getKey() & 255) + 1 < prods.get(p).length)
                    continue;
                for (int a = e.getValue().nextSetBit(0); a >= 0; a = e.getValue().nextSetBit(a + 1)) {
                    Integer old = act.get(a);
                    if (p == 0)
                        act.put(a, 2);
                    else if (errors.contains(a))
                        continue;
                    else if (old == null)
                        act.put(a, p * 4 + 1);
                    else if (old % 4 == 1) {
                        System.err.println(source + ": state " + s + ": reduce/reduce conflict on " + names.get(a)
                                + " between productions " + old / 4 + " and " + p);
                        conflicts++;
                        act.put(a, Math.min(old / 4, p) * 4 + 1);
                    }
                    else if (prodPrec.get(p) < 0 || !level.containsKey(a)) {
                        System.err.println(source + ": state " + s + ": shift/reduce conflict on " + names.get(a)
                                + " with production " + p + ", shifting");
                        conflicts++;
                    }
                    else if (prodPrec.get(p) > level.get(a) || prodPrec.get(p).equals(level.get(a)) && assoc.get(a) == 'l')
                        act.put(a, p * 4 + 1);
                    else if (prodPrec.get(p).equals(level.get(a)) && assoc.get(a) == 'n') {
                        act.remove(a);
                        errors.add(a);
                    }
                }
            }
            // a state that only reduces, by one production, does so whatever the lookahead
            int dflt = -1;
            Set<Integer> reduces = new HashSet<>();
            boolean shifts = false;
            for (Map.Entry<Integer, Integer> e : act.entrySet()) {
                if (e.getValue() % 4 == 1)
                    reduces.add(e.getValue());
                else if (isToken(e.getKey()))
                    shifts = true;
            }
            if (!shifts && errors.isEmpty() && reduces.size() == 1) {
                dflt = reduces.iterator().next();
                act.values().removeIf(v -> v % 4 == 1);
            }
            int[] row = new int[3 + 2 * act.size()];
            row[0] = s;
            row[1] = act.size();
            row[2] = dflt;
            int i = 3;
            for (Map.Entry<Integer, Integer> e : act.entrySet()) {
                row[i++] = e.getKey();
                row[i++] = e.getValue();
            }
            rows.add(row);
        }
        System.out.println(source + ": " + (prods.size() - 1) + " productions, " + rows.size() + " states, "
                + conflicts + " unresolved conflicts");

        List<Integer> words = new ArrayList<>(List.of(1, prods.size(), rows.size(), 20 + 8 * prods.size(), 20));
        for (int[] p : prods) {
            words.add(p[0]);
            words.add(p.length - 1);
        }
        for (int[] row : rows)
            for (int w : row)
                words.add(w);
        byte[] bytes = new byte[4 * words.size()];
        for (int i = 0; i < words.size(); i++)
            for (int b = 0; b < 4; b++)
                bytes[4 * i + b] = (byte) (words.get(i) >> 8 * b);
        return bytes;
    }

    // =====================================================================
    // lexer: regular expressions -> NFA -> one DFA per subtable
    // =====================================================================

    final List<List<int[]>> edges = new ArrayList<>(); // per NFA state: (low, high, target); low -1 = empty
    final Map<Integer, Integer> acceptRule = new HashMap<>();
    String re;
    int pos;
    boolean caseless;

    int state() {
        edges.add(new ArrayList<>());
        return edges.size() - 1;
    }

    void edge(int from, int lo, int hi, int to) {
        edges.get(from).add(new int[] {lo, hi, to});
    }

    void lexRule(String line) {
        int open = line.indexOf('/');
        int close = open + 1;
        while (line.charAt(close) != '/')
            close += line.charAt(close) == '\\' ? 2 : 1;
        String[] head = line.substring(0, open).trim().split("\\s+");
        String rest = line.substring(close + 1);
        caseless = rest.startsWith("i");
        String[] w = rest.substring(caseless ? 1 : 0).trim().split("\\s+");
        if (!subtables.contains(head[1]))
            subtables.add(head[1]);
        re = line.substring(open + 1, close);
        pos = 0;
        int[] frag = alternation();
        if (pos != re.length())
            throw new IllegalArgumentException(source + ": bad regular expression /" + re + "/");
        acceptRule.put(frag[1], rules.size());
        int token = w[0].equals("skip") ? -1 : sym(w[0]);
        int next = -1;
        if (w.length > 2) {
            if (!subtables.contains(w[2]))
                subtables.add(w[2]);
            next = subtables.indexOf(w[2]);
        }
        rules.add(new int[] {subtables.indexOf(head[1]), frag[0], token, next});
    }

    int[] alternation() {
        int[] f = sequence();
        while (pos < re.length() && re.charAt(pos) == '|') {
            pos++;
            int[] g = sequence();
            int s = state(), e = state();
            edge(s, -1, -1, f[0]);
            edge(s, -1, -1, g[0]);
            edge(f[1], -1, -1, e);
            edge(g[1], -1, -1, e);
            f = new int[] {s, e};
        }
        return f;
    }

    int[] sequence() {
        int s = state();
        int[] f = {s, s};
        while (pos < re.length() && re.charAt(pos) != '|' && re.charAt(pos) != ')') {
            int[] g = postfix();
            edge(f[1], -1, -1, g[0]);
            f = new int[] {f[0], g[1]};
        }
        return f;
    }

    int[] postfix() {
        int[] f = atom();
        while (pos < re.length() && "*+?".indexOf(re.charAt(pos)) >= 0) {
            char op = re.charAt(pos++);
            int s = state(), e = state();
            edge(s, -1, -1, f[0]);
            edge(f[1], -1, -1, e);
            if (op != '+')
                edge(s, -1, -1, e);
            if (op != '?')
                edge(f[1], -1, -1, f[0]);
            f = new int[] {s, e};
        }
        return f;
    }

    int[] atom() {
        char c = re.charAt(pos++);
        if (c == '(') {
            int[] f = alternation();
            pos++;
            return f;
        }
        int s = state(), e = state();
        if (c == '"') {
            int cur = s;
            while (re.charAt(pos) != '"') {
                int n = state();
                chars(cur, n, List.of(new int[] {escaped(), 0}));
                cur = n;
            }
            pos++;
            edge(cur, -1, -1, e);
        }
        else if (c == '[') {
            boolean negate = re.charAt(pos) == '^';
            if (negate)
                pos++;
            List<int[]> ranges = new ArrayList<>();
            while (re.charAt(pos) != ']') {
                int lo = escaped();
                int hi = lo;
                if (re.charAt(pos) == '-' && re.charAt(pos + 1) != ']') {
                    pos++;
                    hi = escaped();
                }
                ranges.add(new int[] {lo, hi});
            }
            pos++;
            if (negate) {
                ranges.sort(Comparator.comparingInt(r -> r[0]));
                List<int[]> inverse = new ArrayList<>();
                int from = 0;
                for (int[] r : ranges) {
                    if (r[0] > from)
                        inverse.add(new int[] {from, r[0] - 1});
                    from = Math.max(from, r[1] + 1);
                }
                if (from <= 0xFFFF)
                    inverse.add(new int[] {from, 0xFFFF});
                ranges = inverse;
            }
            chars(s, e, ranges);
        }
        else if (c == '.') {
            chars(s, e, List.of(new int[] {0, '\n' - 1}, new int[] {'\n' + 1, 0xFFFF}));
        }
        else {
            pos--;
            int ch = escaped();
            chars(s, e, List.of(new int[] {ch, ch}));
        }
        return new int[] {s, e};
    }

    /** Adds edges for character ranges; a range {c, 0} is the single character c. */
    void chars(int from, int to, List<int[]> ranges) {
        for (int[] r : ranges) {
            int hi = r[1] < r[0] ? r[0] : r[1];
            edge(from, r[0], hi, to);
            if (caseless) {
                for (int ch = r[0]; ch <= hi && ch < 0x80; ch++) {
                    if (Character.isLetter(ch)) {
                        int other = Character.isUpperCase(ch) ? Character.toLowerCase(ch) : Character.toUpperCase(ch);
                        edge(from, other, other, to);
                    }
                }
            }
        }
    }

    int escaped() {
        char c = re.charAt(pos++);
        if (c != '\\')
            return c;
        c = re.charAt(pos++);
        return c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
    }

    BitSet emptyClosure(BitSet set) {
        Deque<Integer> work = new ArrayDeque<>();
        set.stream().forEach(work::add);
        while (!work.isEmpty()) {
            for (int[] e : edges.get(work.poll())) {
                if (e[0] < 0 && !set.get(e[2])) {
                    set.set(e[2]);
                    work.add(e[2]);
                }
            }
        }
        return set;
    }

    void writeLexer() throws Exception {
        TreeSet<Integer> cuts = new TreeSet<>(List.of(0, 0x10000));
        for (List<int[]> list : edges)
            for (int[] e : list)
                if (e[0] >= 0) {
                    cuts.add(e[0]);
                    cuts.add(e[1] + 1);
                }
        int[] bounds = cuts.stream().mapToInt(Integer::intValue).toArray();
        List<Integer> words = new ArrayList<>(List.of(subtables.size()));
        for (int sub = 0; sub < subtables.size(); sub++) {
            BitSet start = new BitSet();
            for (int[] r : rules)
                if (r[0] == sub)
                    start.set(r[1]);
            List<BitSet> dstates = new ArrayList<>(List.of(emptyClosure(start)));
            Map<BitSet, Integer> ids = new HashMap<>(Map.of(dstates.get(0), 0));
            List<Integer> out = new ArrayList<>();
            for (int d = 0; d < dstates.size(); d++) {
                int rule = -1;
                for (int n = dstates.get(d).nextSetBit(0); n >= 0; n = dstates.get(d).nextSetBit(n + 1))
                    if (acceptRule.containsKey(n) && (rule < 0 || acceptRule.get(n) < rule))
                        rule = acceptRule.get(n);
                out.add(rule < 0 ? -2 : rules.get(rule)[2]);
                out.add(rule < 0 ? -1 : rules.get(rule)[3]);
                List<int[]> ranges = new ArrayList<>();
                for (int k = 0; k + 1 < bounds.length; k++) {
                    BitSet move = new BitSet();
                    for (int n = dstates.get(d).nextSetBit(0); n >= 0; n = dstates.get(d).nextSetBit(n + 1))
                        for (int[] e : edges.get(n))
                            if (e[0] >= 0 && e[0] <= bounds[k] && bounds[k] <= e[1])
                                move.set(e[2]);
                    if (move.isEmpty())
                        continue;
                    emptyClosure(move);
                    Integer t = ids.get(move);
                    if (t == null) {
                        t = dstates.size();
                        dstates.add(move);
                        ids.put(move, t);
                    }
                    int[] last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
                    if (last != null && last[2] == t && last[1] + 1 == bounds[k])
                        last[1] = bounds[k + 1] - 1;
                    else
                        ranges.add(new int[] {bounds[k], bounds[k + 1] - 1, t});
                }
                out.add(ranges.size());
                for (int[] r : ranges)
                    for (int w : r)
                        out.add(w);
            }
            words.add(dstates.size());
            words.addAll(out);
            System.out.println(source + ": lexer subtable " + subtables.get(sub) + ": " + dstates.size() + " states");
        }
        StringBuilder tokens = new StringBuilder();
        StringBuilder texts = new StringBuilder();
        for (Map.Entry<Integer, String> e : this.texts.entrySet()) {
            tokens.append(tokens.length() == 0 ? "" : ", ").append(e.getKey());
            texts.append(texts.length() == 0 ? "" : ", ").append('"').append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        writeClass(lexerOut, "com.dramerel.vparse.SSLexTable", "lexer table",
                words.stream().mapToInt(Integer::intValue).toArray(),
                "    private static final int[] TOKENS = {" + tokens + "};\n"
                + "    private static final String[] TEXTS = {" + texts + "};\n\n"
                + "    public @NAME@() {\n        super(ints(DATA));\n    }\n\n"
                + "    /**\n     * Returns the text of a token number, or the number itself when it is no token.\n     */\n"
                + "    public static String tokenText(int token) {\n"
                + "        for (int i = 0; i < TOKENS.length; i++) {\n"
                + "            if (TOKENS[i] == token)\n                return TEXTS[i];\n        }\n"
                + "        return String.valueOf(token);\n    }\n\n"
                + "    private static int[] ints(String data) {\n"
                + "        String[] words = data.trim().split(\" +\");\n"
                + "        int[] ints = new int[words.length];\n"
                + "        for (int i = 0; i < words.length; i++)\n"
                + "            ints[i] = Integer.parseInt(words[i]);\n"
                + "        return ints;\n    }\n");
    }

    void writeClass(String path, String base, String what, int[] words, String body) throws Exception {
        String name = Path.of(path).getFileName().toString().replace(".java", "");
        String pkg = path.substring(path.indexOf("src/main/java/") + 14, path.lastIndexOf('/')).replace('/', '.');
        StringBuilder data = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (int w : words) {
            if (line.length() > 90) {
                data.append(data.length() == 0 ? "        \"" : "\n        + \"").append(line).append('"');
                line.setLength(0);
            }
            line.append(w).append(' ');
        }
        data.append(data.length() == 0 ? "        \"" : "\n        + \"").append(line).append('"');
        String text = "package " + pkg + ";\n\n"
                + "import " + base + ";\n\n"
                + "/**\n * The " + what + " of " + Path.of(source).getFileName() + ". Generated by src/main/grammar/TableGen.java from\n"
                + " * " + source + ": do not edit, regenerate.\n */\n"
                + "public class " + name + " extends " + base.substring(base.lastIndexOf('.') + 1) + " {\n"
                + body.replace("@NAME@", name)
                + "\n    private static final String DATA =\n" + data + ";\n}\n";
        Files.writeString(Path.of(path), text);
    }
}
