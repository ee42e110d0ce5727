// Stand-in for the app's own servers: the per-user records they keep (word book, scores, favourites, wrong-answer book, levels, games).
package stubs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** In-memory user records, keyed by the userid the app sends. Lost when the server stops. */
final class Store {
    static final class User {
        final int id;
        int index;
        int loginTimes;
        final Set<Integer> wordBook = new LinkedHashSet<>();
        /** word id -> {readscore, writescore, ex1score, ex2score, examplescore}, -1 = not tried. */
        final Map<Integer, int[]> wordScores = new HashMap<>();
        /** video id -> time it was added. */
        final Map<Integer, String> favourites = new LinkedHashMap<>();
        /** exercise id -> {score5, score100}; answers kept beside. */
        final Map<Integer, int[]> exerScores = new HashMap<>();
        final Map<Integer, String> exerAnswers = new HashMap<>();
        final Set<Integer> wrongBook = new LinkedHashSet<>();
        /** memorising level of a word: 0 new, 1, 3, 5. */
        final Map<Integer, Integer> levels = new HashMap<>();
        /** "gametype/unit id" -> {rate x100, seconds}; unit id 0 = the run of levels {rate, levels passed}. */
        final Map<String, int[]> games = new HashMap<>();
        final Set<Integer> pagesDone = new HashSet<>();
        final Map<String, String> info = new HashMap<>();

        User(int id) {
            this.id = id;
            this.index = id;
        }

        int[] scores(int wordId) {
            return wordScores.computeIfAbsent(wordId, k -> new int[]{-1, -1, -1, -1, -1});
        }
    }

    private final Map<Integer, User> users = new HashMap<>();
    private int nextId = 10001;

    /** The user for a userid / userindex (0 = not logged in yet); unknown ids are taken over (the server may have restarted). */
    synchronized User user(String id) {
        int n = Math.max(0, parse(id));
        User u = users.get(n);
        if (u == null) {
            u = new User(n);
            users.put(n, u);
            if (n > 0) nextId = Math.max(nextId, n + 1);
        }
        return u;
    }

    synchronized User newUser() {
        User u = new User(nextId++);
        users.put(u.id, u);
        return u;
    }

    static int parse(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
