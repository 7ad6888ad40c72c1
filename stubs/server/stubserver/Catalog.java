package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's data: made-up torrents read from catalog.tsv (title, category, size in
 * bytes, seeders, leechers, date yyyy-MM-dd, info hash). Categories: video, audio, games,
 * applications, ebooks, images, mobile, adult.
 */
final class Catalog {

    static final class Entry {
        final String title, category, hash;
        final long size;
        final int seeders, leechers;
        final LocalDate date;

        Entry(String[] f) {
            title = f[0];
            category = f[1];
            size = Long.parseLong(f[2]);
            seeders = Integer.parseInt(f[3]);
            leechers = Integer.parseInt(f[4]);
            date = LocalDate.parse(f[5]);
            hash = f[6];
        }

        boolean adult() {
            return "adult".equals(category);
        }

        String magnet() {
            return "magnet:?xt=urn:btih:" + hash + "&dn=" + title.replace(' ', '+');
        }

        /** Size as the sites print it, e.g. "1.4 GB". */
        String sizeText() {
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            double value = size;
            int unit = 0;
            while (value >= 1024 && unit < units.length - 1) {
                value /= 1024;
                unit++;
            }
            return String.format(Locale.US, "%.1f %s", value, units[unit]);
        }
    }

    /** Sort keys the handlers map their own codes to. */
    enum Sort { NONE, SEEDERS, LEECHERS, SIZE_DESC, SIZE_ASC, DATE_DESC, DATE_ASC, NAME }

    final List<Entry> entries = new ArrayList<>();

    static Catalog load() throws IOException {
        Path path = Paths.get(System.getProperty("stubserver.catalog", "stubs/server/catalog.tsv"));
        Catalog catalog = new Catalog();
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                catalog.entries.add(new Entry(line.split("\t")));
            }
        }
        return catalog;
    }

    /**
     * Entries whose title holds every word of the query (any case), in the category given
     * (null = all), adult entries only when asked for.
     */
    List<Entry> find(String query, String category, boolean adult) {
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        List<Entry> found = new ArrayList<>();
        for (Entry entry : entries) {
            String title = entry.title.toLowerCase(Locale.ROOT);
            boolean match = (category == null || category.equals(entry.category)) && (adult || !entry.adult());
            for (String word : words) {
                match &= title.contains(word);
            }
            if (match) {
                found.add(entry);
            }
        }
        return found;
    }

    static List<Entry> sort(List<Entry> list, Sort sort) {
        Comparator<Entry> order;
        switch (sort) {
            case SEEDERS: order = Comparator.comparingInt((Entry e) -> e.seeders).reversed(); break;
            case LEECHERS: order = Comparator.comparingInt((Entry e) -> e.leechers).reversed(); break;
            case SIZE_DESC: order = Comparator.comparingLong((Entry e) -> e.size).reversed(); break;
            case SIZE_ASC: order = Comparator.comparingLong((Entry e) -> e.size); break;
            case DATE_DESC: order = Comparator.comparing((Entry e) -> e.date).reversed(); break;
            case DATE_ASC: order = Comparator.comparing((Entry e) -> e.date); break;
            case NAME: order = Comparator.comparing((Entry e) -> e.title); break;
            default: return list;
        }
        List<Entry> sorted = new ArrayList<>(list);
        sorted.sort(order);
        return sorted;
    }

    /** Page number page (from 0) of size rows. */
    static List<Entry> page(List<Entry> list, int page, int size) {
        int from = Math.min(Math.max(page, 0) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }
}
