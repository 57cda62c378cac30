/*
 * Stand-in for the app's own backend server, which can't be had. A small HTTP server on
 * 127.0.0.1:8765 that answers every link_* endpoint (plus GET /img/<file> and /pagina/<name>) with
 * JSON computed from stubs/backend/data.json and the request's parameters. State written by the
 * app (contact requests, call counts, favourite ratings) is kept in memory only.
 *
 * Uses only JDK classes and org.json. The data folder is System.getProperty("backend.dir",
 * "stubs/backend"), relative to the working directory (the project root).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class Backend {

    static final int PORT = 8765;
    static final String BASE = "http://localhost:" + PORT;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private static boolean started;
    private static File dir;
    private static JSONObject data;
    /** The day the server started; item dates (dal/al in data.json) are offsets from it. */
    private static LocalDate today;

    // In-memory state written by the app.
    private static final List<Map<String, String>> richieste = new ArrayList<Map<String, String>>();
    private static final Map<String, Integer> chiamate = new HashMap<String, Integer>();
    private static final Map<String, String> voti = new HashMap<String, String>(); // "venue|uid" -> rate

    /**
     * Starts the server once per class copy. If the port is taken (another copy serves), returns
     * and tries again on the next call, in case that copy has gone.
     */
    public static synchronized void start() {
        if (started) return;
        dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        File f = new File(dir, "data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read " + f.getAbsolutePath(), e);
        }
        today = LocalDate.now();
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
        System.out.println("backend: serving http://127.0.0.1:" + PORT + "/ from " + dir.getAbsolutePath());
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                String name = path.substring(5);
                File f = new File(new File(dir, "img"), name);
                if (name.matches("[A-Za-z0-9_.-]+\\.png") && f.isFile())
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                else
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/pagina") || path.startsWith("/pagina/")) {
                String t = path.length() > 8 ? path.substring(8) : "pagina";
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t) + "</title></head>"
                        + "<body><h1>" + esc(t) + "</h1><p>Pagina di prova del server sostitutivo.</p></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex);
            JSONObject out = reply(path.substring(1), p);
            if (out == null)
                send(ex, 404, "application/json; charset=UTF-8", "{\"error\":\"unknown path\"}".getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/json; charset=UTF-8", ascii(out.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** Query parameters first, then the form body (UTF-8); the last value of a repeated key wins. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
        return p;
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** JSON text with every non-ASCII character escaped, so any reader charset gets it right. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- endpoints

    static JSONObject reply(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "scelta_citta": return wrap("citta", sceltaCitta(p));
            case "news_vetrina": return wrap("news_vetrina", newsVetrina(p));
            case "lista_news": return wrap("news", listaNews(p));
            case "lista_locali": return wrap("locali", listaLocali(p));
            case "dettaglio_news": return wrap("loc", dettaglioNews(p));
            case "singolo_locale": return wrap("loc", singoloLocale(p));
            case "get_tipologie": return wrap("tip", tipologie(p));
            case "setup_etichette": return wrap("etichette", etichette(p));
            case "speciali": return wrap("social", speciali(p, true));
            case "social": return wrap("social", speciali(p, false));
            case "get_eventi_calendario_datepicker": return wrap("eventi", calendario(p));
            case "giorni_chiusura_locale": return wrap("chiusuraSettimana", chiusura(p));
            case "richiesta": return wrap("res_mail", richiesta(p));
            case "conteggio_chiamate": return wrap("res_call", conteggio(p));
            case "rating": return wrap("rating", rating(p));
            case "lista_pagine": return wrap("lista", pagine(p));
            default: return null;
        }
    }

    /** Cities: with ida only that agency's city, otherwise all. */
    static JSONArray sceltaCitta(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        int ida = num(p, "ida");
        for (JSONObject c : all("citta")) {
            if (ida != 0 && c.optInt("id") != ida) continue;
            out.put(row("IDA", c.optInt("id"), "IDTS", c.optInt("idts"), "NOME", str(c, "nome"),
                    "COLORE", str(c, "colore"), "URI", str(c, "uri"), "UTILIZZO_DISTRETTI", str(c, "distretti")));
        }
        return out;
    }

    /** Showcase items of the city (ida, idts) not ended before today, oldest inserted first. */
    static JSONArray newsVetrina(Map<String, String> p) throws Exception {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject n : all("news"))
            if (n.optBoolean("vetrina") && inCity(citta(venue(n)), p, true) && !end(n).toLocalDate().isBefore(today))
                hits.add(n);
        Collections.sort(hits, Comparator.comparingInt(n -> n.optInt("ins")));
        JSONArray out = new JSONArray();
        // FragmentHome puts R.string.path before PATH_IMAGE, so it is the bare file name here.
        for (JSONObject n : hits)
            out.put(row("ID_NEWS", n.optInt("id"), "TITOLO", str(n, "titolo"), "DESCRIZIONE", str(n, "descrizione"),
                    "PATH_IMAGE", firstFoto(n)));
        return out;
    }

    /**
     * News, offers and events. Filters: idcn (category), ida/idts (city), idl (venue), today
     * (drops items ended before it), raggio (km from lat/long), plus the venue filters of
     * lista_locali. Order: ord "0" newest inserted first, with lat/long and no ord by distance,
     * otherwise soonest first (running items count as today; ended items last).
     */
    static JSONArray listaNews(final Map<String, String> p) throws Exception {
        int idcn = num(p, "idcn"), idl = num(p, "idl");
        LocalDateTime day = dt(p.get("today"));
        Double raggio = dbl(p, "raggio");
        List<Object[]> hits = new ArrayList<Object[]>();
        for (JSONObject n : all("news")) {
            JSONObject v = venue(n);
            Double d = km(v, p);
            if ((idcn != 0 && n.optInt("cat") != idcn) || (idl != 0 && v.optInt("id") != idl)
                    || !inCity(citta(v), p, true) || !venueMatches(v, p, d)
                    || (day != null && end(n).toLocalDate().isBefore(day.toLocalDate()))
                    || (raggio != null && d != null && d > raggio)) continue;
            hits.add(new Object[]{n, d});
        }
        final String ord = p.get("ord");
        // Soonest first: running items count as today, then by end; items already ended go last.
        final LocalDateTime now = today.atStartOfDay();
        Comparator<Object[]> cmp = Comparator.comparing((Object[] h) -> end((JSONObject) h[0]).isBefore(now))
                .thenComparing(h -> start((JSONObject) h[0]).isBefore(now) ? now : start((JSONObject) h[0]))
                .thenComparing(h -> end((JSONObject) h[0]));
        if ("0".equals(ord))
            cmp = Comparator.comparingInt(h -> -((JSONObject) h[0]).optInt("ins"));
        else if (!"1".equals(ord) && dbl(p, "lat") != null && dbl(p, "long") != null)
            cmp = Comparator.comparingDouble(h -> h[1] == null ? Double.MAX_VALUE : (Double) h[1]);
        Collections.sort(hits, cmp);
        JSONArray out = new JSONArray();
        for (Object[] h : hits) {
            JSONObject n = (JSONObject) h[0], v = venue(n);
            String foto = firstFoto(n);
            // ID is the venue: the map opens the venue detail with it. ID_NEWS is the item.
            out.put(row("ID_NEWS", n.optInt("id"), "ID", v.optInt("id"), "ID_CATEGORIA", n.optInt("cat"),
                    "IDCN", n.optInt("cat"), "TITOLO", str(n, "titolo"), "DESCRIZIONE", plain(str(n, "descrizione")),
                    "PATH_IMAGE", foto == null ? null : img(foto), "CAMPO_1D", start(n).format(DAY),
                    "DATA_I", start(n).format(DAY), "DATA_F", end(n).format(DAY), "RAGIONE_SOCIALE", str(v, "nome"),
                    "DISTANZA", fmtKm((Double) h[1]), "COORD_LAT", coord(v, "lat"),
                    "COORD_LONG", coord(v, "long")));
        }
        return out;
    }

    /**
     * Venues of the idts city (or the favourites p, any city; "null" or no ids gives no rows),
     * filtered by c1s, c1n, c2n, t1..t6 and raggio. mappe "1" sorts by distance, else by name.
     */
    static JSONArray listaLocali(Map<String, String> p) throws Exception {
        Set<Integer> pref = null;
        if (p.containsKey("p")) {
            pref = new HashSet<Integer>();
            for (String s : p.get("p").split(","))
                if (s.trim().matches("\\d+")) pref.add(Integer.parseInt(s.trim()));
        }
        Double raggio = dbl(p, "raggio");
        List<Object[]> hits = new ArrayList<Object[]>();
        for (JSONObject v : all("locali")) {
            Double d = km(v, p);
            if ((pref == null && !inCity(citta(v), p, false)) || (pref != null && !pref.contains(v.optInt("id")))
                    || !venueMatches(v, p, d) || (raggio != null && d != null && d > raggio)) continue;
            hits.add(new Object[]{v, d});
        }
        if ("1".equals(p.get("mappe")))
            Collections.sort(hits, Comparator.comparingDouble(h -> h[1] == null ? Double.MAX_VALUE : (Double) h[1]));
        else
            Collections.sort(hits, Comparator.comparing(h -> str((JSONObject) h[0], "nome")));
        JSONArray out = new JSONArray();
        for (Object[] h : hits) {
            JSONObject v = (JSONObject) h[0];
            out.put(row("ID", v.optInt("id"), "TITOLO", str(v, "nome"), "DESCRIZIONE", str(v, "descrizione"),
                    "TIPOLOGIA1", nome("tipologie", v.optInt("tipologia")), "CUCINA", nome("cucine", v.optInt("cucina")),
                    "TELEFONO", str(v, "telefono"), "INDIRIZZO", str(v, "indirizzo"), "DISTANZA", fmtKm((Double) h[1]),
                    "RATING", String.valueOf(rating(v)), "PAGAMENTO", str(v, "pagamento"),
                    "PATH_IMAGE", img(str(v, "logo")), "COORD_LAT", coord(v, "lat"),
                    "COORD_LONG", coord(v, "long")));
        }
        return out;
    }

    /** One row per picture of item idn (PATH_IMAGE bare file names); the first row has the details. */
    static JSONArray dettaglioNews(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject n = find("news", num(p, "idn"));
        int idcn = num(p, "idcn");
        if (n == null || (idcn >= 1 && idcn <= 3 && n.optInt("cat") != idcn)) return out;
        JSONObject v = venue(n);
        List<String> foto = list(n.optJSONArray("foto"));
        if (foto.isEmpty()) foto.add(null);
        for (String f : foto) out.put(row("PATH_IMAGE", f, "ID_NEWS", n.optInt("id")));
        JSONObject first = out.getJSONObject(0);
        put(first, "TITOLO", str(n, "titolo"), "RAGIONE_SOCIALE", str(v, "nome"), "IDCN", n.optInt("cat"),
                "DATA_I", start(n).format(DAY), "DATA_F", end(n).format(DAY), "ORA_I", str(n, "ora_i"),
                "ORA_F", str(n, "ora_f"), "DESCRIZIONE", str(n, "descrizione"), "CELLULARE", str(v, "telefono"),
                "MAIL", str(v, "mail"), "LINK_INDICIZZAZIONE", BASE + "/pagina/news-" + n.optInt("id"),
                "TESTO_SHARE", str(n, "titolo") + " - " + str(v, "nome"), "ID_GENERICO", v.optInt("id"),
                "PATH_LOGO", img(str(v, "logo")));
        return out;
    }

    /** Venue ida (the last ida sent): one row per gallery picture; the first row has the details. */
    static JSONArray singoloLocale(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject v = find("locali", num(p, "ida"));
        if (v == null) return out;
        List<String> foto = list(v.optJSONArray("foto"));
        int numFoto = foto.size();
        if (foto.isEmpty()) foto.add(null);
        for (String f : foto) out.put(row("PATH_IMAGE_GALLERY", img(f)));
        put(out.getJSONObject(0), "ID", v.optInt("id"), "TITOLO", str(v, "nome"), "DESCRIZIONE", str(v, "descrizione"),
                "TELEFONO", str(v, "telefono"), "MAIL", str(v, "mail"), "INDIRIZZO", str(v, "indirizzo"),
                "FACEBOOK", str(v, "facebook"), "SITO", str(v, "sito"), "RATING", String.valueOf(rating(v)),
                "DISTANZA", fmtKm(km(v, p)), "LATD", coord(v, "lat"),
                "LONGD", coord(v, "long"), "CUCINA", nome("cucine", v.optInt("cucina")),
                "TIPOLOGIA1", nome("tipologie", v.optInt("tipologia")), "NUMFOTO", String.valueOf(numFoto),
                "PATH_IMAGE", img(str(v, "logo")), "PAGAMENTO", str(v, "pagamento"),
                "LINK_INDICIZZAZIONE", BASE + "/pagina/locale-" + v.optInt("id"),
                "TESTO_SHARE", str(v, "nome") + " - " + str(v, "indirizzo"));
        return out;
    }

    /**
     * Lookup lists of the idts city, by name. idt 1 venue types and 2 cuisines (those its venues
     * use), 4 comuni, 3 localities of comune idc, 6 districts, 5 comuni of district idc (idc unset:
     * all). No "any" row: FiltraProdotti adds it.
     */
    static JSONArray tipologie(Map<String, String> p) throws Exception {
        int idt = num(p, "idt"), idts = num(p, "idts"), idc = num(p, "idc");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        if (idt == 1 || idt == 2) {
            Set<Integer> used = new HashSet<Integer>();
            for (JSONObject v : all("locali"))
                if (cityOk(citta(v), idts)) used.add(v.optInt(idt == 1 ? "tipologia" : "cucina"));
            for (JSONObject t : all(idt == 1 ? "tipologie" : "cucine"))
                if (used.contains(t.optInt("id"))) hits.add(t);
        } else if (idt == 4 || idt == 5) {
            for (JSONObject c : all("comuni"))
                if (cityOk(find("citta", c.optInt("citta")), idts)
                        && (idt == 4 || (idc == 0 ? c.optInt("distretto") != 0 : c.optInt("distretto") == idc))) hits.add(c);
        } else if (idt == 3) {
            for (JSONObject l : all("localita")) {
                JSONObject c = find("comuni", l.optInt("comune"));
                if (cityOk(find("citta", c.optInt("citta")), idts) && (idc == 0 || c.optInt("id") == idc)) hits.add(l);
            }
        } else if (idt == 6) {
            for (JSONObject d : all("distretti"))
                if (cityOk(find("citta", d.optInt("citta")), idts)) hits.add(d);
        }
        Collections.sort(hits, Comparator.comparing(t -> str(t, "nome")));
        JSONArray out = new JSONArray();
        for (JSONObject t : hits) out.put(row("ID_TIPOLOGIA", t.optInt("id"), "NOME", str(t, "nome")));
        return out;
    }

    /** Filter-form labels of label set ide (FiltraProdotti builds this request but never sends it). */
    static JSONArray etichette(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        int ide = num(p, "ide");
        for (JSONObject e : all("etichette"))
            if (ide == 0 || e.optInt("ide") == ide) out.put(row("CAMPO", str(e, "campo"), "ETICHETTA", str(e, "testo")));
        return out;
    }

    /** Specials (with id_speciale_evento) or social links of the city (ida, idts). */
    static JSONArray speciali(Map<String, String> p, boolean speciali) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : all(speciali ? "speciali" : "social")) {
            if (!inCity(find("citta", s.optInt("citta")), p, true)) continue;
            JSONObject r = row("NOME", str(s, "nome"), "URL", str(s, "url"));
            if (speciali) r.put("id_speciale_evento", s.optInt("evento"));
            out.put(r);
        }
        return out;
    }

    /**
     * Items of category idcn in the idts city whose period meets [ds, de], as one object of
     * parallel arrays; no item gives an empty array.
     */
    static JSONArray calendario(Map<String, String> p) throws Exception {
        int idcn = num(p, "idcn"), idts = num(p, "idts");
        LocalDateTime ds = dt(p.get("ds")), de = dt(p.get("de"));
        if (ds == null) ds = today.atStartOfDay();
        if (de == null) de = ds.toLocalDate().atTime(23, 59);
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject n : all("news"))
            if ((idcn == 0 || n.optInt("cat") == idcn) && cityOk(citta(venue(n)), idts)
                    && !start(n).isAfter(de) && !end(n).isBefore(ds)) hits.add(n);
        Collections.sort(hits, Comparator.comparing(Backend::start));
        JSONArray out = new JSONArray();
        if (hits.isEmpty()) return out;
        JSONArray id = new JSONArray(), tit = new JSONArray(), rs = new JSONArray(), di = new JSONArray(), df = new JSONArray();
        for (JSONObject n : hits) {
            id.put(n.optInt("id"));
            tit.put(str(n, "titolo"));
            rs.put(str(venue(n), "nome"));
            di.put(start(n).format(DAY_TIME));
            df.put(end(n).format(DAY_TIME));
        }
        out.put(row("ID_RICORSIVO", id, "TITOLO_RICORSIVO", tit, "RAGIONE_SOCIALE", rs, "DATA_I", di, "DATA_F", df));
        return out;
    }

    /** Seven {pranzo, cena} of venue ida, Sunday first, 1 = closed; unknown venue: empty. */
    static JSONArray chiusura(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject v = find("locali", num(p, "ida"));
        JSONArray days = v == null ? null : v.optJSONArray("chiusura");
        for (int i = 0; days != null && i < days.length(); i++)
            out.put(row("pranzo", days.getJSONArray(i).getInt(0), "cena", days.getJSONArray(i).getInt(1)));
        return out;
    }

    /** Contact request: kept when nome, cognome, email, tel and messaggio are all given. */
    static JSONArray richiesta(Map<String, String> p) throws Exception {
        boolean ok = true;
        for (String k : new String[]{"nome", "cognome", "email", "tel", "messaggio"})
            ok &= p.get(k) != null && !p.get(k).trim().isEmpty();
        if (ok) synchronized (richieste) {
            richieste.add(new LinkedHashMap<String, String>(p));
        }
        return new JSONArray().put(row("RESULT", ok ? "1" : "0"));
    }

    /** Counts the calls per venue idl. */
    static JSONArray conteggio(Map<String, String> p) throws Exception {
        String idl = String.valueOf(p.get("idl"));
        int n;
        synchronized (chiamate) {
            n = (chiamate.containsKey(idl) ? chiamate.get(idl) : 0) + 1;
            chiamate.put(idl, n);
        }
        return new JSONArray().put(row("RESULT", "1", "IDL", idl, "CHIAMATE", n));
    }

    /** A user's favourite flag (rate 1 = added, 0 = removed) for venue ida; it feeds RATING. */
    static JSONArray rating(Map<String, String> p) throws Exception {
        JSONObject v = find("locali", num(p, "ida"));
        String uid = p.get("uid");
        if (v == null || uid == null || uid.isEmpty()) return new JSONArray().put(row("RESULT", "0"));
        synchronized (voti) {
            voti.put(v.optInt("id") + "|" + uid, "1".equals(p.get("rate")) ? "1" : "0");
        }
        return new JSONArray().put(row("RESULT", "1", "ID", v.optInt("id"), "RATING", String.valueOf(rating(v))));
    }

    /** Pages of client id_cliente. */
    static JSONArray pagine(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        int id = num(p, "id_cliente");
        for (JSONObject g : all("pagine"))
            if (g.optInt("cliente") == id) out.put(row("LINK", str(g, "link"), "NOME", str(g, "nome")));
        return out;
    }

    // ---------------------------------------------------------------- data helpers

    static List<JSONObject> all(String key) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject find(String key, int id) throws Exception {
        for (JSONObject o : all(key)) if (o.optInt("id") == id) return o;
        return null;
    }

    static String nome(String key, int id) throws Exception {
        JSONObject o = find(key, id);
        return o == null ? null : str(o, "nome");
    }

    static JSONObject venue(JSONObject item) throws Exception {
        return find("locali", item.optInt("locale"));
    }

    static JSONObject comune(JSONObject v) throws Exception {
        return find("comuni", find("localita", v.optInt("localita")).optInt("comune"));
    }

    static JSONObject citta(JSONObject v) throws Exception {
        return find("citta", comune(v).optInt("citta"));
    }

    static boolean cityOk(JSONObject c, int idts) {
        return idts == 0 || c.optInt("idts") == idts;
    }

    /** City c matches the request's idts and, when useIda, its ida. */
    static boolean inCity(JSONObject c, Map<String, String> p, boolean useIda) {
        int ida = num(p, "ida");
        return cityOk(c, num(p, "idts")) && (!useIda || ida == 0 || c.optInt("id") == ida);
    }

    /**
     * Venue filters (empty, "null" or "0" filters nothing): c1s name contains, c1n minimum
     * rating, c2n maximum km, t1 type, t2 cuisine, t3 locality, t4 comune, t5 comune, t6 district.
     */
    static boolean venueMatches(JSONObject v, Map<String, String> p, Double d) throws Exception {
        String c1s = p.get("c1s");
        if (c1s != null && !c1s.trim().isEmpty() && !c1s.equals("null") && !c1s.equals("0")
                && !str(v, "nome").toLowerCase(Locale.ITALIAN).contains(c1s.trim().toLowerCase(Locale.ITALIAN)))
            return false;
        JSONObject c = comune(v);
        int c1n = num(p, "c1n"), c2n = num(p, "c2n"), t1 = num(p, "t1"), t2 = num(p, "t2"), t3 = num(p, "t3"),
                t4 = num(p, "t4"), t5 = num(p, "t5"), t6 = num(p, "t6");
        return (c1n == 0 || rating(v) >= c1n) && (c2n == 0 || d == null || d <= c2n)
                && (t1 == 0 || v.optInt("tipologia") == t1) && (t2 == 0 || v.optInt("cucina") == t2)
                && (t3 == 0 || v.optInt("localita") == t3) && (t4 == 0 || c.optInt("id") == t4)
                && (t5 == 0 || c.optInt("id") == t5) && (t6 == 0 || c.optInt("distretto") == t6);
    }

    /** Base rating from the data plus the users who currently have the venue as favourite. */
    static int rating(JSONObject v) {
        int r = v.optInt("rating");
        synchronized (voti) {
            for (Map.Entry<String, String> e : voti.entrySet())
                if (e.getKey().startsWith(v.optInt("id") + "|") && "1".equals(e.getValue())) r++;
        }
        return r;
    }

    /** Kilometres from the request's lat/long (haversine), or null without them or the venue's. */
    static Double km(JSONObject v, Map<String, String> p) {
        Double lat = dbl(p, "lat"), lon = dbl(p, "long");
        if (lat == null || lon == null || v.isNull("lat")) return null;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(v.optDouble("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(v.optDouble("long") - lon);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String fmtKm(Double d) {
        return d == null ? null : String.format(Locale.ROOT, "%.2f", d);
    }

    static LocalDateTime start(JSONObject n) {
        return today.plusDays(n.optInt("dal")).atTime(time(str(n, "ora_i"), LocalTime.MIDNIGHT));
    }

    static LocalDateTime end(JSONObject n) {
        return today.plusDays(n.optInt("al")).atTime(time(str(n, "ora_f"), LocalTime.of(23, 59)));
    }

    static LocalTime time(String s, LocalTime def) {
        return s == null ? def : LocalTime.of(Integer.parseInt(s.split(":")[0]), Integer.parseInt(s.split(":")[1]));
    }

    /** Parses "yyyy-M-d[ H:mm]" (padded or not); null when absent or malformed. */
    static LocalDateTime dt(String s) {
        try {
            String[] dt = s.trim().split("\\s+"), d = dt[0].split("-");
            String[] t = dt.length > 1 ? dt[1].split(":") : new String[]{"0", "0"};
            return LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),
                    Integer.parseInt(t[0]), Integer.parseInt(t[1]));
        } catch (Exception e) {
            return null;
        }
    }

    static String firstFoto(JSONObject n) {
        JSONArray f = n.optJSONArray("foto");
        return f == null || f.length() == 0 ? null : f.optString(0);
    }

    static List<String> list(JSONArray a) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    static String img(String file) {
        return file == null ? null : BASE + "/img/" + file;
    }

    static String plain(String html) {
        return html == null ? null : html.replaceAll("<[^>]*>", "").trim();
    }

    /** A venue's coordinate as text, or null when it has none. */
    static String coord(JSONObject v, String k) {
        return v.isNull(k) ? null : String.valueOf(v.optDouble(k));
    }

    /** The string value, or null for a missing key or JSON null. */
    static String str(JSONObject o, String k) {
        return o.isNull(k) ? null : o.optString(k);
    }

    /** Integer parameter; 0 when absent, empty, "null" or not a number. */
    static int num(Map<String, String> p, String k) {
        String s = p.get(k);
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Double dbl(Map<String, String> p, String k) {
        String s = p.get(k);
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A JSON object from key/value pairs; a null value becomes JSON null (the key is kept). */
    static JSONObject row(Object... kv) throws Exception {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) throws Exception {
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    static JSONObject wrap(String key, JSONArray a) throws Exception {
        return new JSONObject().put(key, a);
    }
}
