// Stand-in for the voice store server (a local JDK HttpServer).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the voice store server the app talks to (voice.VoiceApi's "/index/<op>/" calls,
 * AcaListenerService's getlastnews, the demo screens' verifypurchase). A JDK HttpServer on a free
 * loopback port; point the app at it with System.setProperty("lorrirex.store", url()).
 * It holds users, devices, the lowest accepted app version, a voice catalog and news; it issues
 * one-time nonces and checks each request's sign (nonce + the fields, as the client joins them).
 * It answers unpaid: an account owns a voice only after grant(); registervoice moves an owned
 * voice between "1" (owned) and "2" (installed) and refuses others. Packages are zips
 * "<id>/..." served with Content-Length and Content-MD5 (base64, RFC 1864).
 */
public final class StoreServer extends LoopbackServer<StoreServer> {
    private final Map<String, String[]> catalog = new LinkedHashMap<>(); // id -> name, lang, ms, price, gender, format
    private final Set<String> users = new HashSet<>();
    private final Map<String, String> rights = new HashMap<>();         // user|id -> "1"/"2"
    private final Set<String> disabledDevices = new HashSet<>();
    private final Map<String, List<String>> nonces = new HashMap<>();   // user -> issued, unused
    private final Map<String, String> packages = new HashMap<>();       // token -> voice id
    private final Map<String, byte[]> zips = new HashMap<>();
    private final Set<String> corrupted = new HashSet<>();
    private final TreeMap<Integer, String> news = new TreeMap<>();
    private long minAppVersion;
    /** Pause between 4 KB chunks of a package download (lets a test cancel midway). */
    public volatile int chunkDelayMs;

    public synchronized StoreServer addUser(String googleId) { users.add(googleId); return this; }

    public synchronized StoreServer addVoice(String id, String name, String lang, String ms, String price, String gender, String format) {
        catalog.put(id.toLowerCase(), new String[] {name, lang, ms, price, gender, format});
        return this;
    }

    /** The account bought the voice: it is owned, not yet installed ("1"). */
    public synchronized StoreServer grant(String googleId, String voiceId) { rights.put(googleId + "|" + voiceId.toLowerCase(), "1"); return this; }

    /** "0" not owned, "1" owned, "2" owned and installed. */
    public synchronized String rights(String googleId, String voiceId) { return rights.getOrDefault(googleId + "|" + voiceId.toLowerCase(), "0"); }

    public synchronized StoreServer disableDevice(String deviceId) { disabledDevices.add(deviceId); return this; }

    public synchronized StoreServer setMinAppVersion(long version) { minAppVersion = version; return this; }

    public synchronized StoreServer addNews(int id, String text) { news.put(id, text); return this; }

    /** Serve this voice's package with one byte damaged in transit (headers still describe the true package). */
    public synchronized StoreServer corrupt(String voiceId) { corrupted.add(voiceId.toLowerCase()); return this; }

    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/packages/")) {
                sendPackage(ex, path.split("/")[2]);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String header = ex.getRequestHeaders().getFirst("json");
            String[] parts = path.split("/");
            if (!"POST".equals(ex.getRequestMethod()) || parts.length != 3 || !"index".equals(parts[1])
                    || (header != null && !header.equals(body))) {
                send(ex, 400, "{}");
                return;
            }
            JSONObject req = "getlastnews".equals(parts[2]) ? new JSONObject(form(body)) : new JSONObject(body);
            JSONObject res = answer(parts[2], req);
            if (res == null) {
                send(ex, 404, "{}");
            } else {
                send(ex, 200, res.toString());
            }
        } catch (Exception e) {
            send(ex, 400, "{}");
        }
    }

    private synchronized JSONObject answer(String op, JSONObject q) throws Exception {
        String user = q.optString("googleid", "");
        String device = q.optString("deviceid", "");
        String cnonce = q.optString("cnonce", "");
        String mapk = q.optString("mapk", "");
        String tapk = q.optString("tapk", "");
        String voice = q.optString("voiceid", "").toLowerCase();
        JSONObject r = new JSONObject();
        switch (op) {
            case "getnonce":
                String nonce = UUID.randomUUID().toString();
                nonces.computeIfAbsent(user, k -> new ArrayList<>()).add(nonce);
                return r.put("nonce", nonce);
            case "getdevicestatus":
                return r.put("status", disabledDevices.contains(device) ? "DISABLED" : "ENABLED");
            case "verifyappversion":
                if (!signed(q, user, cnonce + q.optLong("versionid"))) return r.put("status", "Illegal action");
                return r.put("status", q.optLong("versionid") >= minAppVersion);
            case "verifyuser":
                if (!signed(q, user, cnonce + mapk + tapk + user)) return r.put("status", "Illegal action");
                return r.put("status", users.contains(user) ? "true" : "false");
            case "getvoicelist":
                if (!signed(q, user, cnonce + mapk + tapk + user + q.optString("language") + device)) return r.put("status", "Illegal action");
                if (!users.contains(user) || disabledDevices.contains(device)) return r.put("status", "ERASEALL");
                JSONArray voices = new JSONArray();
                for (Map.Entry<String, String[]> v : catalog.entrySet()) {
                    String[] c = v.getValue();
                    voices.put(new JSONObject().put("id", v.getKey()).put("name", c[0]).put("rights", rights(user, v.getKey()))
                            .put("lang", c[1]).put("ms", c[2]).put("price", c[3]).put("gender", c[4]).put("format", c[5])
                            .put("packages", new JSONArray().put(new JSONObject().put("format", c[5]))));
                }
                return r.put("status", "OK").put("voices", voices);
            case "getpackage":
                if (!signed(q, user, cnonce + mapk + tapk + voice + user + device + q.optString("format"))) return r.put("status", "Illegal action");
                if (!users.contains(user)) return r.put("status", "User not found");
                String[] c = catalog.get(voice);
                if (c == null || rights(user, voice).equals("0") || !c[5].equals(q.optString("format"))) return r.put("status", "Package not found");
                String token = UUID.randomUUID().toString();
                packages.put(token, voice);
                return r.put("status", "OK").put("urls", new JSONArray().put("/packages/" + token + "/" + voice + "-" + c[5] + ".zip"));
            case "registervoice":
                String wanted = q.optString("rights");
                if (!signed(q, user, cnonce + mapk + tapk + voice + user + wanted + device)) return r.put("status", "Illegal action");
                if (!users.contains(user)) return r.put("status", "User not found");
                if (rights(user, voice).equals("0") || !(wanted.equals("1") || wanted.equals("2"))) return r.put("status", "Illegal action");
                rights.put(user + "|" + voice, wanted);
                return r.put("status", "OK");
            case "getlastnews":
                if (!signed(q, user, cnonce + mapk + tapk + q.optString("lastid"))) return r.put("status", "Illegal action");
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> n : news.tailMap(q.optInt("lastid") + 1).entrySet()) {
                    list.put(new JSONObject().put("idnews", String.valueOf(n.getKey())).put("news", n.getValue()));
                }
                return r.put("status", "OK").put("newslist", list);
            case "verifypurchase":
                // A receipt is good only for a voice the store already records as bought by the account.
                if (!signed(q, user, cnonce + mapk + tapk + user)) return r.put("status", false);
                JSONObject data = new JSONObject(q.optString("data", "{}"));
                JSONArray ids = data.optJSONArray("productIds");
                String product = data.optString("productId", ids == null ? "" : ids.optString(0)).toLowerCase();
                return r.put("status", users.contains(user) && catalog.containsKey(product) && !rights(user, product).equals("0"));
            default:
                return null;
        }
    }

    /** The sign must be an issued, unused nonce of this user followed by the rest; the nonce is spent. */
    private boolean signed(JSONObject q, String user, String rest) {
        String sign = q.optString("sign", "");
        List<String> issued = nonces.getOrDefault(user, new ArrayList<>());
        for (String n : issued) {
            if (sign.equals(n + rest)) {
                issued.remove(n);
                return true;
            }
        }
        return false;
    }

    private void sendPackage(HttpExchange ex, String token) throws Exception {
        byte[] zip;
        boolean damaged;
        synchronized (this) {
            String voice = packages.remove(token);
            if (voice == null) {
                send(ex, 404, "");
                return;
            }
            zip = zips.computeIfAbsent(voice, this::buildPackage);
            damaged = corrupted.contains(voice);
        }
        ex.getResponseHeaders().add("Content-MD5", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip)));
        ex.sendResponseHeaders(200, zip.length);
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = 0; off < zip.length; off += 4096) {
                byte[] chunk = java.util.Arrays.copyOfRange(zip, off, Math.min(zip.length, off + 4096));
                if (damaged && off == 0) chunk[chunk.length - 1] ^= 0x55;
                os.write(chunk);
                os.flush();
                if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
            }
        } catch (IOException closedByClient) {
            // the client cancelled
        }
    }

    /** The voice folder "<id>/" as the voice scanner (lang-COUNTRY-Name.ini), the dictionary converter
     *  (.inf ISO/CODEPAGE) and the version check ("version" holds ms) read it; lang is "eng-USA" form. */
    private byte[] buildPackage(String voice) {
        String[] c = catalog.get(voice);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String dir = voice + "/", base = dir + c[1] + "-" + c[0];   // e.g. "heather/eng-USA-Heather"
                zip.putNextEntry(new ZipEntry(dir));
                entry(zip, base + ".ini", "[NLP]\r\nUSERDICO=NLP/user.userdico\r\n");
                entry(zip, base + ".inf", "ISO=" + c[1] + "\r\nCODEPAGE=Cp1252\r\n");
                entry(zip, dir + "version", c[2]);
                byte[] data = new byte[48 * 1024];
                new Random(voice.hashCode()).nextBytes(data);
                zip.putNextEntry(new ZipEntry(dir + voice + ".bvcu"));
                zip.write(data);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }
}
