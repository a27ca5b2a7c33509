// A plain stand-in for the broker's REST, Hydra (market feed) and Phoenix (order updates) servers, written from the
// app's callers (ApiInterface, ContractKtService, OpenAccountActivity, HydraSocketService, SocketService and the
// screens that parse the answers). It keeps what the app sends in memory, starts from seed.json beside it, moves its
// prices itself, and serves everything on 127.0.0.1:18642: REST under /api/, the Hydra feed at /hydra, Phoenix
// channels at /socket/websocket, and plain pages for signup, charts, pay-in/pay-out and news links.
package in.bririlix.ray.broker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BrokerStandIn {
    public static final int PORT = 18642;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final ObjectMapper M = new ObjectMapper();
    static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    static final List<String> PENDING = Arrays.asList("open", "trigger pending", "after market order req received");
    static final List<String> CONDITIONS = Arrays.asList("lesser_than", "greater_than", "out_of_range", "in_between",
            "crosses", "crosses_up", "crosses_down", "enter_range", "exit_range");
    static final List<String> RANGES = Arrays.asList("out_of_range", "in_between", "enter_range", "exit_range");
    private static BrokerStandIn running;

    private MockWebServer server;
    private ScheduledExecutorService timer;
    /** Prices move by themselves each second while anyone is subscribed; tests hold them and move them with tick()/setPrice(). */
    public volatile boolean moving = true;
    JsonNode seed;
    final Map<String, Instr> instr = new LinkedHashMap<>();
    final Map<String, Integer> codes = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<Integer, String> questions = new LinkedHashMap<>();
    final List<Map<String, Object>> exMessages = new ArrayList<>(), leads = new ArrayList<>();
    final List<HydraConn> hydra = new CopyOnWriteArrayList<>();
    final List<PhxConn> phx = new CopyOnWriteArrayList<>();
    long seq = 1000, ticks;

    static class Instr {
        String exchange, section, symbol, company;
        int code, lot;
        long token, volume;
        boolean index;
        double ltp, close, open, high, low, atp, hcl, lcl, yh, yl, tick;
        JsonNode seed;

        String key() { return code + ":" + token; }
        double change() { return r4(ltp - close); }
        double pchange() { return close == 0 ? 0 : r2((ltp - close) * 100 / close); }
    }

    static class User {
        String id, password, trans, name, email, pan;
        JsonNode seed;
        boolean first, blocked, pending;
        int failed;
        final List<String> exchanges = new ArrayList<>(), names = new ArrayList<>();
        final List<Integer> asked = new ArrayList<>();
        Map<Integer, String> twofa = new LinkedHashMap<>();
        final List<List<String>> mws = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Map<String, Object>> trades = new ArrayList<>(), notes = new ArrayList<>(), devices = new ArrayList<>();
        final List<Alert> alerts = new ArrayList<>();
        final Map<String, Pos> pos = new LinkedHashMap<>();
    }

    static class Order {
        String id, login, exchange, symbol, side, type, product, validity, status, uoid = "", exOid = "", reason = "", leg = "", group = "";
        int nest, qty, filled, disclosed;
        long token, entry, time;
        double price, trigger, avg, lot, target, stop;
        boolean amo;

        Map<String, Object> json() {
            return m("oms_order_id", id, "nest_request_id", nest, "user_order_id", uoid, "exchange_order_id", exOid,
                    "login_id", login, "client_id", login, "exchange", exchange, "instrument_token", token,
                    "trading_symbol", symbol, "transaction_type", side, "order_type", type, "product", product,
                    "validity", validity, "order_status", status, "rejection_reason", reason, "quantity", qty,
                    "filled_quantity", filled, "remaining_quantity", qty - filled, "disclosed_quantity", disclosed,
                    "price", price, "trigger_price", trigger, "average_price", avg, "lotsize", lot,
                    "order_entry_time", entry, "exchange_time", time, "leg_order_indicator", leg);
        }
    }

    // q/a: quantities and amounts of [day buy, day sell, carried-forward buy, carried-forward sell]
    static class Pos {
        String key, exchange, product;
        long token;
        final double[] q = new double[4], a = new double[4];
    }

    static class Alert {
        int id;
        String exchange, symbol, cond, status = "running", msg, freq, after;
        long token, expiry, wait, last;
        List<Double> vals;

        Map<String, Object> json(String client) {
            return m("id", id, "client_id", client, "exchange", exchange, "token", token, "trading_symbol", symbol,
                    "condition_type", cond, "user_set_values", vals, "user_message", msg, "frequency", freq,
                    "wait_time", wait, "expiry", expiry, "state_after_expiry", after, "status", status);
        }
    }

    // ---- life cycle ----

    public static synchronized BrokerStandIn start() {
        if (running != null) return running;
        final BrokerStandIn b = new BrokerStandIn();
        b.reset();
        LOG.setLevel(Level.WARNING);
        b.server = new MockWebServer();
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) { return b.handle(r); }
        });
        try {
            b.server.start(InetAddress.getByName("127.0.0.1"), PORT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "broker-stand-in-ticker");
            t.setDaemon(true);
            return t;
        });
        b.timer.scheduleAtFixedRate(() -> {
            try {
                if (b.moving && b.subscribed()) b.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);
        return running = b;
    }

    public void stop() {
        synchronized (BrokerStandIn.class) {
            timer.shutdownNow();
            for (HydraConn c : hydra) c.ws.close(1001, "stand-in stopped");
            for (PhxConn c : phx) c.ws.close(1001, "stand-in stopped");
            try {
                server.shutdown();
            } catch (IOException ignored) {
            }
            if (running == this) running = null;
        }
    }

    public synchronized void reset() {
        try (InputStream in = BrokerStandIn.class.getResourceAsStream("seed.json")) {
            seed = M.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instr.clear(); codes.clear(); users.clear(); sessions.clear(); questions.clear(); exMessages.clear(); leads.clear();
        ticks = 0;
        seed.path("exchange_codes").fields().forEachRemaining(e -> codes.put(e.getKey(), e.getValue().asInt()));
        for (JsonNode q : seed.path("questions")) questions.put(q.path("id").asInt(), q.path("question").asText());
        for (JsonNode j : seed.path("instruments")) {
            Instr i = new Instr();
            i.seed = j;
            i.exchange = j.path("exchange").asText();
            i.code = codes.get(i.exchange);
            i.section = j.path("section").asText(i.exchange);
            i.symbol = j.path("symbol").asText();
            i.company = j.path("company").asText(i.symbol);
            i.token = j.path("token").asLong();
            i.lot = j.path("lot").asInt(1);
            i.index = j.path("index").asBoolean(false);
            i.tick = j.path("tick").asDouble(0.05);
            i.ltp = j.path("ltp").asDouble();
            i.close = j.path("close").asDouble(i.ltp);
            i.open = j.path("open").asDouble(i.close);
            i.high = j.path("high").asDouble(Math.max(i.ltp, i.open));
            i.low = j.path("low").asDouble(Math.min(i.ltp, i.open));
            i.atp = j.path("atp").asDouble(i.ltp);
            i.volume = j.path("volume").asLong();
            i.hcl = j.path("high_circuit_limit").asDouble(0);
            i.lcl = j.path("low_circuit_limit").asDouble(0);
            i.yh = j.path("yearly_high").asDouble(i.high);
            i.yl = j.path("yearly_low").asDouble(i.low);
            instr.put(i.key(), i);
        }
        for (JsonNode j : seed.path("exchange_messages")) exMessages.add(m("exchange", s(j, "exchange"), "message", s(j, "message")));
        for (JsonNode j : seed.path("users")) {
            User u = new User();
            u.seed = j;
            u.id = s(j, "login_id");
            u.password = s(j, "password");
            u.trans = s(j, "transaction_password");
            u.name = s(j, "name");
            u.email = s(j, "email_address");
            u.pan = s(j, "pan_number");
            u.first = j.path("first_time_login").asBoolean();
            for (JsonNode e : j.path("exchanges")) u.exchanges.add(e.asText());
            j.path("twofa").fields().forEachRemaining(e -> u.twofa.put(Integer.valueOf(e.getKey()), e.getValue().asText()));
            for (JsonNode n : j.path("mw_names")) u.names.add(n.asText());
            for (JsonNode l : j.path("mws")) {
                List<String> list = new ArrayList<>();
                for (JsonNode e : l) {
                    String[] k = e.asText().split(":");
                    Instr in = find(k[0], k[1]);
                    if (in != null) list.add(entry(in));
                }
                u.mws.add(list);
            }
            while (u.mws.size() < 5) u.mws.add(new ArrayList<>());
            while (u.names.size() < 5) u.names.add("Watchlist " + (u.names.size() + 1));
            for (JsonNode c : j.path("carry_forward")) {
                Instr in = find(s(c, "exchange"), s(c, "instrument_token"));
                int k = s(c, "transaction_type").equals("BUY") ? 2 : 3;
                Pos p = pos(u, in, s(c, "product"));
                p.q[k] += c.path("quantity").asDouble();
                p.a[k] += c.path("quantity").asDouble() * c.path("price").asDouble();
            }
            for (JsonNode a : j.path("alerts")) {
                Alert x = new Alert();
                alertFrom(x, a);
                x.id = (int) ++seq;
                x.status = a.path("status").asText("running");
                u.alerts.add(x);
            }
            users.put(u.id, u);
        }
    }

    // ---- HTTP routing ----

    MockResponse handle(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String p = url.encodedPath();
        try {
            if (p.equals("/hydra")) return new MockResponse().withWebSocketUpgrade(new HydraConn());
            if (p.equals("/socket/websocket"))
                return new MockResponse().withWebSocketUpgrade(new PhxConn(url.queryParameter("token"), url.queryParameter("login_id")));
            String body = r.getBody().readUtf8();
            synchronized (this) {
                return p.startsWith("/api/") ? api(r.getMethod(), p.substring(5), url, body, r.getHeader("X-Authorization-Token"))
                        : page(r.getMethod(), p, url, body);
            }
        } catch (JsonProcessingException e) {
            return json(400, m("status", "error", "message", "Bad JSON: " + e.getOriginalMessage(), "data", m()));
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, m("status", "error", "message", String.valueOf(e), "data", m()));
        }
    }

    MockResponse api(String meth, String path, HttpUrl url, String raw, String token) throws IOException {
        JsonNode b = raw.trim().isEmpty() ? M.createObjectNode() : M.readTree(raw);
        String route = meth + " " + path;
        switch (route) {
            case "GET v2/contracts.json": return contracts(q(url, "exchanges"));
            case "POST v2/login": return login(b);
            case "POST v2/checktwofa": return checkTwoFa(b);
            case "POST v2/set2fa": return set2fa(b);
            case "POST v2/forgotpassword": case "POST v2/reset2fa": case "POST v2/unblockuser": return recover(path, b);
            case "GET v2/checkupgrade": return checkUpgrade(q(url, "version"));
        }
        User u = token == null ? null : users.get(sessions.get(token));
        if (u == null) return json(401, m("status", "error", "message", "Session expired, please login again", "data", m()));
        switch (route) {
            case "GET v2/verifytoken": return ok(m(), "Session is valid");
            case "DELETE v2/logout": sessions.remove(token); return ok(m(), "Logged out successfully");
            case "POST v2/verifytranspassword":
                return u.trans.equals(s(b, "transaction_password")) ? ok(m(), "Transaction password verified") : err("Invalid transaction password");
            case "POST v2/changepassword": return changePassword(u, false, b);
            case "POST v2/changetranspassword": return changePassword(u, true, b);
            case "GET v2/profile":
                return ok(m("login_id", u.id, "name", u.name, "email_address", u.email, "pan_number", u.pan, "phone", s(u.seed, "phone"),
                        "dp_ids", list(u.seed.path("dp_ids")), "banks", list(u.seed.path("banks")), "exchanges", u.exchanges, "broker_name", s(u.seed, "broker_name")), "");
            case "PUT v2/marketwatch": return watchlistAdd(u, b);
            case "POST v2/deleteinstrumentmw": return watchlistDelete(u, b);
            case "PUT v2/marketwatchname": {
                int n = mwIndex(s(b, "mw_number"));
                if (n < 0) return err("Invalid watchlist");
                if (s(b, "name").isEmpty()) return err("Watchlist name cannot be empty");
                u.names.set(n, s(b, "name"));
                return ok(m("names", u.names), "Watchlist name updated");
            }
            case "GET v2/scripinfo": {
                Instr in = find(q(url, "exchange"), q(url, "instrument_token"));
                if (in == null) return err("Unknown instrument");
                return ok(m("exchange", in.exchange, "instrument_token", in.token, "trading_symbol", in.symbol, "company", in.company,
                        "board_lot_quantity", in.lot, "tick_size", in.tick, "index", in.index, "tradable", !in.index,
                        "high_circuit_limit", in.hcl, "low_circuit_limit", in.lcl, "yearly_high", Math.max(in.yh, in.high),
                        "yearly_low", Math.min(in.yl, in.low), "close_price", in.close, "ltp", in.ltp, "company_name", in.company,
                        "isin", s(in.seed, "isin"), "lower_circuit_limit", in.lcl, "upper_circuit_limit", in.hcl, "expiry", s(in.seed, "expiry")), "");
            }
            case "GET v2/marketdata": {
                Instr in = find(q(url, "exchange"), q(url, "instrument_token"));
                if (in == null) return err("Unknown instrument");
                Map<String, Object> d = m("exchange", in.exchange, "instrument_token", in.token, "ltp", in.ltp, "change", in.change(),
                        "pchange", in.pchange(), "open", in.open, "high", in.high, "low", in.low, "close", in.close,
                        "average_trade_price", r2(in.atp), "volume", in.volume);
                if (q(url, "type").equals("snapquote")) d.putAll(depth(in, false));
                return ok(d, "");
            }
            case "GET v2/getindices": {
                List<Object> l = new ArrayList<>();
                for (Instr in : instr.values())
                    if (in.index) l.add(m("exchange", in.exchange, "instrument_token", in.token, "symbol", in.symbol, "ltp", in.ltp,
                            "change", in.change(), "pchange", in.pchange(), "close", in.close));
                return ok(l, "");
            }
            case "GET v1/market/gainerslosers": return ok(gainersLosers(nse(""), true), "");
            case "GET v1/mostactivestocks": return ok(m("most_active_volume", active(nse(""), true)), "");
            case "GET v1/screeners/indices": {
                Set<String> l = new LinkedHashSet<>();
                for (Instr in : instr.values()) for (JsonNode x : in.seed.path("indices")) l.add(x.asText());
                return ok(m("indices", l), "");
            }
            case "GET v1/searchnews": {
                Instr in = find(q(url, "exchange"), q(url, "token"));
                if (in == null) return err("Unknown instrument");
                List<Object> l = new ArrayList<>();
                JsonNode news = seed.path("news").path(in.exchange + ":" + in.token);
                for (int i = 0; i < news.size(); i++) {
                    JsonNode n = news.get(i);
                    l.add(m("title", s(n, "title"), "source", s(n, "source"), "date", s(n, "date"), "have_image", n.path("have_image").asBoolean(),
                            "link", BASE + "/news/" + in.exchange + "/" + in.token + "/" + i));
                }
                return ok(l, "");
            }
            case "GET v2/order": {
                List<Object> pending = new ArrayList<>(), done = new ArrayList<>();
                for (Order o : u.orders) (PENDING.contains(o.status) ? pending : done).add(o.json());
                return ok(m("pending_orders", pending, "completed_orders", done), "");
            }
            case "GET v2/trade": return ok(m("trades", u.trades), "");
            case "POST v2/order": return place(u, b, false, "");
            case "POST v2/amo": return place(u, b, true, "");
            case "POST v2/coverorder": return place(u, b, false, "CO");
            case "POST v2/bracketorder": return place(u, b, false, "BO");
            case "PUT v2/order": return modify(u, b, false, null);
            case "PUT v2/amo": return modify(u, b, true, null);
            case "PUT v2/coverorder": return modify(u, b, false, "CO");
            case "PUT v2/bracketorder": return modify(u, b, false, "BO");
            case "DELETE v2/order": return cancel(u, q(url, "oms_order_id"), false);
            case "DELETE v2/amo": return cancel(u, q(url, "oms_order_id"), true);
            case "DELETE v2/coverorder": return exit(u, q(url, "oms_order_id"), q(url, "leg_order_indicator"), "CO");
            case "DELETE v2/bracketorder": return exit(u, q(url, "oms_order_id"), q(url, "leg_order_indicator"), "BO");
            case "GET v2/cotriggerrange": {
                Instr in = find(q(url, "exchange"), q(url, "token"));
                if (in == null) return err("Unknown instrument");
                double[] r = coRange(in, q(url, "transaction_type").toUpperCase());
                if (r == null) return err("Invalid transaction type");
                return ok(m("ltp", in.ltp, "trigger_percent", seed.path("co_trigger_percent").asDouble(), "min_trigger_price", r[0], "max_trigger_price", r[1]), "");
            }
            case "GET v2/positions": {
                String type = q(url, "type");
                if (!type.equals("daywise") && !type.equals("netwise")) return err("type must be daywise or netwise");
                List<Object> l = new ArrayList<>();
                for (Pos p : u.pos.values()) {
                    Map<String, Object> j = posJson(p, type.equals("netwise"));
                    if (j != null) l.add(j);
                }
                return ok(m("positions", l), "");
            }
            case "PUT v2/positions": return convert(u, b);
            case "GET v2/holdings": {
                String product = q(url, "product_code");
                return ok(m("holdings", product.isEmpty() || product.equalsIgnoreCase("CNC") ? holdings(u) : new ArrayList<>()), "");
            }
            case "GET v2/cashposition": return cash(u);
            case "GET v2/rmslimits": return limits(u, q(url, "segment").toUpperCase());
            case "GET v2/payin": return ok(m("payin_url", s(seed, "payin_url") + "?login_id=" + u.id), "");
            case "GET v2/payout": return ok(m("payout_url", s(seed, "payout_url") + "?login_id=" + u.id), "");
            case "GET v1/alerts": {
                expire(u);
                List<Object> l = new ArrayList<>();
                for (Alert a : u.alerts) l.add(a.json(u.id));
                return ok(l, "");
            }
            case "POST v1/alerts": {
                Alert a = new Alert();
                String e = alertFrom(a, b);
                if (e != null) return err(e);
                a.id = (int) ++seq;
                u.alerts.add(a);
                return ok(a.json(u.id), "Alert created successfully");
            }
            case "GET v1/notifications": return ok(u.notes, "");
            case "PUT v1/notifications": {
                if (!s(b, "seen").equalsIgnoreCase("true")) return err("Nothing to update");
                for (Map<String, Object> n : u.notes) n.put("seen", true);
                return ok(m(), "Notifications marked as seen");
            }
            case "DELETE v1/notifications": u.notes.clear(); return ok(m(), "Notifications cleared");
            case "POST v1/device": {
                if (s(b, "device_type").isEmpty() || s(b, "imei_number").isEmpty()) return err("device_type and imei_number are required");
                u.devices.removeIf(d -> s(b, "imei_number").equals(d.get("imei_number")));
                u.devices.add(m("device_type", s(b, "device_type"), "endpoint", s(b, "endpoint"), "imei_number", s(b, "imei_number")));
                return ok(m("devices", u.devices.size()), "Device registered");
            }
        }
        if (path.startsWith("v1/alerts/")) return alert(u, meth, path.substring(10), b);
        if (meth.equals("GET") && path.startsWith("v1/screeners/")) return screener(path.substring(13), q(url, "index"), q(url, "days"));
        if (meth.equals("PUT") && path.startsWith("v2/marketwatch/order/")) return watchlistSort(u, path.substring(21), b);
        return json(404, m("status", "error", "message", "No such endpoint: " + route, "data", m()));
    }

    MockResponse page(String meth, String p, HttpUrl url, String body) throws IOException {
        if (p.equals("/signup.php")) {
            if (!meth.equals("POST")) return html(405, "Sign up", "Use POST");
            Map<String, String> f = new HashMap<>();
            for (String kv : body.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) f.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8").trim());
            }
            String name = f.getOrDefault("name", ""), mobile = f.getOrDefault("mobile", ""), email = f.getOrDefault("email", "");
            if (name.isEmpty() || mobile.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return html(400, "Sign up", "Please give your name, mobile number and a valid e-mail address");
            leads.add(m("name", name, "mobile", mobile, "email", email, "at", now()));
            return html(200, "Sign up", "Thank you " + name + ", our team will contact you on " + mobile);
        }
        if (p.startsWith("/chart") || p.startsWith("/mobilecharts")) {
            String ex = q(url, "exchange"), tok = p.startsWith("/chart") ? q(url, "symbol") : q(url, "token");
            Instr in = find(ex, tok);
            return html(200, "Chart " + ex + " " + tok, "Chart of " + ex + " " + tok
                    + (in == null ? " (unknown instrument)" : ": " + in.symbol + ", last price " + in.ltp + ", close " + in.close));
        }
        if (p.equals("/payin") || p.equals("/payout"))
            return html(200, p.substring(1), (p.equals("/payin") ? "Add funds" : "Withdraw funds") + " for " + q(url, "login_id"));
        String[] k = p.split("/");
        if (k.length == 5 && k[1].equals("news") && k[4].matches("\\d+")) {
            JsonNode n = seed.path("news").path(k[2] + ":" + k[3]).path(Integer.parseInt(k[4]));
            if (!n.isMissingNode()) return html(200, s(n, "title"), s(n, "source") + ", " + s(n, "date"));
        }
        return html(404, "Not found", p);
    }

    // ---- login, 2FA and account ----

    MockResponse login(JsonNode b) {
        User u = users.get(s(b, "login_id").toUpperCase());
        if (u == null) return err("Invalid login id or password");
        if (u.blocked) return err("Your account is blocked, please unblock it");
        if (!u.password.equals(s(b, "password"))) {
            if (++u.failed >= 5) u.blocked = true;
            return err(u.blocked ? "Your account is blocked, please unblock it" : "Invalid login id or password");
        }
        u.failed = 0;
        u.pending = true;
        u.asked.clear();
        List<String> qs = new ArrayList<>();
        for (Integer id : u.first ? questions.keySet() : u.twofa.keySet()) {
            if (!u.first && u.asked.size() == 3) break;
            u.asked.add(id);
            qs.add(questions.get(id));
        }
        return ok(m("first_time_login", u.first, "question_ids", u.asked, "questions", qs), "");
    }

    MockResponse checkTwoFa(JsonNode b) {
        User u = users.get(s(b, "login_id").toUpperCase());
        if (u == null || !u.pending) return err("Please login with your password first");
        if (u.first) return err("Please set your security questions first");
        JsonNode ids = b.path("question_ids"), ans = b.path("answers");
        Set<Integer> given = new HashSet<>();
        for (JsonNode i : ids) given.add(i.asInt());
        if (ids.size() != ans.size() || !given.equals(new HashSet<>(u.asked))) return err("Please answer all the questions");
        for (int i = 0; i < ids.size(); i++)
            if (!ans.get(i).asText().trim().equalsIgnoreCase(u.twofa.get(ids.get(i).asInt()))) return err("Incorrect answers to the security questions");
        u.pending = false;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        Map<String, Object> codesOf = new LinkedHashMap<>();
        for (String e : u.exchanges) codesOf.put(e, String.valueOf(codes.get(e)));
        return ok(m("auth_token", token, "login_id", u.id, "name", u.name, "broker_name", s(u.seed, "broker_name"),
                "backoffice_enabled", u.seed.path("backoffice_enabled").asBoolean(true), "exchanges", u.exchanges,
                "exchange_codes", codesOf, "mws", mwsJson(u), "mw_names", u.names), "");
    }

    MockResponse set2fa(JsonNode b) {
        User u = users.get(s(b, "login_id").toUpperCase());
        if (u == null || !u.pending) return err("Please login with your password first");
        if (!u.first) return err("Security questions are already set");
        Map<Integer, String> t = new LinkedHashMap<>();
        for (JsonNode n : b.path("question_and_answers")) {
            int idx = n.path("index").asInt(-1);
            if (!questions.containsKey(idx) || s(n, "answer").isEmpty()) return err("Invalid question or empty answer");
            t.put(idx, s(n, "answer"));
        }
        int need = Math.min(5, questions.size());
        if (t.size() != need) return err("Please answer " + need + " different questions");
        u.twofa = t;
        u.first = false;
        u.pending = false;
        return ok(m(), "2FA saved successfully");
    }

    MockResponse recover(String path, JsonNode b) {
        User u = users.get(s(b, "login_id").toUpperCase());
        if (u == null || !u.pan.equalsIgnoreCase(s(b, "pan_number")) || !u.email.equalsIgnoreCase(s(b, "email_address")))
            return err("Login id, PAN and e-mail do not match our records");
        switch (path) {
            case "v2/reset2fa":
                u.twofa = new LinkedHashMap<>();
                u.first = true;
                return ok(m(), "Your 2FA is reset, set new security questions at your next login");
            case "v2/unblockuser":
                u.blocked = false;
                u.failed = 0;
                return ok(m(), "Your account is unblocked");
            default:
                return ok(m(), "A new password has been sent to " + u.email);
        }
    }

    MockResponse checkUpgrade(String version) {
        if (!version.matches("\\d+(\\.\\d+)*")) return err("version is required");
        return ok(m("is_latest", compare(version, s(seed, "latest_version")) >= 0,
                "force_upgrade", compare(version, s(seed, "min_version")) < 0), "");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    MockResponse changePassword(User u, boolean trans, JsonNode b) {
        String old = s(b, trans ? "old_trans_password" : "old_login_password"), nw = s(b, trans ? "new_trans_password" : "new_login_password");
        if (!old.equals(trans ? u.trans : u.password)) return err("The old password is incorrect");
        if (nw.isEmpty() || nw.equals(old)) return err("The new password must differ from the old one");
        if (!trans && (nw.length() < 6 || !nw.matches(".*[^A-Za-z0-9 ].*")))
            return err("The password needs at least 6 characters with a special character");
        if (trans) u.trans = nw; else u.password = nw;
        return ok(m(), (trans ? "Transaction password" : "Password") + " changed successfully");
    }

    // ---- watchlists and contracts ----

    static String entry(Instr in) {
        return in.exchange + ":" + in.token + ":" + in.symbol + ":" + in.lot + ":" + !in.index + ":" + in.index;
    }

    static List<Object> mwsJson(User u) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < 5; i++) l.add(m("mw" + (i + 1), u.mws.get(i)));
        return l;
    }

    static int mwIndex(String mw) {
        return mw.matches("mw[1-5]") ? mw.charAt(2) - '1' : -1;
    }

    MockResponse watchlistAdd(User u, JsonNode b) {
        int n = mwIndex(s(b, "mw_number"));
        Instr in = find(s(b, "exchange"), s(b, "instrument_token"));
        if (n < 0) return err("Invalid watchlist");
        if (in == null) return err("Unknown instrument");
        List<String> l = u.mws.get(n);
        if (l.contains(entry(in))) return err("Instrument already subscribed!");
        if (l.size() >= 30) return err("Maximum number of instruments in a watchlist is 30!");
        l.add(entry(in));
        return ok(m("mws", mwsJson(u)), "Instrument added successfully");
    }

    MockResponse watchlistDelete(User u, JsonNode b) {
        int n = mwIndex(s(b, "mw_number"));
        Instr in = find(s(b, "exchange"), s(b, "instrument_token"));
        if (n < 0) return err("Invalid watchlist");
        if (in == null || !u.mws.get(n).remove(entry(in))) return err("Instrument is not in this watchlist");
        return ok(m("mws", mwsJson(u)), in.symbol + " removed from the watchlist");
    }

    MockResponse watchlistSort(User u, String mw, JsonNode b) {
        int n = mwIndex(mw);
        if (n < 0) return err("Invalid watchlist");
        List<String> old = u.mws.get(n), now = new ArrayList<>();
        for (JsonNode x : b.path("instruments")) {
            Instr in = find(s(x, "exchange"), s(x, "instrument_token"));
            if (in != null && old.contains(entry(in)) && !now.contains(entry(in))) now.add(entry(in));
        }
        for (String e : old) if (!now.contains(e)) now.add(e);
        u.mws.set(n, now);
        return ok(m("mws", mwsJson(u)), "Watchlist order saved");
    }

    MockResponse contracts(String exchanges) {
        List<String> want = exchanges.isEmpty() ? null : Arrays.asList(exchanges.toUpperCase().split("\\s*,\\s*"));
        Map<String, List<Object>> out = new LinkedHashMap<>();
        for (Instr in : instr.values())
            if (want == null || want.contains(in.exchange))
                out.computeIfAbsent(in.section, k -> new ArrayList<>()).add(m("symbol", in.symbol, "lotSize", String.valueOf(in.lot),
                        "exchange_code", in.code, "exchange", in.exchange, "company", in.company, "code", String.valueOf(in.token)));
        return json(200, out);
    }

    Instr find(String ex, String token) {
        Integer c = ex.matches("\\d+") ? Integer.valueOf(ex) : codes.get(ex.toUpperCase());
        return c == null ? null : instr.get(c + ":" + token.trim());
    }

    // the app subscribes both index tokens with exchange code 1, so an unknown pair falls back to an index of that token
    Instr resolve(int code, long token) {
        Instr in = instr.get(code + ":" + token);
        if (in == null) for (Instr x : instr.values()) if (x.index && x.token == token) return x;
        return in;
    }

    Instr bySymbol(String ex, String symbol) {
        for (Instr x : instr.values()) if (x.exchange.equals(ex) && x.symbol.equals(symbol) && !x.index) return x;
        return null;
    }

    // ---- orders ----

    MockResponse place(User u, JsonNode b, boolean amo, String kind) {
        Instr in = find(s(b, "exchange"), s(b, "instrument_token"));
        if (in == null) return err("Unknown instrument");
        if (in.index) return err("This instrument is not tradable");
        if (!u.exchanges.contains(in.exchange)) return err(in.exchange + " is not enabled for your account");
        Order o = new Order();
        o.side = s(b, "transaction_type").toUpperCase();
        o.type = s(b, "order_type").toUpperCase();
        o.product = kind.isEmpty() ? s(b, "product").toUpperCase() : kind;
        o.qty = b.path("quantity").asInt(0);
        o.price = d(b, "price");
        o.trigger = d(b, "trigger_price");
        if (kind.equals("CO") && o.type.isEmpty()) o.type = "MARKET";
        if (!o.side.equals("BUY") && !o.side.equals("SELL")) return err("Invalid transaction type");
        if (!Arrays.asList("MARKET", "LIMIT", "SL", "SL-M").contains(o.type)) return err("Invalid order type");
        if (o.product.isEmpty()) return err("Product is required");
        if (o.qty <= 0) return err("Quantity must be greater than zero");
        if ((o.type.equals("LIMIT") || o.type.equals("SL")) && o.price <= 0) return err("Price is required for " + o.type + " orders");
        if (kind.equals("CO")) {
            if (o.type.startsWith("SL")) return err("Cover orders are MARKET or LIMIT");
            double[] r = coRange(in, o.side);
            if (o.trigger < r[0] || o.trigger > r[1]) return err("Stop loss trigger price must be between " + r[0] + " and " + r[1]);
            o.stop = o.trigger;
            o.leg = "entry";
        } else if ((o.type.equals("SL") || o.type.equals("SL-M")) && o.trigger <= 0) {
            return err("Trigger price is required for " + o.type + " orders");
        }
        if (kind.equals("BO")) {
            o.target = d(b, "square_off_value");
            o.stop = d(b, "stop_loss_value");
            if (o.type.equals("MARKET") || o.type.equals("SL-M")) return err("Bracket orders are LIMIT or SL");
            if (o.target <= 0 || o.stop <= 0) return err("Target and stop loss values are required");
            o.leg = "entry";
        }
        o.id = String.valueOf(2406000000L + ++seq);
        o.nest = (int) seq;
        o.login = u.id;
        o.exchange = in.exchange;
        o.token = in.token;
        o.symbol = in.symbol;
        o.lot = in.lot;
        o.validity = s(b, "validity").isEmpty() ? "DAY" : s(b, "validity").toUpperCase();
        o.disclosed = b.path("disclosed_quantity").asInt(0);
        o.uoid = s(b, "user_order_id");
        o.amo = amo;
        o.entry = o.time = now();
        o.status = amo ? "after market order req received" : o.type.startsWith("SL") ? "trigger pending" : "open";
        String why = o.qty % in.lot != 0 ? "Quantity must be a multiple of the lot size " + in.lot
                : o.price > 0 && in.hcl > 0 && (o.price > in.hcl || o.price < in.lcl) ? "Price is outside the circuit limits " + in.lcl + " - " + in.hcl
                : o.product.equals("CNC") && !in.exchange.equals("NSE") && !in.exchange.equals("BSE") ? "CNC is for NSE and BSE equities only"
                : o.product.equals("CNC") && o.side.equals("SELL") && o.qty > available(u, in) ? "Insufficient holdings to sell" : null;
        if (why != null) {
            o.status = "rejected";
            o.reason = why;
        } else if (!amo) {
            o.exOid = String.valueOf(1100000000000L + o.nest);
        }
        u.orders.add(0, o);
        changed(u, o);
        if (o.status.equals("open") || o.status.equals("trigger pending")) match(u, o, in);
        if (o.validity.equals("IOC") && o.status.equals("open")) {
            o.status = "cancelled";
            changed(u, o);
        }
        return ok(m("oms_order_id", o.id, "order_status", o.status),
                why != null ? "Order rejected: " + why : amo ? "After market order placed" : "Order placed successfully");
    }

    Order order(User u, String id) {
        for (Order o : u.orders) if (o.id.equals(id)) return o;
        return null;
    }

    MockResponse modify(User u, JsonNode b, boolean amo, String kind) {
        Order o = order(u, s(b, "oms_order_id"));
        if (o == null) return err("Order not found");
        if (!PENDING.contains(o.status) || o.amo != amo) return err("This order cannot be modified");
        if (kind != null ? !o.product.equals(kind) : o.product.equals("CO") || o.product.equals("BO"))
            return err("Modify cover and bracket orders with their own request");
        Instr in = instr.get(codes.get(o.exchange) + ":" + o.token);
        double price = s(b, "price").isEmpty() ? o.price : d(b, "price"), trigger = s(b, "trigger_price").isEmpty() ? o.trigger : d(b, "trigger_price");
        String type = kind == null && !s(b, "order_type").isEmpty() ? s(b, "order_type").toUpperCase() : o.type;
        int qty = kind == null && b.path("quantity").asInt(0) > 0 ? b.path("quantity").asInt() : o.qty;
        if (!Arrays.asList("MARKET", "LIMIT", "SL", "SL-M").contains(type)) return err("Invalid order type");
        if ((type.equals("LIMIT") || type.equals("SL")) && price <= 0) return err("Price is required for " + type + " orders");
        if (type.startsWith("SL") && trigger <= 0) return err("Trigger price is required for " + type + " orders");
        if (qty % in.lot != 0) return err("Quantity must be a multiple of the lot size " + in.lot);
        if (price > 0 && in.hcl > 0 && (price > in.hcl || price < in.lcl)) return err("Price is outside the circuit limits");
        o.price = price;
        o.trigger = trigger;
        o.type = type;
        o.qty = qty;
        if (o.product.equals("CO") && o.leg.equals("entry") && trigger > 0) o.stop = trigger;
        if (kind == null) {
            if (!s(b, "validity").isEmpty()) o.validity = s(b, "validity").toUpperCase();
            if (b.has("disclosed_quantity")) o.disclosed = b.path("disclosed_quantity").asInt();
        }
        if (!amo) o.status = type.startsWith("SL") ? "trigger pending" : "open";
        o.time = now();
        changed(u, o);
        if (!amo) match(u, o, in);
        return ok(m("oms_order_id", o.id, "order_status", o.status), "Order modified successfully");
    }

    MockResponse cancel(User u, String id, boolean amo) {
        Order o = order(u, id);
        if (o == null) return err("Order not found");
        if (!PENDING.contains(o.status) || o.amo != amo) return err("This order cannot be cancelled");
        o.status = amo ? "cancelled after market order" : "cancelled";
        o.time = now();
        changed(u, o);
        if (o.leg.equals("entry")) closeLegs(u, o.id);
        return ok(m("oms_order_id", o.id, "order_status", o.status), "Order cancelled successfully");
    }

    MockResponse exit(User u, String id, String leg, String kind) {
        Order o = order(u, id);
        if (o == null || !o.product.equals(kind)) return err("Order not found");
        if (!leg.isEmpty() && !leg.equalsIgnoreCase(o.leg)) return err("Invalid leg order indicator");
        if (!PENDING.contains(o.status)) return err("This order is not pending");
        if (o.leg.equals("entry")) {
            o.status = "cancelled";
            o.time = now();
            changed(u, o);
        } else {
            o.type = "MARKET";
            fill(u, o, instr.get(codes.get(o.exchange) + ":" + o.token));
        }
        return ok(m("oms_order_id", o.id), "Exit order request sent");
    }

    double[] coRange(Instr in, String side) {
        double pct = seed.path("co_trigger_percent").asDouble(3) / 100;
        if (side.equals("BUY")) return new double[]{rt(in, in.ltp * (1 - pct)), in.ltp};
        if (side.equals("SELL")) return new double[]{in.ltp, rt(in, in.ltp * (1 + pct))};
        return null;
    }

    void match(User u, Order o, Instr in) {
        double x = in.ltp;
        boolean buy = o.side.equals("BUY");
        if (o.status.equals("trigger pending") && (buy ? x >= o.trigger : x <= o.trigger)) {
            if (o.type.equals("SL-M")) {
                fill(u, o, in);
                return;
            }
            o.status = "open";
            o.time = now();
            changed(u, o);
        }
        if (o.status.equals("open") && (o.type.equals("MARKET") || (buy ? x <= o.price : x >= o.price))) fill(u, o, in);
    }

    void fill(User u, Order o, Instr in) {
        o.filled = o.qty;
        o.avg = in.ltp;
        o.status = "complete";
        o.time = now();
        Map<String, Object> t = m("trade_id", String.valueOf(5000000 + ++seq), "oms_order_id", o.id, "user_order_id", o.uoid,
                "exchange_order_id", o.exOid, "exchange", o.exchange, "instrument_token", o.token, "trading_symbol", o.symbol,
                "transaction_type", o.side, "product", o.product, "trade_price", in.ltp, "filled_quantity", o.qty,
                "order_entry_time", o.entry, "exchange_time", o.time);
        u.trades.add(0, t);
        Pos p = pos(u, in, o.product);
        int k = o.side.equals("BUY") ? 0 : 1;
        p.q[k] += o.qty;
        p.a[k] += o.qty * in.ltp;
        changed(u, o);
        pushOrders(u, "n:trade", t);
        if (o.leg.equals("entry")) {
            String back = o.side.equals("BUY") ? "SELL" : "BUY";
            int dir = o.side.equals("BUY") ? 1 : -1;
            if (o.product.equals("BO")) leg(u, o, in, "target", back, "LIMIT", rt(in, in.ltp + dir * o.target), 0);
            leg(u, o, in, "stoploss", back, "SL-M", 0, o.product.equals("BO") ? rt(in, in.ltp - dir * o.stop) : o.stop);
        } else if (!o.group.isEmpty()) {
            closeLegs(u, o.group);
        }
    }

    void leg(User u, Order parent, Instr in, String leg, String side, String type, double price, double trigger) {
        Order o = new Order();
        o.id = String.valueOf(2406000000L + ++seq);
        o.nest = (int) seq;
        o.exOid = String.valueOf(1100000000000L + o.nest);
        o.login = u.id;
        o.exchange = in.exchange;
        o.token = in.token;
        o.symbol = in.symbol;
        o.lot = in.lot;
        o.product = parent.product;
        o.validity = parent.validity;
        o.qty = parent.qty;
        o.uoid = parent.uoid;
        o.group = parent.id;
        o.leg = leg;
        o.side = side;
        o.type = type;
        o.price = price;
        o.trigger = trigger;
        o.status = type.equals("SL-M") ? "trigger pending" : "open";
        o.entry = o.time = now();
        u.orders.add(0, o);
        changed(u, o);
        match(u, o, in);
    }

    void closeLegs(User u, String group) {
        for (Order o : u.orders)
            if (o.group.equals(group) && PENDING.contains(o.status)) {
                o.status = "cancelled";
                o.time = now();
                changed(u, o);
            }
    }

    void changed(User u, Order o) {
        note(u, "order", o.symbol, m("quantity", o.qty, "remaining_quantity", o.qty - o.filled, "filled_quantity", o.filled,
                "order_status", o.status, "oms_order_id", o.id, "transaction_type", o.side, "order_type", o.type,
                "price", o.avg > 0 ? o.avg : o.price, "trigger_price", o.trigger, "exchange", o.exchange, "product", o.product));
        pushOrders(u, "n:order", o.json());
    }

    void note(User u, String type, String symbol, Map<String, Object> data) {
        u.notes.add(0, m("id", ++seq, "type", type, "trading_symbol", symbol, "seen", false, "generated_at", now(),
                "client_id", u.id, "data", data));
    }

    // ---- positions, holdings, funds ----

    Pos pos(User u, Instr in, String product) {
        return u.pos.computeIfAbsent(in.key() + ":" + product, k -> {
            Pos p = new Pos();
            p.key = in.key();
            p.exchange = in.exchange;
            p.token = in.token;
            p.product = product;
            return p;
        });
    }

    // MCX prices are quoted per unit (GOLD per 10 g, CRUDEOIL per barrel): amounts are the rupee value, price times units
    double unit(Pos p) { return seed.path("price_units").path(p.exchange + ":" + p.token).asDouble(1); }

    Map<String, Object> posJson(Pos p, boolean net) {
        Instr in = instr.get(p.key);
        double u = unit(p);
        double c = net ? 1 : 0, bq = p.q[0] + c * p.q[2], sq = p.q[1] + c * p.q[3], ba = p.a[0] + c * p.a[2], sa = p.a[1] + c * p.a[3];
        if (bq == 0 && sq == 0) return null;
        double bam = p.a[0] + c * p.q[2] * in.close, sam = p.a[1] + c * p.q[3] * in.close;
        double nq = bq - sq, na = sa - ba, nam = sam - bam, ab = bq > 0 ? ba / bq : 0, as = sq > 0 ? sa / sq : 0;
        return m("exchange", p.exchange, "instrument_token", p.token, "trading_symbol", in.symbol, "product", p.product,
                "strike_price", in.seed.path("strike_price").asDouble(0), "ltp", in.ltp, "close_price", in.close,
                "close_price_mtm", in.close, "multiplier", 1, "enabled", true, "total_buy_quantity", (long) bq,
                "total_sell_quantity", (long) sq, "sell_quantity", (long) p.q[1], "net_quantity", (long) nq,
                "cf_buy_quantity", (long) (c * p.q[2]), "cf_sell_quantity", (long) (c * p.q[3]),
                "buy_amount", r2(u * ba), "sell_amount", r2(u * sa), "net_amount", r2(u * na), "buy_amount_mtm", r2(u * bam),
                "sell_amount_mtm", r2(u * sam), "net_amount_mtm", r2(u * nam), "average_buy_price", r2(ab), "average_sell_price", r2(as),
                "average_buy_price_mtm", r2(bq > 0 ? bam / bq : 0), "average_sell_price_mtm", r2(sq > 0 ? sam / sq : 0),
                "realised_pnl", r2(u * Math.min(bq, sq) * (as - ab)), "unrealised_pnl", r2(u * nq * (in.ltp - (nq > 0 ? ab : as))),
                "m2m", r2(u * (nq * in.ltp + nam)), "bep", nq == 0 ? 0 : r2(-na / nq));
    }

    MockResponse convert(User u, JsonNode b) {
        Instr in = find(s(b, "exchange"), s(b, "instrument_token"));
        Pos from = in == null ? null : u.pos.get(in.key() + ":" + s(b, "product").toUpperCase());
        String to = s(b, "product_to_change").toUpperCase();
        if (from == null) return err("Position not found");
        if (!Arrays.asList("MIS", "CNC", "NRML").contains(to) || to.equals(from.product)) return err("Cannot convert to " + to);
        if (to.equals("CNC") && !in.exchange.equals("NSE") && !in.exchange.equals("BSE")) return err("CNC is for NSE and BSE equities only");
        int k = (s(b, "day_or_cf").equalsIgnoreCase("CF") ? 2 : 0) + (s(b, "transaction_type").equalsIgnoreCase("SELL") ? 1 : 0);
        double q = d(b, "quantity"), have = from.q[k];
        if (q <= 0 || q > have) return err("Quantity must be between 1 and " + (long) have);
        double amount = from.a[k] * q / have;
        Pos t = pos(u, in, to);
        from.q[k] -= q;
        from.a[k] -= amount;
        t.q[k] += q;
        t.a[k] += amount;
        return ok(m(), "Position converted from " + from.product + " to " + to);
    }

    List<Map<String, Object>> holdings(User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonNode h : u.seed.path("holdings")) {
            Instr in = find(s(h, "exchange"), s(h, "instrument_token"));
            if (in != null && seen.add(in.symbol)) l.add(holding(u, in, h));
        }
        for (Pos p : u.pos.values()) {
            Instr in = instr.get(p.key);
            if (p.product.equals("CNC") && p.q[0] > 0 && seen.add(in.symbol)) l.add(holding(u, in, M.createObjectNode()));
        }
        return l;
    }

    // today's CNC buys show as T1 quantity, today's CNC sells as used quantity
    Map<String, Object> holding(User u, Instr in, JsonNode h) {
        double bought = 0, amount = 0, sold = 0;
        for (Pos p : u.pos.values())
            if (p.product.equals("CNC") && instr.get(p.key).symbol.equals(in.symbol)) {
                bought += p.q[0];
                amount += p.a[0];
                sold += p.q[1];
            }
        double qty = h.path("quantity").asDouble(), t1 = h.path("t1_quantity").asDouble(), held = qty + t1;
        double avg = held + bought > 0 ? (held * h.path("buy_avg").asDouble() + amount) / (held + bought) : 0;
        Instr nse = bySymbol("NSE", in.symbol), bse = bySymbol("BSE", in.symbol);
        return m("exchange", in.exchange, "instrument_token", in.token, "trading_symbol", in.symbol, "product", "CNC",
                "quantity", (long) qty, "t1_quantity", (long) (t1 + bought), "used_quantity", (long) (h.path("used_quantity").asDouble() + sold),
                "collateral_quantity", h.path("collateral_quantity").asLong(), "buy_avg", r2(avg), "buy_avg_mtm", in.close,
                "nse_ltp", nse == null ? 0 : nse.ltp, "bse_ltp", bse == null ? 0 : bse.ltp);
    }

    double available(User u, Instr in) {
        for (Map<String, Object> h : holdings(u))
            if (h.get("trading_symbol").equals(in.symbol))
                return (long) h.get("quantity") + (long) h.get("t1_quantity") - (long) h.get("used_quantity");
        return 0;
    }

    MockResponse cash(User u) {
        List<Object> l = new ArrayList<>();
        for (JsonNode c : seed.path("cash")) {
            double debits = 0, net = 0;
            for (Pos p : u.pos.values()) if (has(c.path("exchanges"), p.exchange)) debits += unit(p) * Math.max(0, p.a[0] - p.a[1]);
            Map<String, Object> av = new LinkedHashMap<>(), ut = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> i = c.path("available").fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> e = i.next();
                av.put(e.getKey(), e.getValue().asDouble());
                net += e.getValue().asDouble();
            }
            ut.put("debits", r2(debits));
            net -= debits;
            for (Iterator<Map.Entry<String, JsonNode>> i = c.path("utilized").fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> e = i.next();
                ut.put(e.getKey(), e.getValue().asDouble());
                net -= e.getValue().asDouble();
            }
            l.add(m("category", s(c, "category"), "segment", s(c, "segment"), "net", r2(net), "available", av, "utilized", ut));
        }
        return ok(m("cash_positions", l), "");
    }

    MockResponse limits(User u, String segment) {
        JsonNode lim = seed.path("limits").path(segment);
        if (lim.isMissingNode()) return err("Unknown segment " + segment);
        Map<String, Object> c = new LinkedHashMap<>();
        lim.fields().forEachRemaining(e -> c.put(e.getKey(), e.getValue().isNumber() ? e.getValue().asDouble() : e.getValue()));
        c.remove("exchanges");
        double booked = 0, open = 0;
        for (Pos p : u.pos.values()) {
            Map<String, Object> j = has(lim.path("exchanges"), p.exchange) ? posJson(p, true) : null;
            if (j != null) {
                booked += (double) j.get("realised_pnl");
                open += (double) j.get("unrealised_pnl");
            }
        }
        c.put("booked_pnl", r2(booked));
        c.put("unrealised_mtom", r2(open));
        return ok(m("cash_positions", c), "");
    }

    // ---- market lists and screeners ----

    List<Instr> nse(String index) {
        List<Instr> l = new ArrayList<>();
        for (Instr in : instr.values())
            if (in.exchange.equals("NSE") && !in.index && (index.isEmpty() || index.equalsIgnoreCase("NSE") || has(in.seed.path("indices"), index)))
                l.add(in);
        return l;
    }

    static Map<String, Object> row(Instr in, boolean code) {
        return m("symbol", in.symbol, "exchange", code ? (Object) in.code : in.exchange, "instrument_token", in.token, "ltp", in.ltp,
                "netPrice", in.pchange(), "tradedQuantity", in.volume, "close_price", in.close, "previousPrice", in.close,
                "turnover_value", r2(in.atp * in.volume));
    }

    static Map<String, Object> gainersLosers(List<Instr> l, boolean code) {
        List<Object> g = new ArrayList<>(), lo = new ArrayList<>();
        l.sort(Comparator.comparingDouble(Instr::pchange));
        for (int i = 0; i < l.size(); i++) {
            if (l.get(l.size() - 1 - i).pchange() > 0) g.add(row(l.get(l.size() - 1 - i), code));
            if (l.get(i).pchange() < 0) lo.add(row(l.get(i), code));
        }
        return m("gainers", g, "losers", lo);
    }

    static List<Object> active(List<Instr> l, boolean code) {
        l.sort(Comparator.comparingLong((Instr i) -> i.volume).reversed());
        List<Object> r = new ArrayList<>();
        for (Instr in : l.subList(0, Math.min(10, l.size()))) r.add(row(in, code));
        return r;
    }

    static final List<String> SCREENERS = Arrays.asList("gainerslosers", "mostactivestocks", "roi", "volume_shockers", "yearly_high",
            "yearly_low", "upper_circuit_breakers", "lower_circuit_breakers", "near_yearly_high", "near_yearly_low",
            "near_upper_circuit_breakers", "near_lower_circuit_breakers");

    MockResponse screener(String type, String index, String days) {
        if (!SCREENERS.contains(type)) return err("Unknown screener " + type);
        List<Instr> l = nse(index);
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (type) {
            case "gainerslosers": return ok(gainersLosers(l, false), "");
            case "mostactivestocks": return ok(m("most_active_volume", active(l, false)), "");
            case "roi": case "volume_shockers": {
                if (!Arrays.asList("3", "7", "15", "30").contains(days)) return err("days must be 3, 7, 15 or 30");
                boolean roi = type.equals("roi");
                for (Instr in : l) {
                    double past = in.seed.path("past_close").path(days).asDouble(in.close), avg = in.seed.path("avg_volume").path(days).asDouble(in.volume);
                    Map<String, Object> r = m("trading_symbol", in.symbol, "exchange", in.exchange, "instrument_token", in.token,
                            "volume", in.volume, "close_price", in.close, "ltp", in.ltp);
                    if (roi) {
                        r.put("return_percent", r2((in.ltp - past) * 100 / past));
                        r.put("change", r2(in.ltp - past));
                    } else if (in.volume > avg) {
                        r.put("volume_change", r2((in.volume - avg) * 100 / avg));
                        r.put("volume_avg", (long) avg);
                    } else continue;
                    rows.add(r);
                }
                String by = roi ? "return_percent" : "volume_change";
                rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> (double) r.get(by)).reversed());
                return ok(m(type, rows), "");
            }
        }
        for (Instr in : l) {
            double yh = Math.max(in.yh, in.high), yl = Math.min(in.yl, in.low);
            Map<String, Object> r = m("trading_symbol", in.symbol, "exchange", in.exchange, "token", in.token, "volume", in.volume,
                    "close_price", in.close, "ltp", in.ltp);
            switch (type) {
                case "yearly_high": if (in.high <= in.yh) continue; r.put("yearly_high", yh); r.put("prev_yearly_high", in.yh); break;
                case "yearly_low": if (in.low >= in.yl) continue; r.put("yearly_low", yl); r.put("prev_yearly_low", in.yl); break;
                case "upper_circuit_breakers": if (in.hcl <= 0 || in.ltp < in.hcl) continue; r.put("high_circuit_limit", in.hcl); break;
                case "lower_circuit_breakers": if (in.lcl <= 0 || in.ltp > in.lcl) continue; r.put("low_circuit_limit", in.lcl); break;
                case "near_yearly_high": if (in.ltp >= yh || in.ltp < 0.95 * yh) continue; r.put("yearly_high", yh); r.put("near_yearly_high", in.ltp); break;
                case "near_yearly_low": if (in.ltp <= yl || in.ltp > 1.05 * yl) continue; r.put("yearly_low", yl); r.put("near_yearly_low", in.ltp); break;
                case "near_upper_circuit_breakers":
                    if (in.hcl <= 0 || in.ltp >= in.hcl || in.ltp < 0.98 * in.hcl) continue;
                    r.put("high_circuit_limit", in.hcl); r.put("near_high_circuit_limit", in.ltp); break;
                case "near_lower_circuit_breakers":
                    if (in.lcl <= 0 || in.ltp <= in.lcl || in.ltp > 1.02 * in.lcl) continue;
                    r.put("low_circuit_limit", in.lcl); r.put("near_low_circuit_limit", in.ltp); break;
            }
            rows.add(r);
        }
        return ok(rows, "");
    }

    // ---- alerts ----

    String alertFrom(Alert a, JsonNode b) {
        Instr in = find(s(b, "exchange"), s(b, "instrument_token"));
        if (in == null) return "Unknown instrument";
        String cond = s(b, "condition"), freq = s(b, "frequency");
        if (!CONDITIONS.contains(cond)) return "Invalid condition " + cond;
        List<Double> v = new ArrayList<>();
        for (JsonNode x : b.path("user_set_values")) v.add(x.asDouble());
        boolean range = RANGES.contains(cond);
        if (v.size() != (range ? 2 : 1)) return range ? "Give the lower and the upper value" : "Give one value";
        if (range && v.get(0) >= v.get(1)) return "The lower value must be below the upper value";
        if (!freq.equals("once") && !freq.equals("recurring")) return "Frequency must be once or recurring";
        if (b.path("expiry").asLong(0) <= now()) return "The expiry must be in the future";
        a.exchange = in.exchange;
        a.token = in.token;
        a.symbol = in.symbol;
        a.cond = cond;
        a.vals = v;
        a.freq = freq;
        a.expiry = b.path("expiry").asLong();
        a.wait = (long) d(b, "wait_time");
        a.after = s(b, "state_after_expiry").isEmpty() ? "deleted" : s(b, "state_after_expiry");
        a.msg = s(b, "user_message").isEmpty() ? in.symbol + " " + cond.replace('_', ' ') + " " + v : s(b, "user_message");
        a.status = "running";
        a.last = 0;
        return null;
    }

    MockResponse alert(User u, String meth, String id, JsonNode b) {
        expire(u);
        Alert a = null;
        for (Alert x : u.alerts) if (String.valueOf(x.id).equals(id)) a = x;
        if (a == null) return err("Alert not found");
        if (meth.equals("DELETE")) {
            u.alerts.remove(a);
            return ok(m(), "Alert deleted");
        }
        if (!meth.equals("PUT")) return json(405, m("status", "error", "message", "Method not allowed", "data", m()));
        if (b.has("condition")) {
            String e = alertFrom(a, b);
            return e == null ? ok(a.json(u.id), "Alert updated successfully") : err(e);
        }
        if (b.has("status")) {
            String st = s(b, "status");
            if (!st.equals("running") && !st.equals("paused")) return err("Status must be running or paused");
            a.status = st;
            return ok(a.json(u.id), st.equals("paused") ? "Alert paused" : "Alert resumed");
        }
        if (b.has("wait_time")) {
            a.wait = (long) d(b, "wait_time");
            return ok(a.json(u.id), "Alert frequency updated");
        }
        return err("Nothing to update");
    }

    void expire(User u) {
        for (Alert a : new ArrayList<>(u.alerts))
            if (a.expiry > 0 && now() > a.expiry) {
                if (a.after.equals("deleted")) u.alerts.remove(a);
                else a.status = a.after;
            }
    }

    static boolean meets(Alert a, double prev, double x) {
        double lo = a.vals.get(0), hi = a.vals.size() > 1 ? a.vals.get(1) : lo;
        boolean was = prev >= lo && prev <= hi, is = x >= lo && x <= hi;
        switch (a.cond) {
            case "lesser_than": return x < lo;
            case "greater_than": return x > lo;
            case "out_of_range": return !is;
            case "in_between": return is;
            case "crosses_up": return prev < lo && x >= lo;
            case "crosses_down": return prev > lo && x <= lo;
            case "crosses": return prev < lo && x >= lo || prev > lo && x <= lo;
            case "enter_range": return !was && is;
            default: return was && !is;
        }
    }

    // ---- prices and feeds ----

    public synchronized void tick() {
        ticks++;
        for (Instr in : instr.values()) {
            int k = (int) ((ticks * 31 + in.token * 17) % 7) - 3;
            double dx = rt(in, in.ltp * 0.0005 * k);
            if (dx == 0 && k != 0) dx = Math.signum(k) * in.tick;
            double x = in.ltp + dx;
            if (in.hcl > 0) x = Math.max(in.lcl, Math.min(in.hcl, x));
            price(in, x);
        }
    }

    public synchronized void setPrice(String exchange, String token, double ltp) {
        Instr in = find(exchange, token);
        if (in == null) throw new IllegalArgumentException("Unknown instrument " + exchange + ":" + token);
        price(in, ltp);
    }

    public synchronized void sendExchangeMessage(int exchangeCode, String text) {
        String ex = null;
        for (Map.Entry<String, Integer> e : codes.entrySet()) if (e.getValue() == exchangeCode) ex = e.getKey();
        if (ex == null) throw new IllegalArgumentException("Unknown exchange code " + exchangeCode);
        exMessages.add(m("exchange", ex, "message", text));
        // live on Hydra only (the app listens on both): Phoenix s:em answers with the messages so far
        for (HydraConn c : hydra) if (c.ex.contains(exchangeCode)) c.send(m("mode", 10, "exchange_code", exchangeCode, "message", text));
    }

    public synchronized List<Map<String, Object>> devices(String loginId) {
        return new ArrayList<>(users.get(loginId).devices);
    }

    void price(Instr in, double x) {
        double prev = in.ltp;
        long dv = in.index ? 0 : (long) in.lot * (10 + (ticks * 13 + in.token) % 90);
        in.ltp = r4(x);
        in.high = Math.max(in.high, in.ltp);
        in.low = Math.min(in.low, in.ltp);
        if (dv > 0) in.atp = (in.atp * in.volume + in.ltp * dv) / (in.volume + dv);
        in.volume += dv;
        for (User u : users.values()) {
            for (Order o : new ArrayList<>(u.orders))
                if (o.token == in.token && o.exchange.equals(in.exchange) && !o.amo && (o.status.equals("open") || o.status.equals("trigger pending")))
                    match(u, o, in);
            expire(u);
            for (Alert a : new ArrayList<>(u.alerts)) {
                if (a.token != in.token || !a.exchange.equals(in.exchange) || !a.status.equals("running")) continue;
                if (a.last > 0 && now() - a.last < a.wait || !meets(a, prev, in.ltp)) continue;
                a.last = now();
                if (a.freq.equals("once")) a.status = "triggered";
                note(u, "alert", a.symbol, m("user_set_values", a.vals, "new_value", in.ltp, "instrument_code", in.token,
                        "exchange", in.exchange, "condition", a.cond, "alert_id", a.id, "user_message", a.msg));
            }
        }
        for (HydraConn c : hydra) {
            if (c.compact.contains(in.key())) c.send(compact(in));
            if (c.full.contains(in.key())) c.send(full(in));
        }
        for (PhxConn c : phx) if (c.msubs.containsKey(in.key())) phxPrice(c, in);
    }

    static Map<String, Object> compact(Instr in) {
        return m("mode", 2, "token", in.token, "exchange", in.code, "ltp", in.ltp, "change", in.change(), "pchange", in.pchange(),
                "volume_traded", in.volume);
    }

    Map<String, Object> full(Instr in) {
        Map<String, Object> r = m("mode", 4, "token", in.token, "exchange", in.code, "ltp", in.ltp);
        r.putAll(depth(in, true));
        r.putAll(m("volume", in.volume, "avg_trade_price", r2(in.atp), "open", in.open, "high", in.high, "low", in.low, "close", in.close));
        return r;
    }

    Map<String, Object> depth(Instr in, boolean feed) {
        List<Object> bp = new ArrayList<>(), ap = new ArrayList<>(), bq = new ArrayList<>(), aq = new ArrayList<>(), bo = new ArrayList<>(), ao = new ArrayList<>();
        long tb = 0, ta = 0;
        for (int i = 0; i < 5; i++) {
            long h = Math.abs(in.token * 31 + ticks * 7 + i * 13);
            long q1 = in.lot * (5 + h % 50), q2 = in.lot * (5 + (h / 3) % 50);
            bp.add(r4(in.ltp - in.tick * (i + 1)));
            ap.add(r4(in.ltp + in.tick * (i + 1)));
            bq.add(q1);
            aq.add(q2);
            bo.add(1 + h % 9);
            ao.add(1 + (h / 5) % 9);
            tb += q1;
            ta += q2;
        }
        return feed ? m("buys", bo, "bid_prices", bp, "bid_qty", bq, "sells", ao, "ask_prices", ap, "ask_qty", aq, "total_buy_qty", tb, "total_ask_qty", ta)
                : m("buyers", bo, "bid_prices", bp, "bid_qtys", bq, "sellers", ao, "ask_prices", ap, "ask_qtys", aq,
                "total_buy_quantity", tb, "total_sell_quantity", ta);
    }

    void phxPrice(PhxConn c, Instr in) {
        String topic = c.msubs.get(in.key());
        if (in.index) {
            c.send(topic, "n:i", m("ltp", in.ltp, "change", in.change(), "pchange", in.pchange(), "symbol_code", String.valueOf(in.token)), null);
            return;
        }
        c.send(topic, "n:m", m("ltp", in.ltp, "change", in.change(), "pchange", in.pchange(), "instrument_token", String.valueOf(in.token)), null);
        Map<String, Object> s = full(in);
        s.remove("mode");
        s.put("instrument_token", String.valueOf(in.token));
        c.send(topic, "n:s", s, null);
    }

    synchronized boolean subscribed() {
        for (HydraConn c : hydra) if (!c.compact.isEmpty() || !c.full.isEmpty()) return true;
        for (PhxConn c : phx) if (!c.msubs.isEmpty()) return true;
        return false;
    }

    void pushOrders(User u, String event, Object payload) {
        for (PhxConn c : phx) if (c.notify != null && c.user() == u) c.send(c.notify, event, payload, null);
    }

    void hydraMessage(HydraConn c, String text) throws IOException {
        JsonNode j = M.readTree(text);
        boolean sub = s(j, "a").equals("subscribe");
        if (!sub && !s(j, "a").equals("unsubscribe")) return;
        String mode = s(j, "m");
        if (mode.equals("exchange_messages")) {
            for (JsonNode x : j.path("v")) {
                int code = x.asInt();
                if (!sub) {
                    c.ex.remove(code);
                    continue;
                }
                c.ex.add(code);
                Map<String, Object> last = null;
                for (Map<String, Object> e : exMessages) if (code == codes.getOrDefault((String) e.get("exchange"), -1)) last = e;
                if (last != null) c.send(m("mode", 10, "exchange_code", code, "message", last.get("message")));
                for (Map.Entry<String, Integer> e : codes.entrySet())
                    if (e.getValue() == code)
                        for (JsonNode st : seed.path("market_status").path(e.getKey()))
                            c.send(m("mode", 9, "exchange_code", code, "exchange", e.getKey(), "market_type", s(st, "market_type"), "message", s(st, "message")));
            }
            return;
        }
        if (!mode.equals("compact_marketdata") && !mode.equals("full_snapquote")) return;
        boolean isFull = mode.equals("full_snapquote");
        for (JsonNode pair : j.path("v")) {
            Instr in = resolve(pair.path(0).asInt(), pair.path(1).asLong());
            if (in == null) continue;
            if (!sub) {
                (isFull ? c.full : c.compact).remove(in.key());
                continue;
            }
            (isFull ? c.full : c.compact).add(in.key());
            c.send(isFull ? full(in) : compact(in));
        }
    }

    void phxMessage(PhxConn c, String text) throws IOException {
        JsonNode j = M.readTree(text), ref = j.get("ref"), pl = j.path("payload");
        String topic = s(j, "topic"), ev = s(j, "event");
        User u = c.user();
        // Heartbeats get an ok reply on any topic here; a Phoenix server answers them only on the
        // "phoenix" topic.
        if (ev.equals("heartbeat")) {
            c.reply(topic, ref, "ok", m());
            return;
        }
        if (u == null) {
            c.reply(topic, ref, "error", m("reason", "unauthorized"));
            return;
        }
        if (ev.equals("phx_join")) {
            c.topics.add(topic);
            c.reply(topic, ref, "ok", m());
            return;
        }
        if (!c.topics.contains(topic)) {
            c.reply(topic, ref, "error", m("reason", "unmatched topic"));
            return;
        }
        switch (ev) {
            case "phx_leave":
                c.topics.remove(topic);
                c.msubs.values().removeIf(topic::equals);
                c.em.values().removeIf(topic::equals);
                if (topic.equals(c.notify)) c.notify = null;
                c.reply(topic, ref, "ok", m());
                c.send(topic, "phx_close", m(), ref);
                return;
            case "s:n":
                if (!s(pl, "client_id").equalsIgnoreCase(u.id)) {
                    c.reply(topic, ref, "error", m("reason", "client_id does not match the session"));
                    return;
                }
                c.notify = topic;
                c.reply(topic, ref, "ok", m());
                return;
            case "s:m": case "u:m": {
                Instr in = find(s(pl, "exchange"), s(pl, "instrument_token"));
                if (in == null) {
                    c.reply(topic, ref, "error", m("reason", "unknown instrument"));
                    return;
                }
                if (ev.equals("u:m")) c.msubs.remove(in.key());
                else c.msubs.put(in.key(), topic);
                c.reply(topic, ref, "ok", m());
                if (ev.equals("s:m")) phxPrice(c, in);
                return;
            }
            case "u:i":
                for (Instr in : instr.values()) if (in.index && String.valueOf(in.token).equals(s(pl, "symbol_code"))) c.msubs.remove(in.key());
                c.reply(topic, ref, "ok", m());
                return;
            case "s:em": {
                String ex = s(pl, "exchange").toUpperCase();
                if (!codes.containsKey(ex)) {
                    c.reply(topic, ref, "error", m("reason", "unknown exchange"));
                    return;
                }
                c.em.put(ex, topic);
                c.reply(topic, ref, "ok", m());
                for (Map<String, Object> e : exMessages) if (ex.equals(e.get("exchange"))) c.send(topic, "n:em", m("message", e.get("message"), "exchange", ex), null);
                for (JsonNode st : seed.path("market_status").path(ex))
                    c.send(topic, "n:ms", m("market_type", s(st, "market_type"), "message", s(st, "message"), "exchange", ex), null);
                return;
            }
            default:
                c.reply(topic, ref, "error", m("reason", "unknown event " + ev));
        }
    }

    class HydraConn extends WebSocketListener {
        WebSocket ws;
        final Set<String> compact = new LinkedHashSet<>(), full = new LinkedHashSet<>();
        final Set<Integer> ex = new LinkedHashSet<>();

        void send(Object o) {
            try {
                ws.send(M.writeValueAsString(o));
            } catch (JsonProcessingException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override public void onOpen(WebSocket w, Response r) { ws = w; hydra.add(this); }

        @Override public void onMessage(WebSocket w, String text) {
            synchronized (BrokerStandIn.this) {
                try {
                    hydraMessage(this, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override public void onClosing(WebSocket w, int code, String reason) { w.close(1000, null); hydra.remove(this); }

        @Override public void onFailure(WebSocket w, Throwable t, Response r) { hydra.remove(this); }
    }

    class PhxConn extends WebSocketListener {
        final String token, login;
        WebSocket ws;
        String notify;
        final Set<String> topics = new LinkedHashSet<>();
        final Map<String, String> msubs = new LinkedHashMap<>(), em = new LinkedHashMap<>();

        PhxConn(String token, String login) {
            this.token = token == null ? "" : token;
            this.login = login == null ? "" : login;
        }

        User user() {
            User u = users.get(sessions.get(token));
            return u != null && (login.isEmpty() || login.equalsIgnoreCase(u.id)) ? u : null;
        }

        void send(String topic, String event, Object payload, JsonNode ref) {
            try {
                ws.send(M.writeValueAsString(m("topic", topic, "event", event, "payload", payload, "ref", ref)));
            } catch (JsonProcessingException e) {
                throw new UncheckedIOException(e);
            }
        }

        void reply(String topic, JsonNode ref, String status, Object response) {
            send(topic, "phx_reply", m("status", status, "response", response), ref);
        }

        @Override public void onOpen(WebSocket w, Response r) { ws = w; phx.add(this); }

        @Override public void onMessage(WebSocket w, String text) {
            synchronized (BrokerStandIn.this) {
                try {
                    phxMessage(this, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override public void onClosing(WebSocket w, int code, String reason) { w.close(1000, null); phx.remove(this); }

        @Override public void onFailure(WebSocket w, Throwable t, Response r) { phx.remove(this); }
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static MockResponse json(int code, Object o) {
        try {
            return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(M.writeValueAsString(o));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    static MockResponse html(int code, String title, String text) {
        String t = esc(title);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + t + "</title></head><body><h3>" + t + "</h3><p>" + esc(text) + "</p></body></html>");
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static MockResponse ok(Object data, String message) { return json(200, m("status", "success", "message", message, "data", data)); }

    static MockResponse err(String message) { return json(200, m("status", "error", "message", message, "data", m())); }

    static String s(JsonNode b, String f) {
        JsonNode n = b.get(f);
        return n == null || n.isNull() ? "" : n.asText().trim();
    }

    static String q(HttpUrl url, String name) {
        String v = url.queryParameter(name);
        return v == null ? "" : v.trim();
    }

    static double d(JsonNode b, String f) {
        try {
            return Double.parseDouble(s(b, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonNode list(JsonNode n) { return n.isArray() ? n : M.createArrayNode(); }

    static boolean has(JsonNode list, String v) {
        for (JsonNode x : list) if (x.asText().equalsIgnoreCase(v)) return true;
        return false;
    }

    static double rt(Instr in, double x) { return r4(Math.round(x / in.tick) * in.tick); }

    static double r2(double x) { return Math.round(x * 100) / 100.0; }

    static double r4(double x) { return Math.round(x * 10000) / 10000.0; }

    static long now() { return System.currentTimeMillis() / 1000; }
}
