// Stand-in for the My Own Voice server (a local JDK HttpServer).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the My Own Voice server (MovView's list call and the voice packages JalvaRelTask
 * downloads). A JDK HttpServer on a free loopback port; point the app at it with
 * System.setProperty("lorrirex.mov", url()).
 * It holds accounts (login, password, expired or not) and each account's own voices
 * ("lang-COUNTRY-Name" and version). GET /voices?login=&password= answers the account's voices as
 * [{"Voice","VoiceVersion","url":[package urls]}], {"error":"wrong login or password"} for an
 * unknown login or a wrong password and {"error":"account expired"} for an expired account.
 * Each voice has two packages, zips of the folder "<voice>/": the voice description (.ini, .inf
 * with ISO/CODEPAGE, and .bnx with its pre-processing line commented out) and the voice data; they
 * are served with Content-Length.
 */
public final class MovServer extends LoopbackServer<MovServer> {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Boolean> expired = new HashMap<>();
    private final Map<String, Map<String, String>> voices = new HashMap<>();   // login -> voice -> version

    public synchronized MovServer addAccount(String login, String password, boolean isExpired) {
        passwords.put(login, password);
        expired.put(login, isExpired);
        voices.put(login, new LinkedHashMap<>());
        return this;
    }

    /** The account's own voice, e.g. "eng-USA-Anna", at version e.g. "2.1". */
    public synchronized MovServer addVoice(String login, String voice, String version) {
        voices.get(login).put(voice, version);
        return this;
    }

    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("/voices".equals(path)) {
                send(ex, 200, list(form(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = path.split("/");   // "", "packages", login, voice, "<n>.zip"
            byte[] zip = parts.length == 5 && "packages".equals(parts[1]) ? pack(parts[2], parts[3], parts[4]) : null;
            if (zip == null) {
                send(ex, 404, new byte[0]);
            } else {
                send(ex, 200, zip);
            }
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    private synchronized String list(Map<String, String> q) throws Exception {
        String login = q.getOrDefault("login", "");
        String password = passwords.get(login);
        if (password == null || !password.equals(q.get("password"))) return new JSONObject().put("error", "wrong login or password").toString();
        if (expired.get(login)) return new JSONObject().put("error", "account expired").toString();
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, String> v : voices.get(login).entrySet()) {
            String base = url() + "/packages/" + login + "/" + v.getKey() + "/";
            rows.put(new JSONObject().put("Voice", v.getKey()).put("VoiceVersion", v.getValue())
                    .put("url", new JSONArray().put(base + "1.zip").put(base + "2.zip")));
        }
        return rows.toString();
    }

    /** Package 1: "<voice>/<voice>.ini", ".inf" and ".bnx"; package 2: "<voice>/<voice>.bvcu" data. */
    private synchronized byte[] pack(String login, String voice, String name) throws IOException {
        Map<String, String> own = voices.get(login);
        if (own == null || !own.containsKey(voice) || expired.get(login)) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String dir = voice + "/";
            if ("1.zip".equals(name)) {
                String iso = voice.substring(0, voice.lastIndexOf('-'));
                entry(zip, dir + voice + ".ini", "[NLP]\r\nUSERDICO=NLP/user.userdico\r\n".getBytes(StandardCharsets.ISO_8859_1));
                entry(zip, dir + voice + ".inf", ("ISO=" + iso + "\r\nCODEPAGE=Cp1252\r\n").getBytes(StandardCharsets.ISO_8859_1));
                entry(zip, dir + voice + ".bnx", "#prep_full = on\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else if ("2.zip".equals(name)) {
                byte[] data = new byte[32 * 1024];
                new Random(voice.hashCode()).nextBytes(data);
                entry(zip, dir + voice.toLowerCase() + ".bvcu", data);
            } else {
                return null;
            }
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }
}
